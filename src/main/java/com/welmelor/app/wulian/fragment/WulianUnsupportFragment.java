/*
 * Screen for devices without a dedicated view. It parses the device JSON under "device_info",
 * keeps the device's ids and listens for device events on the main thread, but draws nothing. A
 * 305 event for this devID hides the progress bar and stores the new endpoint data, which only the
 * debug log then reads.
 */
package com.welmelor.app.wulian.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.wulian.event.DeviceEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 未支持设备界面，待分类，先按未知
 */

public class WulianUnsupportFragment extends BaseFragment {
   private DeviceInfo mDeviceInfo;
   private String gwID;
   private String devID;
   private String deviceType;

   @Override
   protected int getContentLayoutRes() {
      return R.layout.fragment_device_unsupport;
   }

   @Override
   protected void initBundle(Bundle bundle) {
      if (bundle != null) {
         mDeviceInfo = JsonConvert.fromJson(bundle.getString("device_info"), DeviceInfo.class);
         gwID = mDeviceInfo.getGwID();
         devID = mDeviceInfo.getDevID();
         deviceType = mDeviceInfo.getType();
      }
   }

   @Override
   protected boolean useEventBus() {
      return true;
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void deviceEvent(DeviceEvent event) {
      DeviceInfo deviceInfo = event.deviceInfo;
      Log.d(TAG, "deviceEvent: " + event.action);
      if (305 == event.action) {
         // Matching relies on devID, which is set only when initBundle received a bundle.
         if (devID.equals(deviceInfo.getDevID())) {
            hideProgressBar();
            mDeviceInfo.setDevEPInfo(deviceInfo.getDevEPInfo());
         }

         // The log dump runs for every 305 event and prints this fragment's stored device, whether
         // or not the event matched.
         DeviceEPInfo eps = mDeviceInfo.getDevEPInfo();
         if (eps != null) {
            Log.d(TAG, "DeviceData: devType:" + ", ep:" + eps.getEp() + ", epType:" + eps.getEpType() + ", epName:" + eps.getEpName()
                + ", epData:" + eps.getEpData() + ", epStatus:" + eps.getEpStatus() + ", epMsg:" + eps.getEpMsg() + ", time:" + eps.getTime() + ", interval:" + eps.getInterval());
         }
         Log.d(TAG, "deviceEvent: device_data: name: " + mDeviceInfo.getName() + ", category: " + mDeviceInfo.getCategory() + ", devId: "
             + mDeviceInfo.getDevID() + ", epData: " + mDeviceInfo.getEpData() + ", isOnline: " + mDeviceInfo.getIsOnline() + ", roomId: "
             + mDeviceInfo.getRoomID() + ", type: " + mDeviceInfo.getType() + ", interval: " + mDeviceInfo.getInterval());
      }
   }

   /**
    * No views are bound and no initial data is drawn, so the screen is only the layout from
    * getContentLayoutRes.
    */
   @Override
   protected void initView(View v) {

   }

   @Override
   protected void initData() {

   }
}
