/*
 * Plain data holder for one timed task, delivered in a list by SearchTimedTaskCallBack. The time
 * of day is split into h, m and s, and sceneID names the scene the task starts.
 */
package com.brirolor.areasdk.sdk.bean;

import java.io.Serializable;

/**
 * A scene started at a time of day; cyclic holds 7 characters 0/1, one a week day.
 */
public class TimedTask implements Serializable {
    private int taskId;
    private String taskName;
    private int status;
    /**
     * There are no range checks, so values such as h 25 or m 61 are stored as given.
     */
    private int h;
    private int m;
    private int s;
    /**
     * Kept as text exactly as set, and nothing here enforces the 7-character 0/1 form. For
     * example, "1100000" parses with ByteUtil.bitsToByte to 0x60.
     */
    private String cyclic;
    private int sceneID;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getCyclic() {
        return cyclic;
    }

    public void setCyclic(String cyclic) {
        this.cyclic = cyclic;
    }

    public int getSceneID() {
        return sceneID;
    }

    public void setSceneID(int sceneID) {
        this.sceneID = sceneID;
    }
}
