package com.welmelor.app.entity;

/**
 * The user's device vendor (/api/app/user/getUserDev): companyId "2" is the zigbee (Wulian) family tab.
 */
public class GatewayInfo {

    private String companyId;

    public String getCompanyId() {
        return companyId;
    }
}
