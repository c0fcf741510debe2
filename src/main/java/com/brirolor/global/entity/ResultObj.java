package com.brirolor.global.entity;

/**
 * Server envelope whose data is an object: {"resultCode":"0","msg":"…","idnName":"…","data":{…}}.
 */
public class ResultObj<T> {

    private String resultCode;
    private String msg;
    /** URL prefix of the file host (avatars, icons, images). */
    private String idnName;
    private T data;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getIdnName() {
        return idnName;
    }

    public T getData() {
        return data;
    }
}
