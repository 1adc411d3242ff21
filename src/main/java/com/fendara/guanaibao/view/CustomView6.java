/*
 * Subclasses View with only the constructor that layout inflation uses, adding no drawing or
 * state.
 */
package com.fendara.guanaibao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view; OwnerInfoFragAty only looks it up.
 */
public class CustomView6 extends View {

    public CustomView6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
