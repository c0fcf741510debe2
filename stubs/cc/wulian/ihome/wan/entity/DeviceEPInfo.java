// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.DeviceEPInfo): one endpoint of a device
// (a switch channel, a valve...) and its data.
package cc.wulian.ihome.wan.entity;

public class DeviceEPInfo {

    private String ep;
    private String epType;
    private String epName;
    private String epData;
    private String epStatus;
    private String epMsg;
    private long time;
    private String interval;

    public String getEp() {
        return ep;
    }

    public void setEp(String ep) {
        this.ep = ep;
    }

    public String getEpType() {
        return epType;
    }

    public void setEpType(String epType) {
        this.epType = epType;
    }

    public String getEpName() {
        return epName;
    }

    public String getEpData() {
        return epData;
    }

    public void setEpData(String epData) {
        this.epData = epData;
    }

    public String getEpStatus() {
        return epStatus;
    }

    public String getEpMsg() {
        return epMsg;
    }

    /** when the data last changed, ms */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getInterval() {
        return interval;
    }

    @Override
    public String toString() {
        return "DeviceEPInfo{ep=" + ep + ", epType=" + epType + ", epData=" + epData + ", time=" + time + "}";
    }
}
