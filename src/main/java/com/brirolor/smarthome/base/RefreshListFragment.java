package com.brirolor.smarthome.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list page under a toolbar (toolBal, its left button goes back): pulled down it loads again
 * (refresh), an empty list shows tv_empty. The alarm list and the door-lock key, password and
 * open-log lists.
 */
public abstract class RefreshListFragment<T> extends CheckMachineFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    protected CustomToolBar toolBal;
    private MSwipeRefreshLayout srl;
    private TextView tv_empty;
    protected final List<T> mList = new ArrayList<>();
    private RecyclerView.Adapter<?> mAdapter;

    /** Loads the list; showLoading for the first load (the pull shows its own spinner). */
    protected abstract void refresh(boolean showLoading);

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    /** Finds the toolbar, the refresh layout, the list (by these ids) and tv_empty; lists in the adapter; the back button and the pull. */
    protected void bindList(int srlId, int rcvId, RecyclerView.Adapter<?> adapter) {
        toolBal = findView(R.id.toolBal);
        srl = findView(srlId);
        tv_empty = findView(R.id.tv_empty);
        RecyclerView rcv = findView(rcvId);
        rcv.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = adapter;
        rcv.setAdapter(adapter);
        toolBal.getLeftBtn().setOnClickListener(this);
        srl.setOnRefreshListener(this);
    }

    /** @return false, with the spinner stopped (after a toast), when no machine is under control */
    protected boolean checkMachineToLoad() {
        if (!checkControllingMachine()) {
            srl.setRefreshing(false);
            return false;
        }
        return true;
    }

    /** The rows loaded (none for null) in place of the old ones. */
    protected void showList(List<T> list) {
        srl.setRefreshing(false);
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showFail(String msg) {
        srl.setRefreshing(false);
        showShort(msg);
    }

    /** showList after a load under LoadingUtil's dialog, if the page is still there. */
    protected void loaded(List<T> list) {
        LoadingUtil.stopLoadingDialog();
        if (isAlive()) {
            showList(list);
        }
    }

    /** showFail after a load under LoadingUtil's dialog, if the page is still there. */
    protected void loadFailed(String msg) {
        LoadingUtil.stopLoadingDialog();
        if (isAlive()) {
            showFail(msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == toolBal.getLeftBtn().getId()) {
            pop();
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }
}
