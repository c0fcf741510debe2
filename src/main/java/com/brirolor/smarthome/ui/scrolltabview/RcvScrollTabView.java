/*
 * Horizontal RecyclerView of text tabs with single selection. init builds a horizontal
 * LinearLayoutManager and an RcvTabAdapter that shares listTab, so addTab, addTabs and clearTab
 * change what the adapter sees but draw nothing until notifyDataSetChange is called. Tab clicks in
 * the adapter and page changes in TabViewPager both end in setSelectedPosition, which moves the
 * selected flag, redraws the two affected items and reports the move to OnTabChangeListener.
 */
package com.brirolor.smarthome.ui.scrolltabview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RcvScrollTabView extends RecyclerView {

    private final Context CONTEXT;
    private List<Tab> listTab = new ArrayList<>();
    private RcvTabAdapter mAdapter;
    /**
     * -1 means no tab is selected; clearTab restores it.
     */
    private int currentPosition = -1;
    private OnTabChangeListener mOnTabChangeListener;

    public RcvScrollTabView(Context context) {
        super(context);
        this.CONTEXT = context;
        init();
    }

    public RcvScrollTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.CONTEXT = context;
        init();
    }

    public RcvScrollTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.CONTEXT = context;
        init();
    }

    private void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CONTEXT);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(linearLayoutManager);
        mAdapter = new RcvTabAdapter(listTab, CONTEXT, this);
        setAdapter(mAdapter);
    }

    /**
     * A repeat of the current position, or an index at or past the tab count, is ignored, so the
     * pager and tab clicks can both call this without looping.
     */
    public void setSelectedPosition(int position) {
        if (position == currentPosition || listTab.size() <= position) {
            return;
        }
        listTab.get(position).setSelected(true);
        if (currentPosition != -1)
            listTab.get(currentPosition).setSelected(false);
        mAdapter.notifyItemChanged(currentPosition);//更新之前选中的item
        mAdapter.notifyItemChanged(position);//更新新选中的item
        // The listener gets the old position before currentPosition is overwritten; it is -1 for
        // the first selection after creation or clearTab.
        if (null != mOnTabChangeListener) {
            mOnTabChangeListener.onTabChange(currentPosition, position);
        }
        currentPosition = position;
        // The first three tabs keep the strip at its start; from 3 on, for example position 5,
        // scrollToPosition(5) brings that tab into view.
        if (position < 3) {
            scrollToPosition(0);
        } else {
            scrollToPosition(position);
        }
    }

    public int getPosition() {
        return currentPosition;
    }

    public void addTab(String text) {
        Tab item = new Tab();
        item.setText(text);
        listTab.add(item);
    }

    public void addTabs(List<String> tabTexts) {
        for (String text :
                tabTexts) {
            Tab item = new Tab();
            item.setText(text);
            listTab.add(item);
        }
    }

    /**
     * Selection resets with the list, but nothing is redrawn until notifyDataSetChange.
     */
    public void clearTab() {
        listTab.clear();
        currentPosition = -1;
    }

    public int getCount() {
        return listTab.size();
    }

    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        mOnTabChangeListener = onTabChangeListener;
    }

    public void notifyDataSetChange() {
        mAdapter.notifyDataSetChanged();
    }

    public interface OnTabChangeListener {
        void onTabChange(int lastPosition, int currentPosition);
    }
}
