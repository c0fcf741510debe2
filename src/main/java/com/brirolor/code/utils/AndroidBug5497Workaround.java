/*
 * Watches every global layout of the activity's content child. Each time the visible display
 * height changes, it sets the child's height to that visible height when a large part of the
 * screen is covered, and back to MATCH_PARENT otherwise. assistActivity has to run after the
 * content view is set, because the constructor reads the first child of android.R.id.content. The
 * instance is kept alive only by its listener.
 */
package com.brirolor.code.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * For a full-screen (translucent status bar) activity, whose window does not shrink for the soft
 * keyboard: resizes the content to the visible part so inputs stay above the keyboard.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    private final boolean translucentStatusBar;
    /**
     * The last height acted on. Starting at 0 makes the first layout always go through the resize
     * branch.
     */
    private int usableHeightPrevious;

    /**
     * @param translucentStatusBar whether the content is drawn under the status bar
     */
    public static void assistActivity(Activity activity, boolean translucentStatusBar) {
        new AndroidBug5497Workaround(activity, translucentStatusBar);
    }

    private AndroidBug5497Workaround(Activity activity, boolean translucentStatusBar) {
        this.translucentStatusBar = translucentStatusBar;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // With a translucent status bar the content starts at the top of the screen, so the usable
        // height is the visible frame's bottom. Otherwise the status bar height (r.top) is
        // subtracted.
        int usableHeightNow = translucentStatusBar ? r.bottom : r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            int keyboardHeight = fullHeight - usableHeightNow;
            // A covered part larger than a quarter of the root height counts as a keyboard.
            // Example: root 1920 and visible 1000 gives 920 > 480, so the height becomes 1000;
            // visible 1860 gives 60, so it becomes MATCH_PARENT.
            if (keyboardHeight > fullHeight / 4) {
                layoutParams.height = usableHeightNow;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            childOfContent.requestLayout();
            // Stored after the change, so later layouts with the same height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
