package com.brirolor.smarthome.page.alarminfo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.code.http.RestClient;
import com.brirolor.code.http.RestClientBuilder;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.SmartWarnMsg;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统报警信息: the alarm messages the backend keeps for one machine (by its number).
 */
public class AlarmInfoListFragment extends SwipeBackBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_alarmInfo;
    private TextView tv_empty;
    private final List<SmartWarnMsg> mAlarmList = new ArrayList<>();
    private AlarmAdapter mAdapter;
    private String mMachineNum;

    public static AlarmInfoListFragment newInstance(String machineNum) {
        Bundle args = new Bundle();
        args.putString("machineNum", machineNum);
        AlarmInfoListFragment fragment = new AlarmInfoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_alarm_info_list;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mMachineNum = getArguments().getString("machineNum");
        toolBal = findView(R.id.toolBal);
        srl_alarmInfo = findView(R.id.srl_alarmInfo);
        tv_empty = findView(R.id.tv_empty);
        RecyclerView rcv_alarmInfo = findView(R.id.rcv_alarmInfo);
        rcv_alarmInfo.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_alarmInfo.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new AlarmAdapter();
        rcv_alarmInfo.setAdapter(mAdapter);

        toolBal.getLeftBtn().setOnClickListener(this);
        srl_alarmInfo.setOnRefreshListener(this);
        refresh(true);
    }

    private void refresh(boolean showLoading) {
        RestClientBuilder builder = RestClient.builder();
        if (showLoading) {
            builder.loading(getContext());
        }
        builder.url("/api/app/smarthome/queryWarnMessage")
                .exitPageAutoCancel(this)
                .param("account", SessionCache.get().getAccount())
                .param("devId", mMachineNum)
                .callback(new ResultListCallBack<SmartWarnMsg>(SmartWarnMsg.class) {
                    @Override
                    public void onSuccess(List<SmartWarnMsg> list) {
                        srl_alarmInfo.setRefreshing(false);
                        mAlarmList.clear();
                        if (list != null) {
                            mAlarmList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                        tv_empty.setVisibility(mAlarmList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        srl_alarmInfo.setRefreshing(false);
                        showShort(msg);
                    }
                })
                .build()
                .post();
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

    private class AlarmAdapter extends LoadMoreRecycleAdapter<AlarmAdapter.MHolder> {

        AlarmAdapter() {
            super(mAlarmList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_alarm_info, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            SmartWarnMsg msg = mAlarmList.get(position);
            holder.tv_alarmContent.setText(msg.getWarn_content());
            holder.tv_alarmTime.setText(msg.getCtime());
        }

        @Override
        public int getItemType(int position) {
            return 0;
        }

        class MHolder extends RecyclerView.ViewHolder {
            TextView tv_alarmContent, tv_alarmTime;

            MHolder(View itemView) {
                super(itemView);
                tv_alarmContent = (TextView) itemView.findViewById(R.id.tv_alarmContent);
                tv_alarmTime = (TextView) itemView.findViewById(R.id.tv_alarmTime);
            }
        }
    }
}
