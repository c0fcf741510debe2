/*
 * Shows the alarm messages the backend returns for one machine in RefreshListFragment's
 * pull-to-refresh list. newInstance stores the machine number in the arguments, and onBindView
 * reads it back, binds the list and loads at once with a loading dialog; each later pull calls
 * refresh(false). Results land in mList, which AlarmAdapter reads for every row.
 */
package com.brirolor.smarthome.page.alarminfo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.code.http.RestClient;
import com.brirolor.code.http.RestClientBuilder;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.RefreshListFragment;
import com.brirolor.smarthome.bean.SmartWarnMsg;

import java.util.List;

/**
 * 系统报警信息: the alarm messages the backend keeps for one machine (by its number).
 */
public class AlarmInfoListFragment extends RefreshListFragment<SmartWarnMsg> {

    /**
     * The machine number sent as devId; it is read from the arguments once the view is bound.
     */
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
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        mMachineNum = getArguments().getString("machineNum");
        bindList(R.id.srl_alarmInfo, R.id.rcv_alarmInfo, new AlarmAdapter());
        // The first load shows a loading dialog; pulls reload without one, since the refresh
        // layout shows its own spinner.
        refresh(true);
    }

    @Override
    protected void refresh(boolean showLoading) {
        RestClientBuilder builder = RestClient.builder();
        // The dialog is asked of the RestClient builder, not of LoadingUtil, so the callbacks go
        // to showList and showFail rather than to loaded and loadFailed, which stop LoadingUtil's
        // dialog.
        if (showLoading) {
            builder.loading(getContext());
        }
        // Posts the signed-in account and the machine number; the machine under control is not
        // consulted.
        builder.url("/api/app/smarthome/queryWarnMessage")
                .exitPageAutoCancel(this)
                .param("account", SessionCache.get().getAccount())
                .param("devId", mMachineNum)
                .callback(new ResultListCallBack<SmartWarnMsg>(SmartWarnMsg.class) {
                    @Override
                    public void onSuccess(List<SmartWarnMsg> list) {
                        // A null list empties the page and shows the empty text, since showList
                        // treats null as no rows.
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

    private class AlarmAdapter extends LoadMoreRecycleAdapter<AlarmAdapter.MHolder> {

        AlarmAdapter() {
            // The adapter reads the page's own mList, so the replacement and notifyDataSetChanged
            // in showList are what redraw the rows.
            super(mList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_alarm_info, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            SmartWarnMsg msg = mList.get(position);
            holder.tv_alarmContent.setText(msg.getWarn_content());
            holder.tv_alarmTime.setText(msg.getCtime());
        }

        @Override
        public int getItemType(int position) {
            // Every row uses the same item_alarm_info layout.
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
