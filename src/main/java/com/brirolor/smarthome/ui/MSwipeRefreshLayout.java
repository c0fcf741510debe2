/*
 * Watches each gesture before handing it to SwipeRefreshLayout. Once the finger has moved sideways
 * past the touch slop, and more sideways than up or down, the layout stops intercepting for the
 * rest of that gesture. The child view then keeps the drag; vertical pulls still reach the refresh
 * logic.
 */
package com.brirolor.smarthome.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.brirolor.smarthome.R;

/**
 * A pull-to-refresh layout that leaves sideways drags to its content (tab pages, sliders), and
 * spins in the theme colour.
 */
public class MSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    private boolean sideways;

    public MSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum distance before a move counts as a drag, scaled to the screen.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeResources(R.color.themeColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // A new gesture starts undecided.
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (sideways) {
                    // Once a gesture counts as sideways, it stays with the child until the next
                    // ACTION_DOWN.
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // With a slop of 16 px, a move of dx 30 and dy 10 counts as sideways; dx 12 does
                // not, whatever dy is.
                if (dx > touchSlop && dx > dy) {
                    sideways = true;
                    return false;
                }
                break;
            default:
                break;
        }
        // Anything not claimed as sideways, including the down event, goes through the normal
        // refresh interception.
        return super.onInterceptTouchEvent(ev);
    }
}
