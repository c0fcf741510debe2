package com.welmelor.app.entity;

/**
 * App version info (/api/app/appvr): appvr the newest versionCode, vurl the APK, vcontent the notes, aleve "1" forced / "0" optional.
 */
public class Update {

    private String appvr;
    private String vurl;
    private String vcontent;
    private String aleve;

    public String getAppvr() {
        return appvr;
    }

    public String getVurl() {
        return vurl;
    }

    public String getVcontent() {
        return vcontent;
    }

    public String getAleve() {
        return aleve;
    }
}
