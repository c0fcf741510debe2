package com.welmelor.app.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager moved only by index (its radio buttons), not by swiping, so the carousels inside
 * its pages get the horizontal drags: the same pager as NoScrollViewPager.
 */
public class IndexViewPager extends NoScrollViewPager {

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
