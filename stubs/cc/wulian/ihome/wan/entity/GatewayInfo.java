// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.GatewayInfo): the gateway a connect reached.
package cc.wulian.ihome.wan.entity;

public class GatewayInfo {

    private final String gwID;

    public GatewayInfo(String gwID) {
        this.gwID = gwID;
    }

    public String getGwID() {
        return gwID;
    }

    @Override
    public String toString() {
        return "GatewayInfo{gwID=" + gwID + "}";
    }
}
