// Stand-in for the Wulian SDK (cc.wulian.ihome.wan.entity.SceneInfo): a scene of a gateway; the
// stand-in gateway keeps no scenes, so none is ever reported.
package cc.wulian.ihome.wan.entity;

public class SceneInfo {

    private String gwID;
    private String sceneID;
    private String name;
    private String icon;
    private String groupID;
    private String groupName;
    private String status;

    public String getGwID() {
        return gwID;
    }

    public String getSceneID() {
        return sceneID;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getStatus() {
        return status;
    }
}
