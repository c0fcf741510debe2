/*
 * Receives gateway SDK callbacks through MessageCallback and turns a few of them into DeviceEvent
 * posts on the default EventBus. Gateway connect results update the static currentGatewayInfo and
 * the isConnectGw flag, then post a status code from 302 to 312. Device up, device data and
 * set-device replies post a DeviceInfo, and device down posts only the device ID. Scene, room and
 * gateway data callbacks are only logged, and most of the remaining interface methods have empty
 * bodies. Output goes both to Android Log and to standard output through the private log helper.
 */
package com.welmelor.app.wulian.callback;

import android.util.Log;

import cc.wulian.ihome.wan.MessageCallback;
import cc.wulian.ihome.wan.entity.AutoProgramTaskInfo;
import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceIRInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;
import cc.wulian.ihome.wan.entity.GatewayInfo;
import cc.wulian.ihome.wan.entity.MonitorInfo;
import cc.wulian.ihome.wan.entity.RoomInfo;
import cc.wulian.ihome.wan.entity.RulesGroupInfo;
import cc.wulian.ihome.wan.entity.SceneInfo;
import cc.wulian.ihome.wan.entity.TaskInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Each instance keeps its own connection flags, but currentGatewayInfo is static, so every
 * instance sees the same gateway.
 */
public class CallBackDevice implements MessageCallback {

    private static final String TAG = "CallBackDevice";

    /**
     * Set only when a connect result is 0 and never cleared in this class, so after a later failed
     * connect it still holds the previous gateway.
     */
    public static GatewayInfo currentGatewayInfo;

    public boolean isConnect = false;
    /**
     * Becomes true on result 0 and false on -1 or any code with no branch of its own; results 2, 3
     * and 4 leave it unchanged.
     */
    public boolean isConnectGw = false;

    /**
     * 网关连接返回
     *
     */
    @Override
    public void ConnectGateway(int result, String gwID, GatewayInfo gatewayInfo) {
        // Runs before the branching, so every result gets a text log line, including codes that
        // have no branch below.
        checkGatewayResult(result);
        Log.d(TAG , "ConnectGateway: result:"+result);
        // On success gatewayInfo is dereferenced by toString, so the SDK must pass a non-null
        // GatewayInfo with result 0.
        if (result == 0) {
            log("ConnectGateway", "result", result, "gwID",
                    gwID, "GatewayInfo", gatewayInfo.toString());
            Log.d(TAG , "ConnectGateway: result:"+result+", gwID:"+gwID+", GatewayInfo:"+gatewayInfo.toString());

            log("NetSDK.sendRefreshDevListMsg");
            // State is updated before the post, so a subscriber that handles 302 on the posting
            // thread already reads the new gateway and flag.
            currentGatewayInfo = gatewayInfo;
            isConnectGw = true;
            EventBus.getDefault().post(new DeviceEvent(302));//登录网关成功

        } else if (2 == result) {
            Log.d(TAG , "ConnectGateway: RESULT_EXCEPTION");
            EventBus.getDefault().post(new DeviceEvent(306));//登录网关异常
        } else if (3 == result) {
            Log.d(TAG , "ConnectGateway: RESULT_CONNECTING");

        } else if (4 == result) {
            Log.d(TAG , "ConnectGateway: RESULT_DISCONNECT");

        } else if (-1 == result) {
            Log.d(TAG , "ConnectGateway: isConnectGw = false: "+result);
            EventBus.getDefault().post(new DeviceEvent(312));//登录网关失败
            isConnectGw = false;
        } else {
            Log.d(TAG , "ConnectGateway: isConnectGw = false: "+result);
            EventBus.getDefault().post(new DeviceEvent(311));//登录网关未知状态
            isConnectGw = false;
        }


    }

    /**
     * Maps a connect code to a readable label for the stdout log. Unlisted codes such as 4 leave
     * the label null, and log then prints "CallBackDevice : null".
     */
    private void checkGatewayResult(int result) {
        String reslut = null;
        switch (result) {
            case 0:
                reslut = "success";
                break;
            case -1:
                reslut = "failed";
                break;
            case 2:
                reslut = "connect exception";
                break;
            case 3:
                reslut = "connecting...";
                break;
            case 13:
                reslut = "wrong gateway password";
                break;
            case 11:
                reslut = "gateway offline";
                break;
            case 12:
                reslut = "wrong gateway id";
                break;
            case 14:
                reslut = "gateway in other server";
                break;
            case 15:
                reslut = "server connection has full";
                break;
            default:
                break;
        }
        // The String-typed null is wrapped into a one-element varargs array, so log prints " :
        // null" rather than throwing.
        log(reslut);
    }

    /**
     * 网关数据推送
     *
     * @param gwID 网关ID
     */
    @Override
    public void GatewayData(int result, String gwID) {
        // Only logged; nothing is posted or stored for gateway data pushes.
        log("GatewayData", "result", result, "gwID", gwID);
        Log.d(TAG , "GatewayData: result:"+result+", gwID:"+gwID);
    }

    /**
     * 设备上线
     */
    @Override
    public void DeviceUp(DeviceInfo di, Set<DeviceEPInfo> epInfos, boolean isFirst) {
        // di is dereferenced immediately, so a null DeviceInfo throws here before any event is
        // posted.
        Log.d(TAG , "DeviceUp: DeviceInfo gwID:"+di.getGwID()
                +", devID:"+di.getDevID()
                +", type:"+di.getType()
                +", category:"+di.getCategory()
                +", name:"+di.getName()
                +", roomID:"+di.getRoomID()
                +", idOnline:"+di.getIsOnline()
                +", epData:"+di.getEpData()
                +", interval:"+di.getInterval()
                +", isFirst:"+isFirst);

        // This logs the endpoint map as it arrived, before the endpoints from epInfos are merged
        // into it below.
        Map<String, DeviceEPInfo> map = di.getDeviceEPInfoMap();
        for(Map.Entry<String, DeviceEPInfo> entry: map.entrySet()) {
            String key = entry.getKey();
            DeviceEPInfo epInfo = entry.getValue();
            Log.d(TAG , "DeviceUp: DeviceEPInfoMap key:"+key
                    +", ep:"+epInfo.getEp()
                    +"epType:"+epInfo.getEpType()
                    +"epName:"+epInfo.getEpName()
                    +"epData:"+epInfo.getEpData()
                    +"epStatus:"+epInfo.getEpStatus()
                    +"epMsg:"+epInfo.getEpMsg()
                    +"time:"+epInfo.getTime()
                    +"interval:"+epInfo.getInterval()
                    );
        }
        // Null entries are skipped only in this logging loop; the steps below do not filter them.
        for( DeviceEPInfo epInfo:epInfos) {
            if(epInfo!=null) {
                Log.d(TAG, "DeviceUp: DeviceEPInfo "
                        + ", ep:" + epInfo.getEp()
                        + ", epType:" + epInfo.getEpType()
                        + ", epName:" + epInfo.getEpName()
                        + ", epData:" + epInfo.getEpData()
                        + ", epStatus:" + epInfo.getEpStatus()
                        + ", epMsg:" + epInfo.getEpMsg()
                        + ", time:" + epInfo.getTime()
                        + ", interval:" + epInfo.getInterval()
                );
            }
        }

        // The set's iteration order decides which endpoint becomes the device's single EP info. An
        // empty set throws ArrayIndexOutOfBoundsException at this line.
        DeviceEPInfo deviceEPInfo = (DeviceEPInfo)(epInfos.toArray())[0];
        di.setDevEPInfo(deviceEPInfo);

        // For types where WulianDeviceTool.isMutiDeviceByType returns true, every endpoint is put
        // into the map from getDeviceEPInfoMap keyed by its ep. An entry with the same key is
        // replaced, so the last endpoint iterated with a given ep wins.
        if (WulianDeviceTool.isMutiDeviceByType(di.getType())){
            if(epInfos != null && epInfos.size() > 0){
                Map<String, DeviceEPInfo> epInfoMap = di.getDeviceEPInfoMap();
                for (DeviceEPInfo info : epInfos){
                    epInfoMap.put(info.getEp(), info);
                }
            }
        }

        // Event 303 carries the whole DeviceInfo, including the endpoint chosen above.
        EventBus.getDefault().post(new DeviceEvent(303, di));//设备上线

    }

    /**
     * 设备下线
     */
    @Override
    public void DeviceDown(String gwID, String devID, String type) {
        Log.d(TAG , "DeviceDown: gwID:"+gwID+", devID:"+devID);
        log("DeviceDown", "gwID", gwID, "devID", devID);
        // Only devID is posted with 304; gwID and type are dropped, so subscribers cannot tell
        // which gateway the device belonged to.
        EventBus.getDefault().post(new DeviceEvent(304, devID));//设备下线
    }

    /**
     * 设备数据
     *
     */
    @Override
    public void DeviceData(String gwID, String devID, String type, DeviceEPInfo di) {
        // di.toString() requires a non-null endpoint; a null one throws before anything is posted.
        log("DeviceData", "gwID", gwID, "devID", devID, "devType", type, "DeviceEPInfo", di.toString());
        Log.d(TAG , "DeviceData: gwID:"+gwID
                +", devID:"+devID
                +", devType:"+type
                + ", ep:" + di.getEp()
                + ", epType:" + di.getEpType()
                + ", epName:" + di.getEpName()
                + ", epData:" + di.getEpData()
                + ", epStatus:" + di.getEpStatus()
                + ", epMsg:" + di.getEpMsg()
                + ", time:" + di.getTime()
                + ", interval:" + di.getInterval());
        // The DeviceInfo is built fresh with only gwID, devID, type and this one endpoint. Fields
        // such as name and roomID stay at their defaults, so a subscriber that replaces a stored
        // device with it would lose them.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setGwID(gwID);
        deviceInfo.setDevID(devID);
        deviceInfo.setType(type);
        deviceInfo.setDevEPInfo(di);

        EventBus.getDefault().post(new DeviceEvent(305, deviceInfo));// 更新设备数据

    }

    /**
     * Ignored: neither logged nor posted.
     */
    @Override
    public void DeviceHardData(String gwID, String devID, String type, String msgID) {

    }

    @Override
    public void GetRoomInfo(String gwID, Set<RoomInfo> roomInfos) {
        // Rooms are only logged, so room lists reach no subscriber through this class.
        for (RoomInfo info : roomInfos) {
            Log.d(TAG , "GetRoomInfo: "
                    +", gwID:"+info.getGwID()
                    +", roomID:"+info.getRoomID()
                    +", name:"+info.getName()
                    +", icom:"+info.getIcon()
                    +", count:"+info.getCount()
                    );
        }

    }

    /**
     * 请求或查询两态设备多功能配置联动接口
     *
     */
    @Override
    public void reqeustOrSetTwoStateConfigration(String mode, String gwID, String devID,
                                                 String state, JSONArray info) {

    }

    /**
     * 设置定时场景联动设备此次后，回调函数
     *
     */
    @Override
    public void SetTimerSceneInfo(String mode, String gwID, String sceneID, String infoID,
                                  String ret, JSONArray info) {

    }

    /**
     * 请求或修改计组或空调定时联动接口
     */
    @Override
    public void GetTimerSceneInfo(String gwID, JSONArray sceneInfos) {

    }

    /**
     * 网关触发定时场景后上报
     *
     */
    @Override
    public void ReportTimerSceneInfo(String gwID, JSONArray sceneInfo) {

    }

    /**
     * 请求获得或设置解绑定设备与门锁接口
     */
    @Override
    public void GetBindDevInfo(String mode, String gwID, JSONArray bindInfos) {

    }

    /**
     * 请求获得或设置解绑定设备与门锁接口
     */
    @Override
    public void SetBindDevInfo(String mode, String gwID, String ret, JSONArray bindInfos) {

    }

    /**
     * Bind-scene results are ignored, as are the other empty callbacks below.
     */
    @Override
    public void GetBindSceneInfo(String mode, String gwID, JSONArray bindInfos) {

    }

    @Override
    public void SetBindSceneInfo(String mode, String gwID, String ret, JSONArray bindInfos) {

    }

    @Override
    public void QueryDevRelaInfo(String devID, String gwID, String configInfos) {

    }

    @Override
    public void GetDevAlarmNum(String devID, String gwID, String configInfos, String eps) {

    }

    @Override
    public void GetCombindDevInfo(String gwID, JSONArray infos) {

    }

    /**
     * 返回组合逻辑的创建、修改、删除结果
     *
     */
    @Override
    public void SetCombindDevInfo(String gwID, String mode, String devID, String state, String changeType,String ret,String index) {

    }

    @Override
    public void GetMigrationTaskMsg(String mode, String devID, String gwID) {

    }

    /**
     * 多功能配置
     *
     */
    @Override
    public void commondDeviceConfiguration(String type, String gwID, String devID, long systemTime, String result, String funState) {

    }

    @Override
    public void PermitDevJoin(String gwID, String time, String errMsg) {
        // In this line the time value is printed after the "devID" label and errMsg after the
        // "data" label.
        Log.d(TAG, "PermitDevJoin: gwID: "+gwID+", devID: "+time+", data: "+errMsg);

    }

    /**
     * 查询报警记录信息
     */
    @Override
    public void GetDevRecordInfo(String gwID, String type, String devID, JSONArray infos) {

    }

    @Override
    public void SetRoomInfo(String gwID, RoomInfo roomInfo) {

    }

    /**
     * 设置返回
     *
     */
    @Override
    public void SetDeviceInfo(String gwID, DeviceInfo deviceInfo, DeviceEPInfo deviceEPInfo) {

        // The endpoint is attached before logging and posting, so the posted DeviceInfo carries
        // it.
        deviceInfo.setDevEPInfo(deviceEPInfo);
        Log.d(TAG , "SetDeviceInfo: mode:"+gwID
                +", name:"+deviceInfo.getName()
                +", type:"+deviceInfo.getType()
                +", gwID:"+deviceInfo.getGwID()
                + ", ep:" + deviceEPInfo.getEp()
                + "epType:" + deviceEPInfo.getEpType()
                + "epName:" + deviceEPInfo.getEpName()
                + "epData:" + deviceEPInfo.getEpData()
                + "epStatus:" + deviceEPInfo.getEpStatus()
                + "epMsg:" + deviceEPInfo.getEpMsg()
                + "time:" + deviceEPInfo.getTime()
                + "interval:" + deviceEPInfo.getInterval()
                );
        // The first parameter, named gwID and logged as "mode", selects the event. "3" posts 309,
        // and any other value, including null, posts 308.
        if("3".equals(gwID)){
            EventBus.getDefault().post(new DeviceEvent(309, deviceInfo));//设置设备更新
        } else {
            EventBus.getDefault().post(new DeviceEvent(308, deviceInfo));//设置设备新增
        }


    }

    /**
     * 设置场景返回
     *
     */
    @Override
    public void SetSceneInfo(String   mode, SceneInfo scene) {
        // Logged under the "GetSceneInfo" label, so in logcat set-scene replies look like
        // get-scene replies; nothing is posted.
        Log.d(TAG , "GetSceneInfo: mode:"+mode
                +", gwID:"+scene.getGwID()
                +", sceneID:"+scene.getSceneID()
                +", name:"+scene.getName()
                +", icon:"+scene.getIcon()
                +", groupID:"+scene.getGroupID()
                +", groupName:"+scene.getGroupName()
                +", status:"+scene.getStatus()
                );
    }

    /**
     * 获取场景
     */
    @Override
    public void GetSceneInfo(String gwID, Set<SceneInfo> scenes) {
        // Each scene is logged and nothing is kept, so scene data reaches no subscriber.
        for (SceneInfo info : scenes) {
            Log.d(TAG , "GetSceneInfo: "
                    +", gwID:"+info.getGwID()
                    +", sceneID:"+info.getSceneID()
                    +", name:"+info.getName()
                    +", icon:"+info.getIcon()
                    +", groupID:"+info.getGroupID()
                    +", groupName:"+info.getGroupName()
                    +", status:"+info.getStatus()
                    );
        }
    }

    /**
     * 监控信息
     */
    @Override
    public void GetMonitorInfo(String s, Set<MonitorInfo> set) {

    }

    /**
     * Monitor updates are ignored.
     */
    @Override
    public void SetMonitorInfo(MonitorInfo monitorInfo){

    }

    @Override
    public void GetTaskInfo(String gwID, String s, String s1, Set<TaskInfo> set) {

    }

    @Override
    public void SetTaskInfo(String gwID, String s, String s1, String s2, String s3, String s4, String s5, Set<TaskInfo> set) {

    }

    /**
     * Offline-device results are ignored, as is readOfflineDevices below.
     */
    @Override
    public void offlineDevicesBack(DeviceInfo DeviceInfo, Set<DeviceEPInfo> deviceEPInfos) {

    }

    /**
     * 推送用户与用户之间的对讲数据
     */
    @Override
    public void PushUserChatMsg(String s, String s1, String s2, String s3, String s4, String s5, String s6) {

    }

    @Override
    public void PushUserChatSome(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7) {

    }

    @Override
    public void readOfflineDevices(String s, String s1) {

    }

    /**
     * 设备异常
     *
     */
    @Override
    public void HandleException(Exception e) {
        // Cause and message are concatenated as strings. With no cause and the message "timeout",
        // this prints "nulltimeout". A null e throws here.
        log("HandleException", "Exception", e.getCause()+e.getMessage());
    }

    /**
     * 获取单个设备下面的定时任务的信息
     */
    @Override
    public void GetAutoProgramTaskInfo(String s, List<AutoProgramTaskInfo> list) {

    }

    /**
     * 创建 删除定时任务，
     */
    @Override
    public void SetAutoProgramTaskInfo(String s, String s1, AutoProgramTaskInfo autoProgramTaskInfo) {

    }

    /**
     * 获取智家规则列表
     *
     */
    @Override
    public void getAutoProgramRulesEffectStatus(String mode, String gwID, List<RulesGroupInfo> list) {

    }

    /**
     * 设备转发对讲请求
     *
     */
    @Override
    public void PushUserChatAll(String action, String userID, String msg, String remoteDevID, String type,
                                String remoteSdp, String pushSdp) {

    }

    /**
     * 返回门锁账号设置
     *
     */
    @Override
    public void NewDoorLockAccountSetting(String status, String s1, String s2, JSONObject info) {

    }

    /**
     * RSSI, cloud config and mini-gateway Wi-Fi callbacks are all ignored.
     */
    @Override
    public void QueryDevRssiInfo(String s, String s1, String s2, String s3) {

    }

    @Override
    public void cloudConfigMsg(String s, String s1, String s2, JSONObject info) {

    }

    @Override
    public void MiniGatewayWifiSetting(String type, String s1, String s2, String s3, String s4) {

    }

    /**
     * 获得或设置红外配置信息
     *
     */
    @Override
    public void GetDeviceIRInfo(String type, String gwID, String deviceID, String time, Set<DeviceIRInfo> info) {

    }

    /**
     * 获得或设置红外配置信息
     *
     */
    @Override
    public void SetDeviceIRInfo(String type, String gwID, String deviceID, String operType, String time,
                                Set<DeviceIRInfo> info) {

    }

    /**
     * 查询或设置群组设备信息
     */
    @Override
    public void sendControlGroupDevices(String ret, String groupId, String plugList, String curState) {

    }

    /**
     * 设置无线中继自动寻路配置信息
     *
     */
    @Override
    public void GetRouterConfigMsg(String gwID, String timerType, String channel, JSONObject info) {

    }


    /**
     * 同步终端设备的时区设置
     *
     */
    @Override
    public void getTimezonConfigMsg(String mode, String gwID, JSONObject info) {

    }

    /**
     * Ignored, like setGatewayInfo below.
     */
    @Override
    public void getDreamFlowerConfigMsg(String mode, String gwID, String devID, JSONObject info) {

    }

    @Override
    public void setGatewayInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7,
                               String s8, String s9) {

    }

    /**
     * Prints TAG, then " : " and each argument in order, on one line of standard output. For
     * example, log("GatewayData", "result", 0) prints "CallBackDevice : GatewayData : result : 0",
     * and with no arguments only the tag is printed.
     */
    private void log(Object... args) {
        System.out.print(TAG);

        for (Object o : args) {
            // String concatenation turns null arguments into "null" instead of throwing.
            System.out.print(" : " + o);
        }

        System.out.println();
    }
}
