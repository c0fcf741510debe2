/*
 * Lists SmartDoorSelect entries by name for a picker, using the caller's list directly, so changes
 * to it show after notifyDataSetChanged.
 */
package com.welmelor.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmelor.app.R;
import com.welmelor.app.entity.SmartDoorSelect;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.List;

/**
 * The lock factories or models to pick from, one name a row.
 */
public class SmartDoorSelectAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size on it.
     */
    private final List<SmartDoorSelect> list;

    public SmartDoorSelectAdapter(List<SmartDoorSelect> list) {
        this.list = list;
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
        // The id is the position, so the picked entry is fetched back with getItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent, R.layout.item_smart_door_select);
        cvh.getTv(R.id.tv_smart_door_select_name).setText(list.get(position).getName());
        return cvh.convertView;
    }
}
