package com.welmelor.app.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Carousel page transformer: pages beside the current one turn about their vertical axis, away
 * from the viewer, up to MAX_ROTATE degrees.
 */
public class RotateYTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATE = 35f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotY(page.getHeight() / 2f);
        if (position < -1) {
            page.setRotationY(-MAX_ROTATE);
            page.setPivotX(page.getWidth());
        } else if (position <= 1) {
            page.setRotationY(position * MAX_ROTATE);
            // turn about the edge nearest the current page
            page.setPivotX(page.getWidth() * 0.5f * (1 - position));
        } else {
            page.setRotationY(MAX_ROTATE);
            page.setPivotX(0);
        }
    }
}
