package com.welmelor.app.entity;

/**
 * Extras of a push message: type "td" opens url.
 */
public class PushExtras {

    private String type;
    private String url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
