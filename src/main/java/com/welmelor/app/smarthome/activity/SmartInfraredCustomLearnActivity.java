/*
 * Reads the device, the isCustom1 flag and deviceNum from the launch bundle and shows its layout;
 * initView and initData are empty, so the stored values are not used inside this class.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;

import com.brirolor.smarthome.bean.ControlDevice;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;

public class SmartInfraredCustomLearnActivity extends BaseActivity {

    private ControlDevice device;
    private boolean isCustom1;
    private String deviceNum;

    @Override
    protected void initBundle(Bundle bundle) {
        device = (ControlDevice) bundle.getSerializable("device");
        isCustom1 = bundle.getBoolean("isCustom1");
        deviceNum = bundle.getString("deviceNum");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_custom_learn;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
