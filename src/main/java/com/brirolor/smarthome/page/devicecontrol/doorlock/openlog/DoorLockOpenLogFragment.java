/*
 * Shows a door lock's opening records, loaded only from the backend's log endpoint for the current
 * machine and the lock passed in the arguments. refresh sends the request, and showList or
 * showFail hands the outcome to the base list fragment. LogAdapter then draws each record's
 * opening type and time from mList.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock.openlog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.brirolor.smarthome.base.RefreshListFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartDoorMsg;
import com.brirolor.util.ControllingMachineHolder;

import java.util.List;

/**
 * 开锁记录: how and when a door lock was opened, as the backend logs it (no LAN request reads it).
 */
public class DoorLockOpenLogFragment extends RefreshListFragment<SmartDoorMsg> {

    /**
     * Read from the arguments in onBindView before the first refresh; its id is sent as the
     * request's opid.
     */
    private ControlDevice mDoorLock;

    /**
     * Stores the lock under "doorLock", the key onBindView reads back.
     */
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
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mDoorLock = (ControlDevice) getArguments().getSerializable("doorLock");
        bindList(R.id.srl_openLog, R.id.rcv_openLog, new LogAdapter());
        refresh(true);
    }

    @Override
    protected void refresh(boolean showLoading) {
        // No request is sent when the base check finds no usable machine.
        if (!checkMachineToLoad()) {
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // The loading dialog is left to RestClient: it gets the page's context only when
        // showLoading is true, and null otherwise.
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
                        // Both outcomes go to the base list fragment, which owns mList.
                        showList(list);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        showFail(msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Reuses the alarm-info row layout: its content line shows how the lock was opened and its
     * time line the record's ctime.
     */
    private class LogAdapter extends LoadMoreRecycleAdapter<LogAdapter.MHolder> {

        LogAdapter() {
            // Shares mList with the base class, so rows come from the list it last received.
            super(mList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_alarm_info, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            SmartDoorMsg msg = mList.get(position);
            holder.tv_alarmContent.setText(msg.getOpenTypeStr());
            holder.tv_alarmTime.setText(msg.getCtime());
        }

        @Override
        public int getItemType(int position) {
            // Every row uses the one item layout.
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
