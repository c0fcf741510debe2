/*
 * Shows one parking record as a header, with a paged list of its orders below, for the record id
 * passed in the launching intent. Without an id, the screen shows a retry message, returns result
 * -200 and closes. The presenter loads the record and its orders and calls back setData,
 * stopLoadMore, showLoadMoreErr, toPay or toFinish. Paying an order opens the payment-channel
 * screen for a result, and a result of 200 reloads the list. toFinish passes the presenter's code
 * back to the caller.
 */
package com.cymenia.cloudparking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordOrderView;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;
import com.cymenia.cloudparking.mvp.presenter.CPOrderListActivityPresenter;
import com.cymenia.cloudparking.mvp.viewInterface.CPOrderListInterface;
import com.cymenia.cloudparking.ui.adapter.CPOrderListAdapter;
import com.cymenia.cloudparking.ui.view.TopBar;
import com.cymenia.cloudparking.utils.DateUtil;

import java.util.List;

/**
 * 车辆出场信息列表
 */
public class CPOrderListActivity extends CPBaseActivity<CPOrderListInterface, CPOrderListActivityPresenter>
    implements CPOrderListInterface
{
    private static final int REQ_CODE_REFRESH = 0;
    /**
     * Intent extra key for the record id; a null or empty value makes the screen finish at once.
     */
    public static final String KEY_RECORD_ID = "record_id";

    private TopBar mTopBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private CPOrderListAdapter mAdapter;

    private View mViewLoadComplete;
    private View mViewHeader;
    private TextView mTxtRegCode;
    private TextView mTxtNumPlate;
    private TextView mTxtParkingName;
    private TextView mTxtTime;
    private TextView mTxtParkingDuration;
    private TextView mTxtOutboundTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_order_list);

        getExtra();
        // getExtra may already have called finish. Returning here keeps init and the order request
        // from running without a record id.
        if (isFinishing()) return;
        init();
        mPresenter.getOrderList(true);
    }

    private void getExtra()
    {
        if (getIntent() != null)
        {
            mPresenter.setRecordId(getIntent().getStringExtra(KEY_RECORD_ID));
            if (!TextUtils.isEmpty(mPresenter.getRecordId()))
            {
                return;
            }
        }
        showMsg(R.string.try_again);
        // Reached when there is no intent or the id is empty; the caller sees result code -200.
        setResult(-200);
        finish();
    }

    private void init()
    {
        mTopBar = $(R.id.topbar_cp);
        mTopBar.hideBtnSearch();
        mTopBar.hideBtnMy();
        mTopBar.showTitle(this, R.string.order_list);

        initHeader();
        mSwipeRefreshLayout = (SwipeRefreshLayout) $(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initHeader()
    {
        // The header reuses the record item layout, inflated with no parent, with its price text
        // and action row hidden.
        mViewHeader = getLayoutInflater().inflate(R.layout.item_cp_record, null);
        mTxtRegCode = (TextView) mViewHeader.findViewById(R.id.txt_record_reg_code);
        mTxtNumPlate = (TextView) mViewHeader.findViewById(R.id.txt_record_number_plate);
        mTxtParkingName = (TextView) mViewHeader.findViewById(R.id.txt_record_name);
        mTxtTime = (TextView) mViewHeader.findViewById(R.id.txt_record_time);
        mTxtParkingDuration = (TextView) mViewHeader.findViewById(R.id.txt_record_parking_duration);
        mTxtOutboundTime = (TextView) mViewHeader.findViewById(R.id.txt_record_outbound_time);
        mViewHeader.findViewById(R.id.txt_record_price).setVisibility(View.GONE);
        mViewHeader.findViewById(R.id.rly_record_action).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onAtyResult " + requestCode + " / " + resultCode);
        switch (requestCode)
        {
            case REQ_CODE_REFRESH:
                switch (resultCode)
                {
                    // Only a REQ_CODE_REFRESH request that returns 200 reloads; other result codes
                    // are ignored.
                    case 200:
                        mPresenter.getOrderList(true);
                        break;
                }
                break;
        }
    }

    @Override
    protected CPOrderListActivityPresenter createPresenter()
    {
        return new CPOrderListActivityPresenter();
    }

    @Override
    public void onXmlClick(View v)
    {
        if (v.getId() == R.id.imgBtn_topBar_back)
        {
            finish();
        }
    }

    @Override
    public void setData(ParkingRecordView record, List<ParkingRecordOrderView> list)
    {
        // The plate is split after its first character: that character goes to the reg-code view
        // and the rest to the plate view. A seven-character plate therefore shows as one character
        // plus six.
        mTxtRegCode.setText(record.getCarNo().substring(0, 1));
        mTxtNumPlate.setText(record.getCarNo().substring(1));
        mTxtTime.setText(record.getStartTime());
        mTxtParkingName.setText(record.getPL_Name());
        // With no end time the car is still parked, so the duration runs from the start time to
        // now and the exit-time line is hidden. Otherwise the duration runs from start to end and
        // the exit time is shown.
        if (TextUtils.isEmpty(record.getEndTime()))
        {
            mTxtParkingDuration.setText(strFormat(R.string.parking_duration_colon, DateUtil.getDuration(record.getStartTime(), DateUtil.getCurDateTime())));
            mTxtOutboundTime.setVisibility(View.GONE);
        }
        else
        {
            mTxtParkingDuration.setText(strFormat(R.string.parking_duration_colon, DateUtil.getDuration(record.getStartTime(), record.getEndTime())));
            mTxtOutboundTime.setText(strFormat(R.string.outbound_colon, record.getEndTime()));
            mTxtOutboundTime.setVisibility(View.VISIBLE);
        }
        // The adapter is built on the first data delivery, since it needs the presenter and the
        // list, and is wired for load-more and animation there. Later deliveries only swap its
        // data.
        if (mAdapter == null)
        {
            mAdapter = new CPOrderListAdapter(mPresenter, list);
            mAdapter.setOnLoadMoreListener(mLoadMoreListener);
            mAdapter.openLoadAnimation();
            mRecyclerView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.setNewData(list);
        }
        // Removing every header before adding this one back at position 0 keeps a single header
        // across repeated setData calls.
        mAdapter.removeAllHeaderView();
        mAdapter.addHeaderView(mViewHeader, 0);
        mSwipeRefreshLayout.setRefreshing(false);
        // Re-enables load-more with a page size of 20 and removes the end-of-list footer left by
        // an earlier stopLoadMore.
        mAdapter.openLoadMore(20);
        mAdapter.removeAllFooterView();
    }

    @Override
    public void stopLoadMore()
    {
        mAdapter.loadComplete();
        if (mViewLoadComplete == null)
        {
            // The end footer is inflated once against the list's parent for layout params, without
            // attaching it, and is reused.
            mViewLoadComplete = getLayoutInflater().inflate(R.layout.footer_recycler_end, (ViewGroup) mRecyclerView.getParent(), false);
        }
        mAdapter.addFooterView(mViewLoadComplete);
    }

    @Override
    public void showLoadMoreErr()
    {
        mAdapter.showLoadMoreFailedView();
    }

    @Override
    public void toPay(PLOrder order)
    {
        Intent intent = new Intent(this, CPPayChannelActivity.class);
        intent.putExtra("order", order);
        // Launched with REQ_CODE_REFRESH so that onActivityResult can reload the orders after
        // payment.
        startActivityForResult(intent, REQ_CODE_REFRESH);
    }

    @Override
    public void toFinish(int resultCode)
    {
        setResult(resultCode);
        finish();
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Refresh goes back to page 1 and load-more advances one page. Both request with
            // false, unlike the true used on first load and after payment.
            mPresenter.setCurPage(1);
            mPresenter.getOrderList(false);
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener mLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener()
    {
        @Override
        public void onLoadMoreRequested()
        {
            mPresenter.addCurPage();
            mPresenter.getOrderList(false);
        }
    };
}
