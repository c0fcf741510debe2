/*
 * Plain holder for one call, filled through its setters and written to or read from CallRecordDao.
 * Times and duration stay as strings, so nothing is parsed or checked here. The four flags default
 * to false and are stored as 1 or 0 columns.
 */
package com.welmelor.app.entity;

/**
 * One door call: times as "yyyy-MM-dd HH:mm:ss", duration "HH:mm:ss", the house (uid), the door's
 * cloud-call client and name, and what happened.
 */
public class CallRecord {

    private String startTime;
    private String endTime;
    private String duration;
    private String uid;
    private String client;
    private String name;
    /**
     * When both this and isAnswer are false, the record is among those
     * CallRecordDao.queryByIsAnswer returns.
     */
    private boolean isCallOut;
    private boolean isVideo;
    private boolean isAnswer;
    /**
     * Stored in the isUnlock column as 1 for true and 0 for false.
     */
    private boolean isUnlock;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCallOut() {
        return isCallOut;
    }

    /**
     * The setters carry an "Is" prefix that the getters lack, so the pairs do not share one name
     * stem.
     */
    public void setIsCallOut(boolean isCallOut) {
        this.isCallOut = isCallOut;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public boolean isUnlock() {
        return isUnlock;
    }

    public void setIsUnlock(boolean isUnlock) {
        this.isUnlock = isUnlock;
    }
}
