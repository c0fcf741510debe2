/*
 * Read-only envelope: its fields have getters only, so a deserializer has to write the fields
 * directly. data stays null when it is absent.
 */
package com.brirolor.global.entity;

import java.util.List;

/**
 * Server envelope whose data is an array.
 */
public class ResultList<T> {

    private String resultCode;
    private String msg;
    private String idnName;
    private List<T> data;

    public String getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getIdnName() {
        return idnName;
    }

    public List<T> getData() {
        return data;
    }
}
