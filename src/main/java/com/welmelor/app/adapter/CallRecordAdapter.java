/*
 * Feeds a list view with door-call records kept in its own list, which setItem replaces as a
 * whole. Each row shows name, start time, duration, a call state and an unlock marker.
 */
package com.welmelor.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmelor.app.R;
import com.welmelor.app.entity.CallRecord;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Door-call records: door name, start time, duration and how the call went.
 */
public class CallRecordAdapter extends BaseAdapter {

    /**
     * Its own list: later changes to the caller's list don't reach the view until setItem runs
     * again.
     */
    private final List<CallRecord> list = new ArrayList<>();

    public void setItem(List<CallRecord> data) {
        list.clear();
        // A null list empties the view.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.item_call_record);
        CallRecord record = list.get(position);
        cvh.getTv(R.id.tv_call_record_name).setText(record.getName());
        cvh.getTv(R.id.tv_call_record_time).setText(record.getStartTime());
        cvh.getTv(R.id.tv_call_record_duration).setText(record.getDuration());
        // Outgoing wins: an outgoing call shows as out even if isAnswer is true, and an incoming
        // one is answered or missed.
        int state = record.isCallOut() ? R.string.call_record_out
                : record.isAnswer() ? R.string.call_record_answered : R.string.call_record_missed;
        cvh.getTv(R.id.tv_call_record_state).setText(state);
        // Set in both branches because a recycled convertView can carry an earlier row's
        // visibility; GONE takes no space.
        cvh.getView(R.id.tv_call_record_unlock).setVisibility(record.isUnlock() ? View.VISIBLE : View.GONE);
        return cvh.convertView;
    }
}
