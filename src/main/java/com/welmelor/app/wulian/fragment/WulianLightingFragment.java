/*
 * Shows up to four on/off switches of one multi-endpoint device and toggles them one at a time.
 * initBundle parses the device JSON under "device_info". updataDevice decides how many rows to
 * show from the size of the endpoint map and paints each row from that endpoint's epData. Each
 * switch image sends a control for its endpoint through WulianDeviceTool while a progress bar
 * shows. A 305 DeviceEvent for this devID hides the bar, merges the reported endpoint into the map
 * and repaints every switch.
 */
package com.welmelor.app.wulian.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener, so one onClick serves all four switch images.
 */
public class WulianLightingFragment extends BaseFragment implements View.OnClickListener{
   private LinearLayout ll_switch1;
   private LinearLayout ll_switch2;
   private RelativeLayout rl_switch3;
   private RelativeLayout rl_switch4;
   private ImageView iv_switch1;
   private ImageView iv_switch2;
   private ImageView iv_switch3;
   private ImageView iv_switch4;
   private TextView tv_switch1;
   private TextView tv_switch2;
   private TextView tv_switch3;
   private TextView tv_switch4;
   /**
    * Holds the endpoint map that deviceEvent keeps merging into. updataDevice paints only from
    * this object.
    */
   private DeviceInfo mDeviceInfo;
   private String gwID;
   private String devID;
   private String deviceType;

   @Override
   protected int getContentLayoutRes() {
      return R.layout.fragment_device_lighting;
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

   @Override
   protected void initView(View v) {
      ll_switch1 = v.findViewById(R.id.ll_smart_swtich1);
      ll_switch2 = v.findViewById(R.id.ll_smart_swtich2);
      rl_switch3 = v.findViewById(R.id.rl_smart_switch3);
      rl_switch4 = v.findViewById(R.id.rl_smart_switch4);
      iv_switch1 = v.findViewById(R.id.iv_smart_switch1);
      iv_switch1.setOnClickListener(this);
      iv_switch2 = v.findViewById(R.id.iv_smart_switch2);
      iv_switch2.setOnClickListener(this);
      iv_switch3 = v.findViewById(R.id.iv_smart_switch3);
      iv_switch3.setOnClickListener(this);
      iv_switch4 = v.findViewById(R.id.iv_smart_switch4);
      iv_switch4.setOnClickListener(this);
      // Only tv_switch1 is looked up, and it is the only label updataDevice changes.
      tv_switch1 = v.findViewById(R.id.tv_smart_switch1);
   }

   @Override
   protected void initData() {
      updataDevice(mDeviceInfo);
   }

   @Override
   public void onClick(View view) {
      // Each image maps to a fixed endpoint key, "14" to "17" in order. These are the same keys
      // updataDevice reads from the endpoint map, so switch n controls the endpoint it displays.
      switch (view.getId()) {
         case R.id.iv_smart_switch1:
            controlLighting("14");
            break;
         case R.id.iv_smart_switch2:
            controlLighting("15");
            break;
         case R.id.iv_smart_switch3:
            controlLighting("16");
            break;
         case R.id.iv_smart_switch4:
            controlLighting("17");
            break;
      }
   }

   private void controlLighting(String ep) {
      // The bar stays up until a 305 event for this device arrives.
      showProgressBar();
      WulianDeviceTool.controlSwitch(gwID, devID, ep, deviceType);
   }

   private void updataDevice(DeviceInfo info) {
      // The map size selects the layout. A size of 1 shows only the first row and hides its label;
      // 2 and 3 show that many rows; any other size shows all four. Rows are only ever made
      // visible here, never hidden.
      Map<String, DeviceEPInfo> deviceEPInfoMap = info.getDeviceEPInfoMap();
      if (deviceEPInfoMap.size() == 1){
         ll_switch1.setVisibility(View.VISIBLE);
         tv_switch1.setVisibility(View.GONE);
         // With a single endpoint, the state comes from the device's current endpoint rather than
         // from a map key, so that endpoint's key need not be "14".
         iv_switch1.setImageResource(WulianDeviceTool.getSwitchStatus(mDeviceInfo.getDevEPInfo().getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
      } else if (deviceEPInfoMap.size() == 2){
         ll_switch1.setVisibility(View.VISIBLE);
         ll_switch2.setVisibility(View.VISIBLE);
         // From size 2 upward, the branches read consecutive keys starting at "14". For example,
         // size 3 reads "14", "15" and "16".
         iv_switch1.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("14").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch2.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("15").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
      } else if (deviceEPInfoMap.size() == 3){
         ll_switch1.setVisibility(View.VISIBLE);
         ll_switch2.setVisibility(View.VISIBLE);
         rl_switch3.setVisibility(View.VISIBLE);
         iv_switch1.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("14").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch2.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("15").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch3.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("16").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
      } else {
         // Every size other than 1, 2 or 3 lands here and reads all four keys, "14" to "17".
         ll_switch1.setVisibility(View.VISIBLE);
         ll_switch2.setVisibility(View.VISIBLE);
         rl_switch3.setVisibility(View.VISIBLE);
         rl_switch4.setVisibility(View.VISIBLE);
         iv_switch1.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("14").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch2.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("15").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch3.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("16").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
         iv_switch4.setImageResource(WulianDeviceTool.getSwitchStatus(deviceEPInfoMap.get("17").getEpData()) ? R.drawable
             .device_measure_switch_open : R.drawable.device_measure_switch_close);
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void deviceEvent(DeviceEvent event) {
      DeviceInfo deviceInfo = event.deviceInfo;
      Log.d(TAG, "deviceEvent: " + event.action);
      if (305 == event.action) {
         if (devID.equals(deviceInfo.getDevID())) {
            hideProgressBar();
            // Both updates are needed. setDevEPInfo feeds the single-endpoint branch and the log
            // dump. The put, keyed by the endpoint's ep, replaces the old map entry that the
            // multi-row branches read. A report for an endpoint already in the map leaves the size
            // unchanged, so the row count stays the same.
            mDeviceInfo.setDevEPInfo(deviceInfo.getDevEPInfo());
            mDeviceInfo.getDeviceEPInfoMap().put(deviceInfo.getDevEPInfo().getEp(), deviceInfo.getDevEPInfo());
            updataDevice(mDeviceInfo);
         }

         // This dump runs for every 305 event, not only this device's, and always prints this
         // fragment's own device.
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
