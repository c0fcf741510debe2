// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.DeviceInfo): a device behind a gateway.
package cc.wulian.ihome.wan.entity;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private String gwID;
    private String devID;
    private String type;
    private String category;
    private String name;
    private String roomID;
    private boolean isOnline;
    private String epData;
    private String interval;
    private DeviceEPInfo devEPInfo;
    private Map<String, DeviceEPInfo> deviceEPInfoMap = new HashMap<>();

    public String getGwID() {
        return gwID;
    }

    public void setGwID(String gwID) {
        this.gwID = gwID;
    }

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getEpData() {
        return epData;
    }

    public String getInterval() {
        return interval;
    }

    /** the endpoint the app shows for the device */
    public DeviceEPInfo getDevEPInfo() {
        return devEPInfo;
    }

    public void setDevEPInfo(DeviceEPInfo devEPInfo) {
        this.devEPInfo = devEPInfo;
    }

    /** endpoints by ep; never null, the app adds to it */
    public Map<String, DeviceEPInfo> getDeviceEPInfoMap() {
        if (deviceEPInfoMap == null) {
            deviceEPInfoMap = new HashMap<>();
        }
        return deviceEPInfoMap;
    }
}
