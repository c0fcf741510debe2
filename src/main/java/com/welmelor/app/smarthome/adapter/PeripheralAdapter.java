/*
 * Lists a gateway's sensors by name and wires each row's modify and delete buttons to static
 * dialog methods on PeripheralAddActivity. Each button hands that method the row's own DevInfo.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.activity.PeripheralAddActivity;
import com.welmelor.app.smarthome.entity.DevInfo;

import java.util.List;

/**
 * The sensors registered with a gateway, each with modify and delete buttons.
 */
public class PeripheralAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The list is held by reference and never copied, so changes the screen makes to it show only
     * once notifyDataSetChanged is called; a null list reads as an empty one.
     */
    private final List<DevInfo> mDevInfos;

    public PeripheralAdapter(Context context, List<DevInfo> devInfos) {
        inflater = LayoutInflater.from(context);
        mDevInfos = devInfos;
    }

    @Override
    public int getCount() {
        return mDevInfos == null ? 0 : mDevInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.peripheral_item, parent, false);
        }
        // Rows are recycled, so both listeners are set again on every call. The final devInfo they
        // capture is the item at this position, never the item the reused view showed before.
        final DevInfo devInfo = mDevInfos.get(position);
        ((TextView) convertView.findViewById(R.id.txtDevName)).setText(devInfo.getDevName());
        Button btnModify = (Button) convertView.findViewById(R.id.btnModify);
        Button btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeripheralAddActivity._showModifyDialog(devInfo);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeripheralAddActivity._showDeleteDialog(devInfo);
            }
        });
        return convertView;
    }
}
