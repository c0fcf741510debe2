/*
 * Shows the user's name, a card-count summary and a paged list of car cards, with pull-to-refresh
 * and load-more. onCreate builds the top bar, a header view and the list, then asks the presenter
 * for the user name and the first page of cards. The presenter answers through setUserName,
 * setCardCount, setData, stopLoadMore and showLoadMoreErr. Each setData call puts the header with
 * the name and counts back at the top of the card list. Pull-to-refresh resets the presenter's
 * page to 1 and load-more moves it forward before fetching again.
 */
package com.cymenia.cloudparking.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarCardView;
import com.cymenia.cloudparking.mvp.presenter.CPVipActivityPresenter;
import com.cymenia.cloudparking.mvp.viewInterface.CPVipInterface;
import com.cymenia.cloudparking.ui.adapter.CPCarCardListAdapter;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.List;

public class CPVipActivity
        extends CPBaseActivity<CPVipInterface, CPVipActivityPresenter>
        implements CPVipInterface {
    // 顶栏
    private TopBar mTopBar;
    // 视图
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Header inflated once in initHeader and kept across data loads; setUserName and setCardCount
     * fill its text views whether or not setData has run.
     */
    private     View            mViewHeader;
    private     TextView        mTxtName;
    private     TextView        mTxtCardCount;
    private RecyclerView mRecyclerView;
    private CPCarCardListAdapter mAdapter;
    private View mViewLoadComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_vip);

        init();

        mPresenter.getUserName();
        // Both requests start after init, so the header text views and the list already exist for
        // the callbacks; the first card load passes true, while refresh and load-more pass false.
        mPresenter.getCardList(true);
    }

    private void init() {
        mTopBar = $(R.id.topbar_cp);
        mTopBar.hideBtnSearch();
        mTopBar.hideBtnMy();
        mTopBar.showTitle(this, R.string.my_vip);

        initHeader();

        mSwipeRefreshLayout = $(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initHeader() {
        // Inflated without a parent, so it is attached nowhere until setData adds it to the
        // adapter.
        mViewHeader = getLayoutInflater().inflate(R.layout.header_cp_vip, null);
        mTxtName = (TextView) mViewHeader.findViewById(R.id.txt_vip_name);
        mTxtCardCount = (TextView) mViewHeader.findViewById(R.id.txt_vip_tips);
    }

    /**
     * 配置视图内容并渲染
     *
     * @param carCards 车卡列表
     */
    @Override
    public void setData(List<HouseCarCardView> carCards) {
        if (mAdapter == null) {
            mAdapter = new CPCarCardListAdapter(mPresenter, carCards);
            mAdapter.setOnLoadMoreListener(mLoadMoreListener);
            mAdapter.openLoadAnimation();
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setNewData(carCards);
        }

        // Removing every header before adding one keeps mViewHeader present exactly once, however
        // many times setData runs, for example after each refresh.
        mAdapter.removeAllHeaderView();
        mAdapter.addHeaderView(mViewHeader, 0);
        mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.openLoadMore(20);     // 设置一页录入项目数
        // Clears the end-of-list footer added by stopLoadMore, so the new list can load further
        // pages.
        mAdapter.removeAllFooterView();
    }

    @Override
    public void stopLoadMore() {
        // Requires setData to have run first, because mAdapter is created there.
        mAdapter.loadComplete();

        // The footer is inflated on first use, and the same view is added again on later calls.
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
     * 设置用户名
     *
     * @param name 用户名
     */
    @Override
    public void setUserName(String name) {
        mTxtName.setText(name);
    }

    /**
     * 设置车卡数量信息
     */
    @Override
    public void setCardCount(String monthCount, String monthDueCount) {
        // Fills the resource's format string with the monthly card count and then the count due,
        // in that order.
        mTxtCardCount.setText(strFormat(R.string.parking_pay_card_count, monthCount, monthDueCount));
    }

    @Override
    protected CPVipActivityPresenter createPresenter() {
        return new CPVipActivityPresenter();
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

    /** 下拉刷新触发的监听事件回调 */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refresh starts over at page 1 before fetching.
            mPresenter.setCurPage(1);
            mPresenter.getCardList(false);
        }
    };
    /** 上拉加载触发的监听事件回调 */
    private BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Moves to the next page, then fetches it.
            mPresenter.addCurPage();
            mPresenter.getCardList(false);
        }
    };
}
