/*
 * Shows a paged list of parking records with pull-to-refresh and load-more. The presenter fetches
 * the data and reports back through setData, stopLoadMore and showLoadMoreErr. onCreate builds the
 * views and starts the first fetch. The refresh listener resets the presenter's page to 1, and the
 * load-more listener moves it forward, before each fetch. Tapping a record goes through
 * showRelatedOrder to the order list, and a return from that screen with result code 200 fetches
 * the list again.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;
import com.cymenia.cloudparking.mvp.presenter.CPRecordListActivityPresenter;
import com.cymenia.cloudparking.mvp.viewInterface.CPRecordListInterface;
import com.cymenia.cloudparking.ui.adapter.CPRecordListAdapter;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.List;

public class CPRecordListActivity
        extends CPBaseActivity<CPRecordListInterface, CPRecordListActivityPresenter>
        implements CPRecordListInterface {
    /**
     * Request code used only for the order screen opened by showRelatedOrder; onActivityResult
     * reacts to no other code.
     */
    private final static int REQ_CODE_REFRESH   = 0;

    // 顶栏
    private TopBar mTopBar;
    // 视图
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CPRecordListAdapter mAdapter;
    /**
     * End-of-list footer, inflated on the first stopLoadMore and reused after that.
     */
    private View mViewLoadComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_record_list);

        init();

        // The first load passes true, while pull-to-refresh and load-more pass false.
        mPresenter.getRecordList(true);
    }

    private void init() {
        mTopBar = $(R.id.topbar_cp);
        mTopBar.hideBtnSearch();
        mTopBar.hideBtnMy();
        mTopBar.showTitle(this, R.string.parking_record);

        mSwipeRefreshLayout = $(R.id.swipe_refresh_layout);
        // mRefreshListener is set by a field initializer, so it already exists when the object is
        // constructed, before onCreate registers it here.
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 根据返回的结果成功与否作相应处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onAtyResult " + requestCode + " / " + resultCode);
        switch (requestCode) {
            case REQ_CODE_REFRESH:
                // Any other result code, such as a cancelled screen, leaves the list unchanged.
                if (resultCode == 200) {
                    // 刷新记录列表
                    mPresenter.getRecordList(true);
                }
                break;
        }
    }

    @Override
    protected CPRecordListActivityPresenter createPresenter() {
        return new CPRecordListActivityPresenter();
    }

    @Override
    public void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtn_topBar_back:
                finish();
                break;
            case R.id.imgBtn_topBar_search:
                // The search and my buttons are hidden in init, so these cases do nothing.
                break;
            case R.id.imgBtn_topBar_my:
                break;
        }
    }

    /**
     * 配置视图内容并渲染
     *
     * @param records 记录列表
     */
    @Override
    public void setData(List<ParkingRecordView> records) {
        // The adapter is created on the first delivery, so the listener, animation and
        // RecyclerView binding are set up only once; later deliveries just replace the rows.
        if (mAdapter == null) {
            mAdapter = new CPRecordListAdapter(mPresenter, records);
            mAdapter.setOnLoadMoreListener(mLoadMoreListener);
            mAdapter.openLoadAnimation();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setNewData(records);
        }

        // Stops the refresh spinner whether this delivery came from a refresh, the first load or a
        // return from the order screen.
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.openLoadMore(20);     // 设置一页录入项目数
        // Drops the end-of-list footer that stopLoadMore may have added, so a fresh list can load
        // more pages again.
        mAdapter.removeAllFooterView();
    }

    @Override
    public void stopLoadMore() {
        // Requires setData to have run first, because mAdapter is created there.
        mAdapter.loadComplete();

        if (mViewLoadComplete == null)
            mViewLoadComplete = getLayoutInflater().inflate(
                    R.layout.footer_recycler_end, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.addFooterView(mViewLoadComplete);
    }

    @Override
    public void showLoadMoreErr() {
        mAdapter.showLoadMoreFailedView();
    }

    @Override
    public void toFinish() {
        finish();
    }

    /**
     * 转入该停车记录的相关订单界面
     *
     * @param recordId 记录ID
     */
    @Override
    public void showRelatedOrder(String recordId) {
        Log.d(TAG, "recordId = " + recordId);
        Intent orderIntent = new Intent(this, CPOrderListActivity.class);
        orderIntent.putExtra("record_id", recordId);
        // Started for a result under REQ_CODE_REFRESH, so a return with code 200 makes
        // onActivityResult reload the records.
        startActivityForResult(orderIntent, REQ_CODE_REFRESH);
    }

    /** 下拉刷新触发的监听事件回调 */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh starts again from page 1 before requesting the list.
            mPresenter.setCurPage(1);
            mPresenter.getRecordList(false);
        }
    };
    /** 上拉加载触发的监听事件回调 */
    private BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Moves the presenter's page counter forward first, then requests the list for that
            // page.
            mPresenter.addCurPage();
            mPresenter.getRecordList(false);
        }
    };
}
