package com.welmelor.app.smarthome.until;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelor.app.R;

/**
 * Pull-to-refresh around a list (or grid): pulling down while the list shows its top reveals a
 * header; letting go past the threshold starts a refresh. The listener's onRefresh runs on a
 * worker thread; the screen calls finishRefreshing() when the data is in.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private final TextView header;
    private final int touchSlop;
    private final int threshold;
    private PullToRefreshListener listener;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
    }

    /**
     * @param id the caller's id for this list
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        this.listener = listener;
    }

    /** Hides the header; the next pull can start a refresh. */
    public void finishRefreshing() {
        refreshing = false;
        pulling = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && atTop()
                && ev.getRawY() - downY > touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float distance = ev.getRawY() - downY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || distance <= 0) {
                    break;
                }
                pulling = true;
                header.setVisibility(VISIBLE);
                header.setText(distance > threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && distance > threshold && !refreshing) {
                    startRefresh();
                } else if (!refreshing) {
                    finishRefreshing();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        header.setText(R.string.refreshing);
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onRefresh();
                }
            }).start();
        }
    }

    /** Whether the list (the first child after the header) shows its first row at the top. */
    private boolean atTop() {
        View child = getChildCount() > 1 ? getChildAt(1) : null;
        if (!(child instanceof AbsListView)) {
            return true;
        }
        AbsListView list = (AbsListView) child;
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
