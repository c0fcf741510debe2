/*
 * Holder for a response whose data is a list of T, with a setter for each field so a mapper can
 * fill it.
 */
package com.brirolor.global.bean.result;

import java.util.List;

/**
 * {resultCode, msg, token, idnName, data[]}; the result code is kept as "code"
 * (JsonUtil.toResultList).
 */
public class ResultList<T> {

    private String code;
    private String msg;
    private String token;
    private String idnName;
    /**
     * Null until it is set, not an empty list, so check it before iterating.
     */
    private List<T> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdnName() {
        return idnName;
    }

    public void setIdnName(String idnName) {
        this.idnName = idnName;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
