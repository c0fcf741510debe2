/*
 * Shows a single picture for one device and toggles it on tap, with behaviour for the device types
 * "16" and "25" only. initBundle parses the device JSON under "device_info" and copies its ids and
 * type. initData wires the tap and draws the first state. A tap shows a progress bar and sends a
 * command; a matching 305 DeviceEvent hides the bar, stores the new endpoint data and redraws.
 */
package com.welmelor.app.wulian.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WulianImageFragment extends BaseFragment {
   private ImageView iv_device;

   private DeviceInfo mDeviceInfo;
   private String gwID;
   private String devID;
   /**
    * Set once in initBundle. Both controlDevice and updataDevice branch only on this value.
    */
   private String deviceType;

   @Override
   protected int getContentLayoutRes() {
      return R.layout.fragment_device_image;
   }

   @Override
   protected boolean useEventBus() {
      return true;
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
   protected void initView(View v) {
      iv_device = v.findViewById(R.id.iv_smart_device);

   }

   @Override
   protected void initData() {
      iv_device.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            controlDevice();
         }
      });
      // Draws from the bundle's endpoint data, so initBundle must have run with a non-null bundle.
      updataDevice(mDeviceInfo.getDevEPInfo());
   }

   private void controlDevice() {
      // Shown on every tap. Only the next 305 event for this devID hides it.
      showProgressBar();
      if ("16".equals(deviceType)) {//智能插座
         controlSwitch();
      } else if ("25".equals(deviceType)) {//机械手
         controlMechineArm();
      }
   }

   private void controlSwitch(){
      WulianDeviceTool.controlSwitch(gwID, devID, mDeviceInfo.getType());
   }

   private void controlMechineArm(){
      // Decides from the last stored epData: "02" sends "3" and "03" sends "2", so each tap
      // requests the opposite settled state. Any other value sends nothing and turns taps off.
      if ("02".equals(mDeviceInfo.getDevEPInfo().getEpData())){//当前收回状态，则放下
         NetSDK.sendControlDevMsg(gwID, devID, "14", "25", "3");
      } else if ("03".equals(mDeviceInfo.getDevEPInfo().getEpData())){//当前放下状态， 则收回
         NetSDK.sendControlDevMsg(gwID, devID, "14", "25", "2");
      } else {
         iv_device.setClickable(false);
      }
   }

   /**
    * For type "25", taps are turned back on only in the settled states "02" and "03". Every other
    * value keeps the image unclickable and toasts a reason.
    */
   private void updataDevice(DeviceEPInfo info) {
      String devEpData = info.getEpData();
      if ("16".equals(deviceType)) {//智能插座
         // getSwitchStatus reduces the epData to on or off, which picks the open or the closed
         // image.
         iv_device.setImageResource(WulianDeviceTool.getSwitchStatus(devEpData) ? R.drawable.device_dock_open_big : R.drawable.device_dock_close_big);
      } else if ("25".equals(deviceType)) {
         if ("02".equals(devEpData)) {//已收回
            iv_device.setImageResource(R.drawable.device_mechanicalarm_big_open);
            iv_device.setClickable(true);
         } else if ("03".equals(devEpData)) {//已放下
            iv_device.setImageResource(R.drawable.device_mechanicalarm_big_close);
            iv_device.setClickable(true);
         } else {
            iv_device.setClickable(false);
            if ("04".equals(devEpData)) {//无法收回
               showToast(R.string.toast_machine_not_reach_open);
               iv_device.setImageResource(R.drawable.device_mechanicalarm_big_nopen);
            } else if ("05".equals(devEpData)) {//无法放下
               showToast(R.string.toast_machine_not_reach_close);
               iv_device.setImageResource(R.drawable.device_mechanicalarm_big_nclose);
            } else {//停在中间
               showToast(R.string.toast_machine_stop);
               iv_device.setImageResource(R.drawable.device_mechanicalarm_big_nclose);
            }
         }
      }

   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void deviceEvent(DeviceEvent event) {
      DeviceInfo deviceInfo = event.deviceInfo;
      Log.d(TAG, "deviceEvent: " + event.action);
      if (305 == event.action) {
         // Only an event for this devID updates the stored data and the picture. The log dump
         // after it runs for every 305 event and always prints this fragment's own device.
         if (devID.equals(deviceInfo.getDevID())) {
            hideProgressBar();
            mDeviceInfo.setDevEPInfo(deviceInfo.getDevEPInfo());
            updataDevice(mDeviceInfo.getDevEPInfo());
         }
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
}
