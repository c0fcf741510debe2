package com.welmelor.app.entity;

/**
 * A tab of the home screen: its name, page URL ("ufamily" is the family tab) and icons (paths on the idnName host).
 */
public class Navigation {

    private String name;
    private String url;
    private String logo;
    private String unlogo;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public String getUnlogo() {
        return unlogo;
    }
}
