package com.welmelor.app.smarthome.until;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh of RefreshableView around a GridView.
 */
public class RefreshableGridView extends RefreshableView {

    public RefreshableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
