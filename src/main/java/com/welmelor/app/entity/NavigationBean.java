package com.welmelor.app.entity;

import java.util.List;

/**
 * The tabs of the home screen (/api/app/user/getIndex).
 */
public class NavigationBean {

    private List<Navigation> navBars;

    public List<Navigation> getNavBars() {
        return navBars;
    }
}
