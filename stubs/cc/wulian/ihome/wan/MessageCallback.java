// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.MessageCallback): what a gateway reports to the
// app. The stand-in gateway (NetSDK) calls ConnectGateway, DeviceUp, DeviceDown, DeviceData and
// HandleException; the others are there because the app's callback implements them.
package cc.wulian.ihome.wan;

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

import java.util.List;
import java.util.Set;

public interface MessageCallback {

    /** result 0 connected (gatewayInfo set), 12 no such gateway id, 13 wrong password */
    void ConnectGateway(int result, String gwID, GatewayInfo gatewayInfo);

    void GatewayData(int result, String gwID);

    void DeviceUp(DeviceInfo deviceInfo, Set<DeviceEPInfo> epInfos, boolean isFirst);

    void DeviceDown(String gwID, String devID, String type);

    void DeviceData(String gwID, String devID, String type, DeviceEPInfo epInfo);

    void DeviceHardData(String gwID, String devID, String type, String msgID);

    void GetRoomInfo(String gwID, Set<RoomInfo> roomInfos);

    void reqeustOrSetTwoStateConfigration(String mode, String gwID, String devID, String state, JSONArray info);

    void SetTimerSceneInfo(String mode, String gwID, String sceneID, String infoID, String ret, JSONArray info);

    void GetTimerSceneInfo(String gwID, JSONArray sceneInfos);

    void ReportTimerSceneInfo(String gwID, JSONArray sceneInfo);

    void GetBindDevInfo(String mode, String gwID, JSONArray bindInfos);

    void SetBindDevInfo(String mode, String gwID, String ret, JSONArray bindInfos);

    void GetBindSceneInfo(String mode, String gwID, JSONArray bindInfos);

    void SetBindSceneInfo(String mode, String gwID, String ret, JSONArray bindInfos);

    void QueryDevRelaInfo(String devID, String gwID, String configInfos);

    void GetDevAlarmNum(String devID, String gwID, String configInfos, String eps);

    void GetCombindDevInfo(String gwID, JSONArray infos);

    void SetCombindDevInfo(String gwID, String mode, String devID, String state, String changeType, String ret, String index);

    void GetMigrationTaskMsg(String mode, String devID, String gwID);

    void commondDeviceConfiguration(String type, String gwID, String devID, long systemTime, String result, String funState);

    void PermitDevJoin(String gwID, String time, String errMsg);

    void GetDevRecordInfo(String gwID, String type, String devID, JSONArray infos);

    void SetRoomInfo(String gwID, RoomInfo roomInfo);

    void SetDeviceInfo(String mode, DeviceInfo deviceInfo, DeviceEPInfo deviceEPInfo);

    void SetSceneInfo(String mode, SceneInfo scene);

    void GetSceneInfo(String gwID, Set<SceneInfo> scenes);

    void GetMonitorInfo(String gwID, Set<MonitorInfo> monitors);

    void SetMonitorInfo(MonitorInfo monitorInfo);

    void GetTaskInfo(String gwID, String version, String sceneID, Set<TaskInfo> tasks);

    void SetTaskInfo(String gwID, String version, String sceneID, String devID, String type, String ep,
                     String epType, Set<TaskInfo> tasks);

    void offlineDevicesBack(DeviceInfo deviceInfo, Set<DeviceEPInfo> epInfos);

    void PushUserChatMsg(String s, String s1, String s2, String s3, String s4, String s5, String s6);

    void PushUserChatSome(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7);

    void readOfflineDevices(String gwID, String status);

    void HandleException(Exception e);

    void GetAutoProgramTaskInfo(String gwID, List<AutoProgramTaskInfo> tasks);

    void SetAutoProgramTaskInfo(String gwID, String operType, AutoProgramTaskInfo task);

    void getAutoProgramRulesEffectStatus(String mode, String gwID, List<RulesGroupInfo> groups);

    void PushUserChatAll(String action, String userID, String msg, String remoteDevID, String type,
                         String remoteSdp, String pushSdp);

    void NewDoorLockAccountSetting(String status, String gwID, String devID, JSONObject info);

    void QueryDevRssiInfo(String gwID, String devID, String rssi, String lqi);

    void cloudConfigMsg(String gwID, String mode, String key, JSONObject info);

    void MiniGatewayWifiSetting(String type, String s1, String s2, String s3, String s4);

    void GetDeviceIRInfo(String type, String gwID, String deviceID, String time, Set<DeviceIRInfo> info);

    void SetDeviceIRInfo(String type, String gwID, String deviceID, String operType, String time, Set<DeviceIRInfo> info);

    void sendControlGroupDevices(String ret, String groupId, String plugList, String curState);

    void GetRouterConfigMsg(String gwID, String timerType, String channel, JSONObject info);

    void getTimezonConfigMsg(String mode, String gwID, JSONObject info);

    void getDreamFlowerConfigMsg(String mode, String gwID, String devID, JSONObject info);

    void setGatewayInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6, String s7,
                        String s8, String s9);
}
