/*
 * Holder for a server response whose data field is one object of type T. Its field names match the
 * JSON keys, and the setters let a mapper fill it.
 */
package com.brirolor.global.bean.result;

/**
 * {resultCode, msg, token, idnName, data} with data of one type (JsonUtil.toResultData).
 */
public class ResultData<T> {

    /**
     * The code is text, so compare it with equals, for example "0".equals(getResultCode()), not
     * with ==.
     */
    private String resultCode;
    private String msg;
    private String token;
    private String idnName;
    private T data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
