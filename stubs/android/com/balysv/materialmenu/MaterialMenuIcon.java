// Stand-in for material-menu (com.balysv.materialmenu, not served): puts a MaterialMenuDrawable in the
// activity's action bar, when it has one, and keeps its state across re-creation.
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

public class MaterialMenuIcon {
    private static final String STATE_KEY = "material_menu_icon_offset";
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(color, stroke, activity.getResources().getDisplayMetrics().density);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float value) {
        // The state is ignored and the burger-to-arrow morph always drawn, where the library draws
        // the morph the state names.
        drawable.setTransformationOffset(value);
    }

    public void syncState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            drawable.setTransformationOffset(savedInstanceState.getFloat(STATE_KEY));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(STATE_KEY, drawable.getTransformationOffset());
    }
}
