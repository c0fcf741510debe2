/*
 * Builds one ViewPager page per Equipment in the same view_family_controleq layout, with the
 * device name as its caption. A tap on the red area of the "add001" entry opens
 * EqAddModifyActivity with a null "equipment" extra. A tap on any other entry opens
 * CtrlSceneActivity with the tapped Equipment as "equipment". Pages are attached to the container
 * when they are instantiated and detached when they are destroyed, and each page view is its own
 * key.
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
import com.welmelor.app.smarthome.activity.CtrlSceneActivity;
import com.welmelor.app.smarthome.activity.EqAddModifyActivity;
import com.welmelor.app.utils.ActivityUtils;

import java.util.List;

public class ControlSecurityPagerAdapter extends PagerAdapter {
    Context mContext;
    /**
     * Not copied; getCount reads its current size and throws if the list is null.
     */
    List<Equipment> mEquipments;




    public ControlSecurityPagerAdapter(Context context, List<Equipment> mEquipments) {
        mContext=context;
        this.mEquipments=mEquipments;
    }

    @Override
    public int getCount() {
        return mEquipments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // No parent is passed, so the page is attached explicitly with container.addView before it
        // is returned.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_family_controleq, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_family_vp = ((TextView) inflate.findViewById(R.id.tv_family_vp));
        viewHolder.tv_family_vp.setText(mEquipments.get(position).getDevice_name());

        viewHolder.rl_family_red =(RelativeLayout) inflate.findViewById(R.id.rl_family_red);

        // position is final and is captured here; the entry is fetched again from the list at tap
        // time.
        viewHolder.rl_family_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "add001" marks the placeholder entry for adding a new device
                if("add001".equals(mEquipments.get(position).getId())){
                    Bundle data =new Bundle();
                    data.putSerializable("equipment",null);
                    ActivityUtils.to(mContext,EqAddModifyActivity.class,data);
                }else{
                    // Only real devices reach this branch, and they are sent to the scene screen
                    // rather than the room screen.
                    Equipment current=mEquipments.get(position);
                    Bundle data =new Bundle();
                    data.putSerializable("equipment",current);
                    ActivityUtils.to(mContext,CtrlSceneActivity.class,data);
                }

            }
        });
        container.addView(inflate);
        return inflate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view itself, so identity is the whole match.
        return view == object;
    }

    class ViewHolder {
        public ImageView img;
        public TextView tv_family_vp;
        public RelativeLayout rl_family_red;
    }



}
