/*
 * Gives a ViewPager one page per Equipment, each showing the device name on a
 * view_family_controleq page. Tapping the page's red area looks up the entry at the page's
 * position. The "add001" entry opens EqAddModifyActivity with a null "equipment" extra, and any
 * other entry opens CtrlRoomActivity carrying that Equipment. instantiateItem adds each page to
 * the container and uses the page view as its key, and destroyItem removes it.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.activity.CtrlRoomActivity;
import com.welmelor.app.smarthome.activity.EqAddModifyActivity;
import com.welmelor.app.utils.ActivityUtils;

import java.util.List;

public class ControlEqPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Held by reference and read on each call; a null list makes getCount throw a
     * NullPointerException.
     */
    List<Equipment> mEquipments;

    public ControlEqPagerAdapter(Context context, List<Equipment> mEquipments) {
        mContext=context;
        this.mEquipments=mEquipments;
    }


    @Override
    public int getCount() {
        return mEquipments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without a parent and then added to the container by hand below, so it gets no
        // layout params from the container.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_family_controleq, null);

        // A fresh holder for each page that is not kept afterwards; img is never set.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_family_vp = ((TextView) inflate.findViewById(R.id.tv_family_vp));
        viewHolder.tv_family_vp.setText(mEquipments.get(position).getDevice_name());

        viewHolder.rl_family_red =(RelativeLayout) inflate.findViewById(R.id.rl_family_red);

        // The listener reads the list when it is tapped, so it acts on whatever entry sits at this
        // index at that moment.
        viewHolder.rl_family_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "add001" marks the placeholder entry for adding a new device
                if("add001".equals(mEquipments.get(position).getId())){
                    Bundle data =new Bundle();
                    data.putSerializable("equipment",null);
                    ActivityUtils.to(mContext,EqAddModifyActivity.class,data);
                }else{
                    Equipment current=mEquipments.get(position);
                    Bundle data =new Bundle();
                    data.putSerializable("equipment",current);
                    ActivityUtils.to(mContext,CtrlRoomActivity.class,data);
                }

            }
        });

        // The view added here is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    class ViewHolder {
        public ImageView img;
        public TextView tv_family_vp;
        public RelativeLayout rl_family_red;
    }
}
