package com.welmelor.app.smarthome.adapter;

import android.content.Context;

import com.brirolor.smarthome.bean.ControlRoom;
import com.welmelor.app.R;

import java.util.List;

/**
 * Grid of a host's rooms from the backend; tapping a cell opens its devices (CtrlRoomActivity).
 */
public class ControlRoomAdapter extends NameGridAdapter<ControlRoom> {

    public ControlRoomAdapter(Context context, List<ControlRoom> rooms) {
        super(context, rooms, R.layout.control_room_item, R.id.txtRoomName);
    }

    @Override
    protected String name(ControlRoom room) {
        return room.getName();
    }
}
