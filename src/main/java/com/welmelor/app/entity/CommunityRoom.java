package com.welmelor.app.entity;

/**
 * A room of the user's community (/api/app/hardware/getUserCommunitys), bound by id.
 */
public class CommunityRoom {

    private String id;
    private String name;
    private String comName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComName() {
        return comName;
    }
}
