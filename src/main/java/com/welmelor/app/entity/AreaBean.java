package com.welmelor.app.entity;

import com.brirolor.global.entity.Community;

import java.util.List;

/**
 * Areas of /api/app/base/queryArea: the province tree, and the located city and community.
 */
public class AreaBean {

    private List<BaseProvinces> baseProvinces;
    private BaseProvinces currentCity;
    private Community communityBean;

    public List<BaseProvinces> getBaseProvinces() {
        return baseProvinces;
    }

    public BaseProvinces getCurrentCity() {
        return currentCity;
    }

    public Community getCommunityBean() {
        return communityBean;
    }
}
