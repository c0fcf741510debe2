/*
 * Thin MToolBar subclass that only passes its two constructors through, and whose initTitle
 * override hands every argument unchanged to the base, so titles look exactly as MToolBar draws
 * them.
 */
package com.brirolor.smarthome.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brirolor.code.ui.topbar.MToolBar;

public class CustomToolBar extends MToolBar {

    public CustomToolBar(Context context) {
        super(context);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initTitle(String title, int titleColor, int titleSize) {
        super.initTitle(title, titleColor, titleSize);
    }
}
