/*
 * Supplies ViewPager carousel pages for gateway Equipment, one page per list element, inflated
 * from item_rotate_smart. The entry whose id is "add001" shows the add icon and the add_gateway
 * label, and tapping it opens SmartHomeActivity with toPage 3. Every other entry shows its device
 * name and the gateway icon, and tapping it opens CtrlRoomActivity with that equipment under the
 * "equipment" key. Pages are keyed by their own View, so isViewFromObject compares identity and
 * destroyItem removes the view that instantiateItem added.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.page.main.SmartHomeActivity;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.activity.CtrlRoomActivity;
import com.welmelor.app.utils.ActivityUtils;

import java.util.List;

/**
 * 智能家居网关设备轮播适配器
 */
public class RotateSmartGatewayAdapter extends PagerAdapter {
    private Context mContext;
    private List<Equipment> mEquipments;

    public RotateSmartGatewayAdapter(Context context, List<Equipment> list) {
        mContext = context;
        mEquipments = list;
    }

    @Override
    public int getCount() {
        return mEquipments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rotate_smart, null);

        ViewHolder holder = new ViewHolder();

        holder.ll_rotate = view.findViewById(R.id.ll_item_rotate);
        holder.iv_rotate = view.findViewById(R.id.iv_item_rotate);
        holder.tv_rotate = view.findViewById(R.id.tv_item_rotate);

        // Declared final so the click listener can capture it, and isAdd is decided once here,
        // when the page is built.
        final Equipment equipment = mEquipments.get(position);

        final boolean isAdd = "add001".equals(equipment.getId());//添加设备的id为固定值

        holder.iv_rotate.setImageResource(isAdd ? R.drawable.ic_gateway_add : R.drawable.ic_family_gateway);
        holder.tv_rotate.setText(isAdd ? mContext.getString(R.string.add_gateway) : equipment.getDevice_name());

        holder.ll_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 3);
                    ActivityUtils.to(mContext, SmartHomeActivity.class, bundle);
                } else {
                    // Shadows the outer equipment by reading the list again at click time; the
                    // result differs only if the list was changed after this page was created.
                    Equipment equipment = mEquipments.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("equipment", equipment);
                    ActivityUtils.to(mContext, CtrlRoomActivity.class, bundle);
                }
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class ViewHolder {
        public LinearLayout ll_rotate;
        public ImageView iv_rotate;
        public TextView tv_rotate;
    }
}
