/*
 * Shows one door lock's state and sends unlock passwords to it. The device arrives as JSON under
 * the bundle key "device_info". initData reads its ids and type, then draws the lock through
 * updataDevice without any toast. Tapping tv_door turns the typed password into a prefixed string
 * and sends it through WulianDeviceTool while a progress bar shows. EventBus delivers DeviceEvent
 * on the main thread; a 305 event for this devID hides the bar, stores the new endpoint data in
 * mDeviceInfo and redraws with a state toast.
 */
package com.welmelor.app.wulian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.event.WulianConstants;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WulianDoorFragment extends BaseFragment{
   private ImageView iv_door;
   private RelativeLayout rl_door;
   private EditText et_door;
   private TextView tv_door;

   private DeviceInfo mDeviceInfo;
   private String gwID;
   private String devID;
   private String deviceType;
   /**
    * True only when the device type is "OW". It picks both the password encoding in controlPwdDoor
    * and which epData values updataDevice recognises.
    */
   private boolean isSmartDoor;

   @Override
   protected int getContentLayoutRes() {
      return R.layout.fragment_device_door;
   }

   @Override
   protected void initBundle(Bundle bundle) {
      if (bundle != null) {
         mDeviceInfo = JsonConvert.fromJson(bundle.getString("device_info"), DeviceInfo.class);
      }
   }

   @Override
   protected boolean useEventBus() {
      return true;
   }

   @Override
   protected void initView(View v) {
      iv_door = v.findViewById(R.id.iv_pwd_door);
      rl_door = v.findViewById(R.id.rl_pwd_door);
      et_door = v.findViewById(R.id.et_pwd_door);
      tv_door = v.findViewById(R.id.tv_pwd_door);
      tv_door.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            controlPwdDoor();
         }
      });
   }

   @Override
   protected void initData() {
      // Needs mDeviceInfo to be set already by initBundle; without a bundle it stays null.
      gwID = mDeviceInfo.getGwID();
      devID = mDeviceInfo.getDevID();
      deviceType = mDeviceInfo.getType();
      if ("OW".equals(deviceType)) {
         isSmartDoor = true;
      } else {
         isSmartDoor = false;
      }
      // Passing true marks the first draw, so no state toast appears when the screen opens.
      updataDevice(true, mDeviceInfo.getDevEPInfo());
   }

   /**
    * smartDoor 发送开锁的指令
    * localDoor 输入密码控制开锁
    */

   private void controlPwdDoor(){
      if (et_door != null) {
         // Trimmed first, so surrounding spaces neither count toward the length prefix nor get
         // sent.
         String pwd = et_door.getText().toString().trim();
         if (!TextUtils.isEmpty(pwd)) {
            if (isSmartDoor) {
               // These bounds keep the length to one digit, so the prefix is always two
               // characters: "1234567" becomes "571234567".
               if (pwd.length()>= 6 && pwd.length()<= 9) {
                  String smartPwd = "5" + pwd.length() + pwd;
                  controlSmartDoor(smartPwd);
               } else {
                  showToast(R.string.new_mi_ma_cuo_wu);
               }
            } else {
               // Any non-empty length is accepted here. "1234" becomes "941234", while a
               // 12-character password gives a two-digit length, so the string is "912" followed
               // by the password.
               String localDoor = "9" + pwd.length() + pwd;
               controlPwdDoor(localDoor);
            }
         } else {
            showToast(R.string.pwd_is_not_null);
         }
      }
   }

   private void controlSmartDoor(String pwd){
      showProgressBar();
      WulianDeviceTool.controlSmartDoor(gwID, devID, pwd);
   }
   private void controlPwdDoor(String pwd) {
      showProgressBar();
      WulianDeviceTool.controlPwdDoor(gwID, devID, pwd);
   }

   /**
    * A false isReqResult means the call comes from a device event, so a text state is toasted
    * before the picture changes. The picture branch below runs on every call.
    */
   private void updataDevice(boolean isReqResult, DeviceEPInfo info) {
      String devEpData = info.getEpData();
      if (!isReqResult) {
         if (isSmartDoor) {
            String doorState = WulianConstants.getSmartDoorState(mContext, devEpData);
            // The smart-door lookup may return empty, and then nothing is toasted.
            if (!TextUtils.isEmpty(doorState)) {
               showToast(doorState);
            }
         } else {
            String doorState = WulianConstants.getPwdDoorState(mContext, devEpData);
            showToast(doorState);
         }
      }
      if (isSmartDoor) {
         // An exact "0102" shows the locked image with the password row. Any epData starting with
         // "0807" hides the row and shows the open image. Everything else, including empty or
         // null, falls to the not-open image.
         if ("0102".equals(devEpData)) {
            rl_door.setVisibility(View.VISIBLE);
            iv_door.setImageResource(R.drawable.device_lock_locked_img);
         } else if (!TextUtils.isEmpty(devEpData) && devEpData.startsWith("0807")) {
            rl_door.setVisibility(View.GONE);
            iv_door.setImageResource(R.drawable.device_door_lock_open_big);
         } else {
            rl_door.setVisibility(View.VISIBLE);
            iv_door.setImageResource(R.drawable.device_door_lock_notopen);
         }
      } else {
         if ("2".equals(devEpData)) {
            rl_door.setVisibility(View.VISIBLE);
            iv_door.setImageResource(R.drawable.device_lock_locked_img);
         } else if ("1".equals(devEpData)) {
            rl_door.setVisibility(View.GONE);
            iv_door.setImageResource(R.drawable.device_door_lock_open_big);
         } else if ("144".equals(devEpData)) {
            // For "144" the views are left as they were, and a "11" command is sent to the lock
            // instead.
            WulianDeviceTool.controlPwdDoor(gwID, devID, "11");
         } else {
            rl_door.setVisibility(View.VISIBLE);
            iv_door.setImageResource(R.drawable.device_door_lock_notopen);
         }
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void deviceEvent(DeviceEvent event) {
      DeviceInfo deviceInfo = event.deviceInfo;
      Log.d(TAG, "deviceEvent: " + event.action);
      // Other actions are only logged. Within 305, only an event for this fragment's devID changes
      // state. The debug dump below runs for every 305 event and always prints this fragment's own
      // device.
      if (305 == event.action) {
         if (devID.equals(deviceInfo.getDevID())) {
            hideProgressBar();
            mDeviceInfo.setDevEPInfo(deviceInfo.getDevEPInfo());
            updataDevice(false, mDeviceInfo.getDevEPInfo());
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
