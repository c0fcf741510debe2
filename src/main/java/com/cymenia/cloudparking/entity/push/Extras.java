package com.cymenia.cloudparking.entity.push;

/**
 * A parking message: the extras of a pushed message (with its id, title and content) and a row of
 * the message list. receptionTime is "yyyy-MM-dd HH:mm:ss".
 */
public class Extras {

    private String id;
    private String title;
    private String content;
    private String action;
    private String receptionTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public String getReceptionTime() {
        return receptionTime;
    }

    public void setReceptionTime(String receptionTime) {
        this.receptionTime = receptionTime;
    }

    @Override
    public String toString() {
        return "Extras{id='" + id + "', title='" + title + "', content='" + content + "', action='" + action
                + "', receptionTime='" + receptionTime + "'}";
    }
}
