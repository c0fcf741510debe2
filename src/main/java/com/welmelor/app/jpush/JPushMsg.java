/*
 * Mutable holder that a receiver fills field by field, then reads back id, title, content and
 * extras. type, file, notificationId, fileHtml and files have only setters and are read back only
 * through toString. Strings stay null and notificationId stays 0 until set.
 */
package com.welmelor.app.jpush;

/**
 * A push as JPushReceiver reads it from the SDK's broadcast: a custom message (file) or a
 * notification (notificationId, rich-push html and its resources). extras is the sender's JSON.
 */
public class JPushMsg {

    private String id;
    private String title;
    private String content;
    private String extras;
    private String type;
    private String file;
    private int notificationId;
    private String fileHtml;
    private String files;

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

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setFileHtml(String fileHtml) {
        this.fileHtml = fileHtml;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    @Override
    public String toString() {
        // Prints every field for logging, with unset strings printed as the text "null".
        return "JPushMsg{id='" + id + "', title='" + title + "', content='" + content + "', extras='" + extras
                + "', type='" + type + "', file='" + file + "', notificationId=" + notificationId
                + ", fileHtml='" + fileHtml + "', files='" + files + "'}";
    }
}
