/*
 * Keeps a list of Wulian devices keyed by device ID and renders each as a row with a type-specific
 * icon. For some types the row also has a switch image that sends control commands through NetSDK
 * or WulianDeviceTool when tapped. addDeviceInfo and removeDeviceInfo maintain both the ID list
 * that fixes row order and the map holding each device's latest DeviceInfo. setDeviceInfo merges
 * endpoint updates into the stored entry. Each mutator calls notifyDataSetChanged, so getView
 * rebuilds icons and tap handlers from the newest endpoint data.
 */
package com.welmelor.app.wulian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.wulian.event.WulianConstants;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WulianDeviceAdapter extends BaseAdapter {
    private static final String TAG = "WulianDeviceAdapter";
    private Context context;
    /**
     * Latest DeviceInfo per device ID. It is public, so other code can read or change it directly.
     * Only IDs also present in mDevices become rows.
     */
    public Map<String /* deviceID */, DeviceInfo> mDeviceInfoMap = new HashMap<>();
    /**
     * Row order: IDs in the order they were first added, each at most once. getCount and getItem
     * both go through this list.
     */
    private final List<String> mDevices = new ArrayList<>();

    public WulianDeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Re-adding a known ID keeps its row position and only replaces the stored DeviceInfo, so
     * repeated reports for the same device never duplicate a row.
     */
    public void addDeviceInfo(String deviceID, DeviceInfo deviceInfo) {
        if (!mDevices.contains(deviceID)) {
            mDevices.add(deviceID);
        }
        mDeviceInfoMap.put(deviceID, deviceInfo);
        notifyDataSetChanged();
    }

    /**
     * Folds an endpoint update into the stored entry instead of replacing it, so data already
     * gathered for other endpoints is kept. If nothing is stored yet, the incoming object becomes
     * the entry and then receives its own endpoint.
     */
    public void setDeviceInfo(String deviceID, final DeviceInfo deviceInfo){
        DeviceInfo device = mDeviceInfoMap.get(deviceID);
        if (device == null){
            device = deviceInfo;
            mDeviceInfoMap.put(deviceID,deviceInfo);
        }
        DeviceEPInfo uinteDeviceEpInfo = deviceInfo.getDevEPInfo();
        // For types accepted by WulianDeviceTool.isMutiDeviceByType, each endpoint is stored under
        // its ep key. An update for one endpoint therefore leaves the others in place;
        // isMultDeviceOn and controlLightingSwitch read this map.
        if (WulianDeviceTool.isMutiDeviceByType(deviceInfo.getType())) {
            device.getDeviceEPInfoMap().put(uinteDeviceEpInfo.getEp(), uinteDeviceEpInfo);
        }
        // Whatever the type, the current endpoint is overwritten with the latest update, and
        // getView reads its fields.
        device.setDevEPInfo(uinteDeviceEpInfo);

        notifyDataSetChanged();
    }

    public void removeDeviceInfo(String deviceID) {
        mDeviceInfoMap.remove(deviceID);
        mDevices.remove(deviceID);
        notifyDataSetChanged();
    }

    /**
     * Clears and refreshes only when rows exist, so an already empty adapter triggers no redraw.
     */
    public void removeAllDeviceInfo() {
        if (getCount() != 0) {
            mDeviceInfoMap.clear();
            mDevices.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        // A position maps to an ID through mDevices, then to its DeviceInfo. This returns null if
        // the map holds nothing for that ID.
        return mDeviceInfoMap.get(mDevices.get(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceInfo deviceInfo = (DeviceInfo) getItem(position);
        CommonViewHolder holder = CommonViewHolder.createCVH(convertView, parent, R.layout.item_wulian_device);
        ImageView ivSmartSocket = holder.getIv(R.id.iv_smart_socket);
        ImageView ivControl = holder.getIv(R.id.iv_smart_switch);
        TextView tvSmartCategory = holder.getTv(R.id.tv_smart_category);
        TextView tvScene = holder.getTv(R.id.tv_smart_scene);
        TextView tvPeepHole = holder.getTv(R.id.tv_smart_switch);
        String cate = deviceInfo.getName();
        String type = deviceInfo.getType();

        // An empty or null name falls back to a label chosen from the device type.
        if (TextUtils.isEmpty(cate)) {
            cate = WulianConstants.getDeviceNameByType(context, deviceInfo.getType());
        }

        String epType = deviceInfo.getDevEPInfo().getEpType();
        String epData = deviceInfo.getDevEPInfo().getEpData();
        String epStatus = deviceInfo.getDevEPInfo().getEpStatus();
        String devDataText = WulianDeviceTool.getDevDataText(epType, epData, epStatus);
        String roomId = deviceInfo.getRoomID();

        tvSmartCategory.setText(cate);

        Log.d(TAG, "equipmentDataCallback: "
                + deviceInfo.getName() + ", "
                + deviceInfo.getCategory() + ", "
                + deviceInfo.getDevID() + ", "
                + deviceInfo.getEpData() + ", "
                + deviceInfo.getIsOnline() + ", "
                + deviceInfo.getRoomID() + ", "
                + deviceInfo.getType() + ", "
                + deviceInfo.getInterval() + "epData："
                + epData + ", epType: "
                + epType + ", epStatus: "
                + epStatus);


        // The row view may be recycled from another device, so its icon, tap handler, control
        // visibility and text visibility are reset first. The cases below then set only what their
        // type needs. A type with no case keeps a blank icon and a visible control that has no
        // handler.
        ivSmartSocket.setImageDrawable(null);
        ivControl.setOnClickListener(null);
        ivControl.setImageDrawable(null);
        ivControl.setVisibility(View.VISIBLE);
        tvPeepHole.setVisibility(View.GONE);

        // Switching on a String throws NullPointerException if getType returns null. Types "61"
        // and "62" share controlLightingSwitch, and "70" and "OW" share the text display.
        switch (type) {

            case "02":
                ivSmartSocket.setImageResource(R.drawable.device_pir_sensor_disarm);
                break;

            case "06":
                ivSmartSocket.setImageResource(R.drawable.device_water_normal_icon);
                break;
            case "16":
                ivSmartSocket.setImageResource(R.drawable.device_ai_online);
                controlMovingSocket(ivControl, deviceInfo,epData,epType,epStatus);
                break;

            case "22":
                ivSmartSocket.setImageResource(R.drawable.device_ir_control_normal);
                break;

            case "25":
                ivSmartSocket.setImageResource(R.drawable.device_mechanicalarm_small_open);
                controlMachineHand(ivControl,deviceInfo);
                break;

            case "31":
                ivSmartSocket.setImageResource(R.drawable.device_extender_normal);
                break;

            case "37":
                ivSmartSocket.setImageResource(R.drawable.device_bind_scene_normal_6);
                break;

            case "61":
                ivSmartSocket.setImageResource(R.drawable.device_ai4_02);
                controlLightingSwitch(ivControl,deviceInfo);
                Log.d(TAG, "一路getView: "+isMultDeviceOn(deviceInfo));
                break;

            case "62":
                ivSmartSocket.setImageResource(R.drawable.device_button_2_default);
                controlLightingSwitch(ivControl,deviceInfo);
                //get current state and set on icon and off icon.
                Log.d(TAG, "二路getView: "+isMultDeviceOn(deviceInfo));
                break;

            case "63":
                ivSmartSocket.setImageResource(R.drawable.device_button_3_default);
                break;

            case "64":
                ivSmartSocket.setImageResource(R.drawable.device_button_4_default);
                break;

            case "70":
                ivSmartSocket.setImageResource(R.drawable.device_door_lock_close);
                // Door lock rows swap the control image for a text field showing the state text
                // that WulianConstants.getPwdDoorState returns for the endpoint data.
                ivControl.setVisibility(View.GONE);
                tvPeepHole.setVisibility(View.VISIBLE);
                tvPeepHole.setText(WulianConstants.getPwdDoorState(context,epData));
                break;

            case "OW":
                ivSmartSocket.setImageResource(R.drawable.device_door_lock_close);
                ivControl.setVisibility(View.GONE);
                tvPeepHole.setVisibility(View.VISIBLE);
                tvPeepHole.setText(WulianConstants.getPwdDoorState(context,epData));
                break;

            default:
                break;
        }
        return holder.convertView;
    }

    private void controlMachineHand(ImageView ivControl, final DeviceInfo deviceInfo) {
        final  String epData = deviceInfo.getDevEPInfo().getEpData();

        boolean machineHandStatus = WulianDeviceTool.getMachineHandStatus(context,epData);
        if (machineHandStatus){
            ivControl.setImageResource(R.drawable.ic_smart_switch_on);
        }else{
            ivControl.setImageResource(R.drawable.ic_smart_switch_off);
        }
       ivControl.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The handler works from the epData captured when the row was bound and requests
               // the opposite of that state. The row shows a new state only after it is rebound
               // with updated data.
               boolean status =  !WulianDeviceTool.getMachineHandStatus(context, epData);
               String gwId = deviceInfo.getGwID();
               String devID = deviceInfo.getDevID();
               WulianDeviceTool.controlMachineHand(gwId,devID,status);
           }
       });
    }

    private void controlMovingSocket(ImageView ivControl, final DeviceInfo deviceInfo, String epData,String epType,String epStatus) {
        // The icon state comes from getDeviceStatus with false as its last argument. A tap hands
        // the whole DeviceInfo to WulianDeviceTool.controlDevice.
        boolean status = WulianDeviceTool.getDeviceStatus(epData, epType, epStatus,false);
        if (status){
            ivControl.setImageResource(R.drawable.ic_smart_switch_on);
        }else {
            ivControl.setImageResource(R.drawable.ic_smart_switch_off);
        }

        ivControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WulianDeviceTool.controlDevice(deviceInfo);
            }
        });
    }

    /**
     * Returns true as soon as any endpoint reports on, so a two-way switch with one channel on
     * counts as on. A null or empty map gives false.
     */
    private boolean isMultDeviceOn(DeviceInfo deviceInfo) {

        Map<String, DeviceEPInfo> deviceEPInfoMap = deviceInfo.getDeviceEPInfoMap();
        if (deviceEPInfoMap == null || deviceEPInfoMap.size() <=0) {
            return false;
        }
        for (Map.Entry<String, DeviceEPInfo> deviceEPInfoEntry : deviceEPInfoMap.entrySet()){
            DeviceEPInfo devEPInfo = deviceEPInfoEntry.getValue();
            String epData = devEPInfo.getEpData();
            String epType = devEPInfo.getEpType();
            String epStatus = devEPInfo.getEpStatus();
            boolean isOn = WulianDeviceTool.getDeviceStatus(epData, epType, epStatus,false);
            if (isOn){
                return true;
            }

        }
        return false;
    }

    private void controlLightingSwitch(ImageView ivControl, final DeviceInfo deviceInfo) {
        final String opeCode  = "14";

        if (isMultDeviceOn(deviceInfo)){
            ivControl.setImageResource(R.drawable.ic_smart_switch_on);
        }else {
            ivControl.setImageResource(R.drawable.ic_smart_switch_off);
        }

        final Map<String , DeviceEPInfo> deviceEPInfoMap = deviceInfo.getDeviceEPInfoMap();
        final  DeviceEPInfo devEPInfo = deviceInfo.getDevEPInfo();
        // With no stored endpoints no listener is attached, so the handler cleared in getView
        // stays null and taps do nothing.
        if (deviceEPInfoMap != null && deviceEPInfoMap.size() > 0) {
            ivControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The endpoint count is checked at tap time. One endpoint sends opeCode with
                    // data "3", two endpoints send "0" with "00" or "11", and any other count
                    // sends nothing.
                    if (deviceEPInfoMap.size() == 1) {
                        NetSDK.sendControlDevMsg(deviceInfo.getGwID(), deviceInfo.getDevID(), opeCode, devEPInfo.getEpType(), "3");
                    } else if (deviceEPInfoMap.size() == 2) {
                        // With two endpoints, data "00" goes out if any channel is on, otherwise
                        // "11". Both use the endpoint type of the devEPInfo captured at bind time.
                        if (isMultDeviceOn(deviceInfo)) {
                            NetSDK.sendControlDevMsg(deviceInfo.getGwID(), deviceInfo.getDevID(), "0", devEPInfo.getEpType(), "00");
                        } else {
                            NetSDK.sendControlDevMsg(deviceInfo.getGwID(), deviceInfo.getDevID(), "0", devEPInfo.getEpType(), "11");
                        }
                    }
                }
            });
        }
    }


}
