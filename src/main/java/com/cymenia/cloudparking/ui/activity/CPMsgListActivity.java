/*
 * Lists push messages of one type, loads them page by page through the presenter, and lets the
 * user delete one by swiping it or clear all with the top-bar right button. The type comes from
 * the launching intent and is pushed into the presenter before the views are built, because init
 * picks the title from it. Pull-to-refresh resets the presenter to page 1 and load-more advances
 * the page; both are followed by getData, and the presenter answers through setData or
 * stopLoadMore. While the activity is resumed, a broadcast with the refresh action also triggers
 * getData.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.push.Extras;
import com.cymenia.cloudparking.mvp.presenter.CPMsgListActivityPresenter;
import com.cymenia.cloudparking.mvp.viewInterface.CPMsgListInterface;
import com.cymenia.cloudparking.ui.adapter.CPMsgAdapter;
import com.cymenia.cloudparking.ui.view.TopBar;

import java.util.List;

public class CPMsgListActivity extends CPBaseActivity<CPMsgListInterface, CPMsgListActivityPresenter>
    implements CPMsgListInterface
{
    /**
     * Intent extra key for the message type. A value of 1 selects the payment-message title and 2
     * the notification title, and a missing extra defaults to 1.
     */
    public static final String MSG_TYPE = "type";

    private TopBar mTopBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CPMsgAdapter mAdapter;
    private View mViewLoadComplete;
    private ItemDragAndSwipeCallback mItemDragAndSwipeCallback;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Registered in onResume and unregistered in onPause, so a refresh broadcast only reloads the
     * list while this screen is in the foreground.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.brirolor.cp.msg.refresh"))
            {
                mPresenter.getData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_msg_list);

        // getExtras must run before init, since init reads the presenter's type to choose the
        // title.
        getExtras();
        init();
        mPresenter.getData();
    }

    @Override
    protected void onResume()
    {
        // Paired with the unregisterReceiver call in onPause: each resume registers once and each
        // pause removes it, so the receiver is not registered twice.
        regReceiver();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void getExtras()
    {
        if (getIntent() != null)
        {
            mPresenter.setType(getIntent().getIntExtra(MSG_TYPE, 1));
        }
    }

    private void regReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brirolor.cp.msg.refresh");
        registerReceiver(mReceiver, filter);
    }

    private void init()
    {
        mTopBar = $(R.id.topbar_cp);
        mTopBar.hideBtnSearch();
        mTopBar.hideBtnMy();
        mTopBar.showRightBtn(R.string.clear);
        // Any type other than 1 or 2 leaves the title unset.
        switch (mPresenter.getType())
        {
            case 1:
                mTopBar.showTitle(this, R.string.pay_msg);
                break;
            case 2:
                mTopBar.showTitle(this, R.string.notify_msg);
                break;
            default:
                break;
        }

        mSwipeRefreshLayout = $(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRecyclerView = $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CPMsgAdapter();
        // The callback wraps the adapter and the touch helper drives it. The swipe flags below let
        // an item be swiped away toward either the start or the end.
        mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        mAdapter.enableSwipeItem();
        mAdapter.setOnItemSwipeListener(new OnItemSwipeListener()
        {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos)
            {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos)
            {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos)
            {
                // Reads the swiped item's id from the adapter and asks the presenter to delete
                // that message.
                mPresenter.del(mAdapter.getItem(pos).getId());
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive)
            {

            }
        });
        mAdapter.setOnLoadMoreListener(mLoadMoreListener);
        mAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected CPMsgListActivityPresenter createPresenter()
    {
        return new CPMsgListActivityPresenter();
    }

    @Override
    public void onXmlClick(View v)
    {
        int id = v.getId();
        if (id == R.id.imgBtn_topBar_back)
        {
            finish();
        }
        else if (id == R.id.btn_topBar_right)
        {
            mPresenter.clear();
        }
    }

    @Override
    public void setData(List<Extras> data)
    {
        // Replaces the whole adapter contents and stops the refresh spinner, so the list passed in
        // is exactly what the screen shows.
        mAdapter.setNewData(data);
        mSwipeRefreshLayout.setRefreshing(false);
        // Re-enables load-more with a page size of 20 and drops any end-of-list footer
        // stopLoadMore added, so a refreshed list can page again.
        mAdapter.openLoadMore(20);
        mAdapter.removeAllFooterView();
    }

    @Override
    public void stopLoadMore()
    {
        // Ends the current load-more, then shows the end-of-list footer. The footer is inflated
        // once against the list's parent for layout params, without attaching it, and is reused on
        // later calls.
        mAdapter.loadComplete();
        if(mViewLoadComplete == null)
        {
            mViewLoadComplete = getLayoutInflater().inflate(R.layout.footer_recycler_end, (ViewGroup) mRecyclerView.getParent(), false);
        }
        mAdapter.addFooterView(mViewLoadComplete);
    }

    @Override
    public void toFinish()
    {
        finish();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Refresh always restarts from page 1, whereas load-more below increments the page;
            // after two load-mores, for example, the page goes from 3 back to 1.
            mPresenter.setCurPage(1);
            mPresenter.getData();
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener()
    {
        @Override
        public void onLoadMoreRequested()
        {
            mPresenter.addCurPage();
            mPresenter.getData();
        }
    };
}
