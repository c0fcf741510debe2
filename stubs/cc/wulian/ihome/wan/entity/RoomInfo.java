// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.RoomInfo): a room of a gateway; the
// stand-in gateway keeps no rooms, so none is ever reported.
package cc.wulian.ihome.wan.entity;

public class RoomInfo {

    private String gwID;
    private String roomID;
    private String name;
    private String icon;
    private String count;

    public String getGwID() {
        return gwID;
    }

    public String getRoomID() {
        return roomID;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getCount() {
        return count;
    }
}
