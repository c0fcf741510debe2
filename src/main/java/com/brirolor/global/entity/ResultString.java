package com.brirolor.global.entity;

/**
 * Server envelope whose data is a string ("true", a token…).
 */
public class ResultString {

    private String resultCode;
    private String msg;
    private String idnName;
    private String data;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getIdnName() {
        return idnName;
    }

    public String getData() {
        return data;
    }
}
