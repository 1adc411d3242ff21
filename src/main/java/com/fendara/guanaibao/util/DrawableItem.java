/*
 * Pairs a label with an icon resolved from a resource id at construction, so the drawable is
 * loaded once per item.
 */
package com.fendara.guanaibao.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableItem {
    public CharSequence text;
    public Drawable icon;

    public  DrawableItem(Context context,CharSequence text, int iconRes) {
        this.text = text;
        this.icon = context.getResources().getDrawable(iconRes);
    }
}
