/*
 * Holder for a response that carries a boolean state flag instead of a result code. state is false
 * until it is set, so a reply without State reads as failure.
 */
package com.brirolor.global.bean.result;

/**
 * {State, Msg, Data} (JsonUtil.toResultData2).
 */
public class ResultData2<T> {

    private boolean state;
    private String msg;
    private T data;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
