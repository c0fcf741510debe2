/*
 * Gives a ViewPager one page per infrared gateway Equipment, each page showing the device name.
 * Tapping the "add001" entry starts WifiConnectionActivity with wifi_type 1. For any other entry,
 * the device number is looked up in SmartConfigs.mIRHostManager. A local match reuses the
 * manager's Infrared marked as LAN, and otherwise a new Infrared is built from the entry's number,
 * IP and name and marked non-LAN. That Infrared is passed as "infrared" to CtrlInfraredActivity.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.welmelor.app.smarthome.activity.CtrlInfraredActivity;
import com.welmelor.app.smarthome.activity.WifiConnectionActivity;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.utils.ActivityUtils;

import java.util.List;

public class InfraredPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Read on every getCount and on each tap; it must not be null.
     */
    private List<Equipment> mEquipments;

    public InfraredPagerAdapter(Context context, List<Equipment> equipments) {
        mContext=context;
        mEquipments=equipments;
    }


    @Override
    public int getCount() {
        return mEquipments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // This uses the infrared page layout, inflated without a parent and attached to the
        // container further down.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.view_family_infrared, null);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_family_vp = (TextView) inflate.findViewById(R.id.tv_family_vp);
        viewHolder.tv_family_vp.setText(mEquipments.get(position).getDevice_name());


        viewHolder.rl_family_red=(RelativeLayout) inflate.findViewById(R.id.rl_family_red);

        viewHolder.rl_family_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add entry starts its screen with a plain Intent and an int extra rather than
                // through ActivityUtils.
                if("add001".equals(mEquipments.get(position).getId())){
                    Intent intent=new Intent(mContext, WifiConnectionActivity.class);
                    intent.putExtra("wifi_type",1);
                    mContext.startActivity(intent);
                }else{
                    Bundle data =new Bundle();
                    /**************查找设备对象是否局域网可控**************/
                    if (SmartConfigs.mIRHostManager.isInLocList(mEquipments.get(position).getDevice_num())) {
                        // Takes the instance the host manager returns for this device number and
                        // sets its LAN flag before sending it on.
                        Infrared cur_ir=SmartConfigs.mIRHostManager.findInfrared(mEquipments.get(position).getDevice_num());
                        cur_ir.setLan(true);
                        data.putSerializable("infrared",cur_ir);
                    } else {
                        // The gateway is not in the local list, so a new Infrared is filled from
                        // the Equipment: the device number becomes the gateway ID.
                        Infrared cur_ir=new Infrared();
                        cur_ir.setGatewayID(mEquipments.get(position).getDevice_num());
                        cur_ir.setGatewayIP(mEquipments.get(position).getEquipmentIP());
                        cur_ir.setGatewayName(mEquipments.get(position).getDevice_name());
                        cur_ir.setLan(false);
                        data.putSerializable("infrared",cur_ir);
                    }
                    // Both branches put the Infrared under the same "infrared" key, so the control
                    // screen gets it with the LAN flag already set either way.
                    ActivityUtils.to(mContext,CtrlInfraredActivity.class,data);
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
        return view == object;
    }


    class ViewHolder {
        public ImageView img;
        public TextView tv_family_vp;
        public RelativeLayout rl_family_red;
    }
}
