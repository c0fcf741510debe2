package com.welmelor.app.entity;

import java.io.Serializable;

/**
 * A file for DownloadService: the URL to fetch, its name, its length and the bytes done so far.
 */
public class FileInfo implements Serializable {

    private int id;
    private String url;
    private String fileName;
    private long length;
    private long finished;

    public FileInfo(int id, String url, String fileName, long length, long finished) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
