/*
 * Keeps the devices for a ViewPager as an ordered id list plus a map from id to the latest
 * DeviceInfo: the list fixes the page order and the map holds what each page shows. The add and
 * remove calls change both together and then notify, and because getItemPosition answers
 * POSITION_NONE every page is rebuilt from the current data. Tapping a page turns the device's
 * current info into JSON and opens WulianDetailActivity with it.
 */
package com.welmelor.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.utils.ActivityUtils;
import com.welmelor.app.wulian.WulianDetailActivity;
import com.welmelor.app.wulian.event.WulianConstants;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 无线网关设备轮播适配器: one page a device, in the order the devices came up, keyed by devID. A
 * page opens the device's detail screen.
 */
public class SmartRotatePagerAdapter extends PagerAdapter {
    private Context mContext;
    private final List<String> mDevices = new ArrayList<>();
    /**
     * addDeviceInfo and the remove methods change this map and mDevices together, so
     * instantiateItem can look up each listed id.
     */
    private final Map<String, DeviceInfo> mDeviceInfoMap = new HashMap<>();

    public SmartRotatePagerAdapter(Context context) {
        mContext = context;
    }

    /** A device that came up; one already shown keeps its page. */
    public void addDeviceInfo(String devID, DeviceInfo deviceInfo) {
        // contains stops a repeated add from making a second page, while the entry is still
        // replaced by the newer info.
        if (!mDevices.contains(devID)) {
            mDevices.add(devID);
        }
        mDeviceInfoMap.put(devID, deviceInfo);
        notifyDataSetChanged();
    }

    /** New endpoint data of a shown device (a report carries only ids and the endpoint). */
    public void setDeviceInfo(String devID, DeviceInfo deviceInfo) {
        DeviceInfo device = mDeviceInfoMap.get(devID);
        // Only the endpoint part of the incoming info is used; the stored device's other fields
        // stay as they were.
        DeviceEPInfo info = deviceInfo.getDevEPInfo();
        // An unknown device or a report without endpoint data is ignored, with no refresh.
        if (device == null || info == null) {
            return;
        }
        // A multi-endpoint type also files the endpoint in the device's map under its ep, keeping
        // the other endpoints' state; every type takes it as the current endpoint.
        if (WulianDeviceTool.isMutiDeviceByType(device.getType())) {
            device.getDeviceEPInfoMap().put(info.getEp(), info);
        }
        device.setDevEPInfo(info);
        notifyDataSetChanged();
    }

    public void removeDeviceInfo(String devID) {
        // Removing an id that is not shown changes nothing but still refreshes the pager.
        mDevices.remove(devID);
        mDeviceInfoMap.remove(devID);
        notifyDataSetChanged();
    }

    public void removeAllDeviceInfo() {
        mDevices.clear();
        mDeviceInfoMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every change, since devices come and go. */
    @Override
    public int getItemPosition(Object object) {
        // With the default answer the pager would keep its old pages after removes and updates;
        // the price is inflating every page again on each notify.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rotate_wulian, container, false);
        LinearLayout ll_rotate = view.findViewById(R.id.ll_item_rotate);
        ImageView iv_rotate = view.findViewById(R.id.iv_item_rotate);
        TextView tv_rotate = view.findViewById(R.id.tv_item_rotate);

        // The position indexes the id list, so pages follow the order in which devices were first
        // added.
        final String devID = mDevices.get(position);
        DeviceInfo deviceInfo = mDeviceInfoMap.get(devID);
        // A null type becomes empty for the constant lookups; an icon of 0 means none and leaves
        // the layout's image.
        String type = deviceInfo.getType() == null ? "" : deviceInfo.getType();
        int icon = WulianConstants.getDeviceIconByType(type);
        if (icon != 0) {
            iv_rotate.setImageResource(icon);
        }
        String name = deviceInfo.getName();
        // An empty name falls back to a name derived from the type.
        tv_rotate.setText(TextUtils.isEmpty(name) ? WulianConstants.getDeviceNameByType(mContext, type) : name);

        ll_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the map at tap time, not the info from when the page was built, so later
                // updates pass on and a removed device opens nothing.
                DeviceInfo current = mDeviceInfoMap.get(devID);
                if (current != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WulianConstants.DEVICE_INFO, JsonConvert.toJson(current));
                    ActivityUtils.to(mContext, WulianDetailActivity.class, bundle);
                }
            }
        });
        // The view itself is the page key, which is why isViewFromObject compares it with the
        // object directly.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
