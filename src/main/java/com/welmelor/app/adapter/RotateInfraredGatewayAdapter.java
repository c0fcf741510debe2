/*
 * Supplies the pages of a ViewPager carousel, one per Equipment in the given list, each inflated
 * from item_rotate_smart with an icon and a label. An entry whose id equals "add001" is drawn as
 * an add tile with the add_infrared_gateway string; any other entry shows its device name and the
 * infrared icon. Tapping a page's layout opens SmartHomeActivity through ActivityUtils.to, with
 * toPage 3 for the add tile, and with toPage 1 plus the Serializable equipment otherwise. The
 * adapter keeps the caller's list reference, so getCount and the click handler see whatever that
 * list holds at the time.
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
import com.welmelor.app.fragment.InfraredGatewayFragment;
import com.welmelor.app.utils.ActivityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 智能家居红外控制器轮播适配器
 */
public class RotateInfraredGatewayAdapter extends PagerAdapter {
    private Context mContext;
    private InfraredGatewayFragment mInfraredGatewayFragment;
    private List<Equipment> mEquipments;

    public RotateInfraredGatewayAdapter(Context context, InfraredGatewayFragment fragment, List<Equipment> list) {
        mContext = context;
        mInfraredGatewayFragment = fragment;
        mEquipments = list;
    }

    @Override
    public int getCount() {
        return mEquipments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as its key object, so identity comparison
        // is enough to match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A fresh view and holder are built for every page and nothing is recycled; destroyItem
        // simply detaches the view again.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rotate_smart, null);

        ViewHolder holder = new ViewHolder();

        holder.ll_rotate = view.findViewById(R.id.ll_item_rotate);
        holder.iv_rotate = view.findViewById(R.id.iv_item_rotate);
        holder.tv_rotate = view.findViewById(R.id.tv_item_rotate);

        Equipment equipment = mEquipments.get(position);

        boolean isAdd = "add001".equals(equipment.getId());//添加设备的id为固定值

        holder.iv_rotate.setImageResource(isAdd ? R.drawable.ic_gateway_add : R.drawable.ic_family_infrared2);
        holder.tv_rotate.setText(isAdd ? mContext.getString(R.string.add_infrared_gateway) : equipment.getDevice_name());

        holder.ll_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdd) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 3);
                    ActivityUtils.to(mContext, SmartHomeActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 1);
                    // Re-reads the list at click time instead of using the local equipment, so if
                    // the list was changed after this page was built, the element now at this
                    // position is the one sent.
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
