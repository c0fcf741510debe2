package com.welmelor.app.entity;

/**
 * A WeChat prepay order, sent back to the server as JSON with a payment.
 */
public class WxPrePay {
}
