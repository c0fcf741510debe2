/*
 * Mutable holder for one module's name, ID, IP address and type, filled field by field through its
 * setters.
 */
package com.welmelor.app.entity;

/**
 * A Wi-Fi module found by smart-link configuration.
 */
public class ModuleInfo {

    private String gatewayName;
    private String gatewayID;
    private String gatewayIP;
    /**
     * A free string; nothing here checks its values.
     */
    private String type;

    public String getGatewayName() {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public String getGatewayID() {
        return gatewayID;
    }

    public void setGatewayID(String gatewayID) {
        this.gatewayID = gatewayID;
    }

    public String getGatewayIP() {
        return gatewayIP;
    }

    public void setGatewayIP(String gatewayIP) {
        this.gatewayIP = gatewayIP;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
