/*
 * Draws the smart-home control panel, turning each ControlDevice into a row with its name, a
 * type-specific icon and, for some types, an on/off toggle. Tapping the toggle does not switch the
 * device here. It posts a SmartEvent on the default EventBus with the row position and the
 * requested state, and a subscriber acts on it. The device type decides both the icon and whether
 * the toggle is visible.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.util.ToastUtils;
import com.brirolor.smarthome.bean.ControlDevice;
import com.welmelor.app.R;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 智能家居控制台适配器类
public class SmartDeviceAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must be non-null, because getCount calls size() without a check.
     */
    private List<ControlDevice> mLists;

    public SmartDeviceAdapter(Context context, List<ControlDevice> lists) {
        mContext = context;
        mLists = lists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The shared helper creates or reuses the row view, and the three child views are fetched
        // through it on every bind.
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.control_dev_item);
        ImageView imgDev = holder.getIv(R.id.imgControlDevImg);
        ImageView imgSwitch = holder.getIv(R.id.imgControlSwitch);
        TextView txtName = holder.getTv(R.id.txtControlDevName);

        ControlDevice dev = mLists.get(position);
        // A null entry returns the row untouched, so a recycled view keeps the previous device's
        // name and images.
        if (dev == null) return holder.convertView;

        txtName.setText(dev.getName());
        int devType = dev.getType();
        // Captured in a final local so the listener acts on the state shown when the row was
        // bound.
        final int finalDeviceStatus = dev.getSwitchState();
        // Only 1 counts as on. Both 0 and any other value draw the off images.
        boolean isOn = (finalDeviceStatus == 1);
        imgSwitch.setImageResource(isOn ? R.drawable.on_btn : R.drawable.off_btn);
        imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 1 requests 0 and status 0 requests 1. Any other status, for example 2,
                // shows the gai_she_bei_bu_zai_xian toast and posts nothing.
                if (finalDeviceStatus == 1) {
                    Log.d("hehe", "onClick: " + position);
                    // The event carries code 204, the row position and requested state 0. The
                    // position lets the subscriber find the device in its own list.
                    EventBus.getDefault().post(new SmartEvent(204, position, 0));
                } else if (finalDeviceStatus == 0) {
                    EventBus.getDefault().post(new SmartEvent(204, position, 1));
                } else {
                    ToastUtils.showShort(mContext, R.string.gai_she_bei_bu_zai_xian);
                }
            }
        });

        //0x06的时候 代表开关
        switch (devType) {
            case 0x06:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.dian_deng_on : R.drawable.dian_deng_off);
                break;
            case 0x07://调光灯
                imgSwitch.setVisibility(View.INVISIBLE);
                // This icon follows the core parameter and not the switch state: any value above 0
                // draws the lit image. The toggle is hidden.
                imgDev.setImageResource(dev.getCoreParamvalue() > 0 ? R.drawable.dian_deng_on : R.drawable.dian_deng_off);
                break;
            case 0x08://空调
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.kong_tiao_on : R.drawable.kong_tiao_off);
                break;
            case 0x09://插座
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.cha_zuo_on : R.drawable.cha_zuo_off);
                break;
            case 0x0A://窗帘
                imgSwitch.setVisibility(View.INVISIBLE);
                // Same rule as the 0x07 case: a core parameter above 0 selects chuan_lian_on,
                // whatever the switch state.
                imgDev.setImageResource(dev.getCoreParamvalue() > 0 ? R.drawable.chuan_lian_on : R.drawable.chuan_lian_off);
                break;
            // Types 0x0B through 0x11, 0x1D and 0x1E share the custom icon pair with a visible
            // toggle. Every case sets visibility, because a recycled row may carry another type's
            // setting.
            case 0x0B:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x0C:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x0D:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x0E:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x0F:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x10:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x11:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            //门锁
            case 0x12:
                imgSwitch.setVisibility(View.INVISIBLE);
                // Fixed icon whatever the state, with no toggle.
                imgDev.setImageResource(R.drawable.ic_smart_door);
                break;
            // 0x15 and 0x20 reuse the lamp icons of 0x06 and keep the toggle.
            case 0x15:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.dian_deng_on : R.drawable.dian_deng_off);
                break;
            case 0x16:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.led_on : R.drawable.led_off);
                break;
            case 0x1D:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x1E:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.custom_on_small_icon : R.drawable.custom_off_small_icon);
                break;
            case 0x20:
                imgSwitch.setVisibility(View.VISIBLE);
                imgDev.setImageResource(isOn ? R.drawable.dian_deng_on : R.drawable.dian_deng_off);
                break;
            //红外设备
            case 0x28:
                // Types 0x28 to 0x2D all show the same infrared icon without a toggle, whatever
                // their state.
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            case 0x29:
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            case 0x2A:
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            case 0x2B:
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            case 0x2C:
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            case 0x2D:
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.ic_smart_infrared);
                break;
            default:
                // Any type not listed gets the custom "on" icon and no toggle, so its state is not
                // drawn.
                imgSwitch.setVisibility(View.INVISIBLE);
                imgDev.setImageResource(R.drawable.custom_on_small_icon);
                break;
        }
        return holder.convertView;
    }
}
