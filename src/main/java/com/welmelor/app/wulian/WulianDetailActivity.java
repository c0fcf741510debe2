/*
 * Reads the device from the JSON in the launch bundle, titles the screen with its name, then picks
 * a control fragment by the device's type and shows it in the container. initView and initData
 * both read deviceInfo, so initBundle has to have run first, or they throw on a null device.
 */
package com.welmelor.app.wulian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.wulian.event.WulianConstants;
import com.welmelor.app.wulian.fragment.WulianDoorFragment;
import com.welmelor.app.wulian.fragment.WulianImageFragment;
import com.welmelor.app.wulian.fragment.WulianLightingFragment;
import com.welmelor.app.wulian.fragment.WulianUnsupportFragment;

/**
 * 描述: 设备详情. Hosts the control fragment for the device in the "device_info" extra (JSON):
 * light switches, socket or machine hand, door locks, or the unsupported page.
 */
public class WulianDetailActivity extends BaseActivity {

    private Bundle extras;
    private DeviceInfo deviceInfo;

    @Override
    protected void initBundle(Bundle bundle) {
        extras = bundle;
        deviceInfo = JsonConvert.fromJson(bundle.getString(WulianConstants.DEVICE_INFO), DeviceInfo.class);
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        String name = deviceInfo.getName();
        // A null or empty name falls back to a name derived from the type code, so the title is
        // never blank for a known type.
        titleBar.setTitle(TextUtils.isEmpty(name) ? WulianConstants.getDeviceNameByType(this, deviceInfo.getType()) : name);
    }

    @Override
    protected void initData() {
        Fragment fragment = createFragment(deviceInfo.getType());
        // The fragment gets the whole launch bundle, including the device JSON, rather than the
        // parsed object.
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_wulian_detail, fragment).commit();
    }

    private static Fragment createFragment(String type) {
        // A switch on a null String throws, so a null type is turned into "" and lands in default.
        // For example, "62" gives the lighting page, and null gives the unsupported page.
        switch (type == null ? "" : type) {
            case "61":
            case "62":
            case "63":
            case "64":
                return new WulianLightingFragment();
            case "16":
            case "25":
                return new WulianImageFragment();
            case "70":
            case "OW":
                return new WulianDoorFragment();
            default:
                return new WulianUnsupportFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wulian_detail;
    }
}
