/*
 * Shows gateway identifiers as text rows, one string per row, read directly from the list passed
 * to the constructor.
 */
package com.welmelor.app.wulian.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.List;

public class WulianGatewayAdapter extends BaseAdapter {

    private List<String> gatewayList;

    public WulianGatewayAdapter(List<String> gatewayList) {
        this.gatewayList = gatewayList;
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called on it directly.
        return gatewayList.size();
    }

    @Override
    public Object getItem(int position) {
        return gatewayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_wulian_gateway);
        TextView tvSmartGateway = holder.getTv(R.id.tv_smart_gateway);

        // A null or empty entry leaves the TextView's current text in place instead of clearing
        // it.
        if (!TextUtils.isEmpty(gatewayList.get(position))) {
            tvSmartGateway.setText(gatewayList.get(position));
        }
        return holder.convertView;
    }
}
