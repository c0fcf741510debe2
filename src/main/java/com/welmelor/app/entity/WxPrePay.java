package com.welmelor.app.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A WeChat prepay order, sent back to the server as JSON with a payment. The page hands it over
 * in WeChat's own field names.
 */
public class WxPrePay {

    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;
}
