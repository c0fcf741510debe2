/*
 * Backs a list widget with WulianArea entries, drawing each row as one image that shows the area's
 * selected or normal icon. The list is read on every call, so selection changes appear once the
 * widget redraws.
 */
package com.welmelor.app.wulian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.wulian.entity.WulianArea;

import java.util.List;

public class WulianAreaAdapter extends BaseAdapter {


    private Context mContext;

    private List<WulianArea> mList;


    public WulianAreaAdapter(Context context, List<WulianArea> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the widget never asks getItem or getView for a
        // position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WulianArea area = mList.get(position);
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_wulian_area);
        ImageView ivSmartArea = holder.getIv(R.id.iv_smart_area);
        // Both branches set an image, so a recycled row never keeps the previous area's icon.
        if(area.isSelected()){
            ivSmartArea.setImageResource(area.getIcon_selected());
        }else {
            ivSmartArea.setImageResource(area.getIcon_normal());
        }
        return holder.convertView;
    }


}
