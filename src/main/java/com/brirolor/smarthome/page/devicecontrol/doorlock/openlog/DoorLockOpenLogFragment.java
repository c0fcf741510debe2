package com.brirolor.smarthome.page.devicecontrol.doorlock.openlog;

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
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartDoorMsg;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.util.ControllingMachineHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 开锁记录: how and when a door lock was opened, as the backend logs it (no LAN request reads it).
 */
public class DoorLockOpenLogFragment extends CheckMachineFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_openLog;
    private TextView tv_empty;
    private final List<SmartDoorMsg> mLogList = new ArrayList<>();
    private LogAdapter mAdapter;
    private ControlDevice mDoorLock;

    public static DoorLockOpenLogFragment newInstance(ControlDevice doorLock) {
        Bundle args = new Bundle();
        args.putSerializable("doorLock", doorLock);
        DoorLockOpenLogFragment fragment = new DoorLockOpenLogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_door_open_log;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mDoorLock = (ControlDevice) getArguments().getSerializable("doorLock");
        toolBal = findView(R.id.toolBal);
        srl_openLog = findView(R.id.srl_openLog);
        tv_empty = findView(R.id.tv_empty);
        RecyclerView rcv_openLog = findView(R.id.rcv_openLog);
        rcv_openLog.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_openLog.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mAdapter = new LogAdapter();
        rcv_openLog.setAdapter(mAdapter);
        toolBal.getLeftBtn().setOnClickListener(this);
        srl_openLog.setOnRefreshListener(this);
        refresh(true);
    }

    private void refresh(boolean showLoading) {
        if (!checkControllingMachine()) {
            srl_openLog.setRefreshing(false);
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        RestClient.builder()
                .loading(showLoading ? getContext() : null)
                .url("/api/app/smarthome/getDoorLog")
                .exitPageAutoCancel(this)
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .param("opid", mDoorLock.getId())
                .callback(new ResultListCallBack<SmartDoorMsg>(SmartDoorMsg.class) {
                    @Override
                    public void onSuccess(List<SmartDoorMsg> list) {
                        srl_openLog.setRefreshing(false);
                        mLogList.clear();
                        if (list != null) {
                            mLogList.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                        tv_empty.setVisibility(mLogList.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        srl_openLog.setRefreshing(false);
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

    private class LogAdapter extends LoadMoreRecycleAdapter<LogAdapter.MHolder> {

        LogAdapter() {
            super(mLogList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_alarm_info, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            SmartDoorMsg msg = mLogList.get(position);
            holder.tv_alarmContent.setText(msg.getOpenTypeStr());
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
