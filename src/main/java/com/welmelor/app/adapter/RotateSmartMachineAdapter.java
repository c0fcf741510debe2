/*
 * Supplies ViewPager carousel pages for a mixed list of smart-home Equipment, choosing each page's
 * icon and click target from the entry's dtid. Entries with id "add001" get the add icon and the
 * add_gateway label; all others show their device name. Every tap opens SmartHomeActivity, and
 * only the toPage value and whether the equipment is attached change. The caller's list is kept by
 * reference and is indexed both when a page is built and when it is tapped.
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
import com.welmelor.app.utils.ActivityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 智能家居智能主机设备轮播适配器
 */
public class RotateSmartMachineAdapter extends PagerAdapter {
    private Context mContext;
    private List<Equipment> mEquipments;

    public RotateSmartMachineAdapter(Context context, List<Equipment> list) {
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

        Equipment equipment = mEquipments.get(position);

        boolean isAdd = "add001".equals(equipment.getId());//添加设备的id为固定值

        // Checked first, so the add tile never takes a dtid icon. For example, dtid 100 selects
        // ic_family_gateway and dtid 101 selects ic_family_infrared2; a dtid other than 1, 2, 3,
        // 100 or 101 sets no image, leaving whatever item_rotate_smart supplies.
        if (isAdd) {
            holder.iv_rotate.setImageResource(R.drawable.ic_gateway_add);
        } else if (equipment.getDtid() == 3) {
            holder.iv_rotate.setImageResource(R.drawable.indoor_icon);
        } else if (equipment.getDtid() == 1 || equipment.getDtid() == 100) {
            holder.iv_rotate.setImageResource(R.drawable.ic_family_gateway);
        } else if (equipment.getDtid() == 2 || equipment.getDtid() == 101) {
            holder.iv_rotate.setImageResource(R.drawable.ic_family_infrared2);
        }

        holder.tv_rotate.setText(isAdd ? mContext.getString(R.string.add_gateway) : equipment.getDevice_name());

        holder.ll_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch order mirrors the icon choice: the add tile gives toPage 3 with no
                // equipment, dtid 3 gives toPage 2, and every other entry, including dtid values
                // that got no icon, gives toPage 1 with the equipment.
                if (isAdd) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 3);
                    ActivityUtils.to(mContext, SmartHomeActivity.class, bundle);
                } else if (equipment.getDtid() == 3){
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 2);
                    // The branch test uses the equipment captured at build time, but the bundle
                    // carries the list element read now at the same position.
                    bundle.putSerializable("equipment", (Serializable) mEquipments.get(position));
                    ActivityUtils.to(mContext, SmartHomeActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 1);
                    bundle.putSerializable("equipment", (Serializable) mEquipments.get(position));
                    ActivityUtils.to(mContext, SmartHomeActivity.class, bundle);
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
