package com.brirolor.p2pcamera.bean;

/**
 * A camera of the account as getCameraGunList gives it (id, name, UID as cid, the camera's own
 * account and password), or one a LAN search found (cid and ip only).
 */
public class Camera {

    private String id;
    private String name;
    private String cid;
    private String userName;
    private String passWord;
    private String ip;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
