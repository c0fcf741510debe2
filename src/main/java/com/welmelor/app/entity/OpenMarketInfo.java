package com.welmelor.app.entity;

/**
 * The marketing page shown after an unlock (/api/app/marketing/getOpenMarketInfo); posturl is an image on the idnName host.
 */
public class OpenMarketInfo {

    private String id;
    private String url;
    private String posturl;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPosturl() {
        return posturl;
    }
}
