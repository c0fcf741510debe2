package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.smarthome.bean.ControlRoom;
import com.welmelor.app.R;

import java.util.List;

/**
 * Grid of a host's rooms from the backend; tapping a cell opens its devices (CtrlRoomActivity).
 */
public class ControlRoomAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<ControlRoom> mRooms;

    public ControlRoomAdapter(Context context, List<ControlRoom> rooms) {
        inflater = LayoutInflater.from(context);
        mRooms = rooms;
    }

    /** Shows this list (the one the screen's taps index). */
    public void setItem(List<ControlRoom> rooms) {
        mRooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRooms == null ? 0 : mRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return mRooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.control_room_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txtRoomName)).setText(mRooms.get(position).getName());
        return convertView;
    }
}
