/*
 * Fixed list of twelve rows labelled 自定义1 through 自定义12, with no backing data. getItem returns
 * null and every item ID is 0, so clicks must be handled by position.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

public class SmartCustomAdapter extends BaseAdapter {
    private Context context;

    public SmartCustomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView,viewGroup,R.layout.item_smart_custom);
        // The label is one-based: position 0 shows 自定义1 and position 11 shows 自定义12.
        holder.getTv(R.id.tv_item_custom).setText("自定义"+(i+1));
        return holder.convertView;
    }
}
