package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * The machine's Wi-Fi module, as it answers the Wi-Fi settings.
 */
public class ModuleInfo implements Serializable {
    private String mac;
    private String ip;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
