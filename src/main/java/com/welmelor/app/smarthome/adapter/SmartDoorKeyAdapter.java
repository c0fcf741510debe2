/*
 * Keeps its own copy of door-key entries, filled by setData, and shows each key's label next to a
 * modify icon. Tapping the icon posts a SmartEvent with code 210 and the row position on the
 * default EventBus. The subscriber then picks the key from its own list by that index.
 */
package com.welmelor.app.smarthome.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirolor.smarthome.bean.SmartDoorKey;
import com.welmelor.app.R;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//钥匙名称适配器
public class SmartDoorKeyAdapter extends BaseAdapter {
    private List<SmartDoorKey> mList = new ArrayList<>();

    public void setData(List<SmartDoorKey> list) {
        // Entries are copied, so later changes to the caller's list appear only after setData is
        // called again. A null list still empties mList but skips notifyDataSetChanged.
        mList.clear();
        if (list != null) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed, so handlers rely on the position posted by the modify icon.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        SmartDoorKey key = mList.get(position);
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, viewGroup, R.layout.item_smart_door_key);
        TextView tv = holder.getTv(R.id.tv_key_label);
        // A null label shows as empty text. A null key leaves the recycled view's old label in
        // place.
        if (key != null) {
            String label = key.getLabel();
            tv.setText(label == null ? "" : label);
        }
        // The listener is set again on each bind, so the posted position always matches the row
        // now shown.
        holder.getIv(R.id.iv_key_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SmartEvent(210,position));
            }
        });
        return holder.convertView;
    }
}
