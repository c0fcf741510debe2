/*
 * Wraps each parking endpoint of the backend as one static call. It builds the form fields, always
 * starting from the logged-in account, and posts them to a URL under the parking API with the
 * caller's tag and callback. The presenters pass themselves as the tag and read the reply through
 * their callback. Paged calls also send page and rows, so page 1 with 20 rows sends account,
 * page=1 and rows=20.
 */
package com.cymenia.cloudparking.http;

import com.brirolor.global.Config;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.OkHttpApi;
import com.brirolor.global.okhttp.callback.AbsCallback;
import com.brirolor.global.okhttp.model.HttpParams;

/**
 * The parking calls of the backend: form posts with the logged-in account, answered in the
 * envelope {resultCode, msg, idnName, data}. The base URL is read at each call.
 */
public class ParkingRequest {

    /**
     * Joins the base URL and the endpoint name, so url("pay") gives BASE_URL followed by
     * /api/app/parking/pay. The path is added as it is, and the names used here are plain words.
     */
    private static String url(String path) {
        return Config.BASE_URL + "/api/app/parking/" + path;
    }

    /**
     * Builds a new set of fields for every request, so fields put for one call never carry into
     * the next. The account is read from the session at that moment, so a login in between is
     * picked up.
     */
    private static HttpParams params() {
        return new HttpParams("account", SessionCache.get().getAccount());
    }

    private static HttpParams params(String key, String value) {
        HttpParams params = params();
        params.put(key, value);
        return params;
    }

    /**
     * Page numbers count from 1, as CPListPresenter keeps them. rows is the page size the
     * presenters pass, PAGE_SIZE.
     */
    private static HttpParams page(int page, int rows) {
        HttpParams params = params();
        params.put("page", page);
        params.put("rows", rows);
        return params;
    }

    // 附近停车场: lat/lng empty for no position, keyword empty for all names
    public static void getParkingLots(Object tag, String lat, String lng, String keyword, AbsCallback callback) {
        // All three fields are sent even when empty. The nearby screen sends "" as the keyword to
        // get every lot around the fix.
        HttpParams params = params();
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("keyword", keyword);
        OkHttpApi.post(url("getParkingLots"), tag, params, callback);
    }

    // 停车记录
    public static void getRecordList(Object tag, int page, int rows, AbsCallback callback) {
        OkHttpApi.post(url("getRecordList"), tag, page(page, rows), callback);
    }

    // 记录及其订单
    public static void getOrderList(Object tag, String recordId, int page, int rows, AbsCallback callback) {
        HttpParams params = page(page, rows);
        params.put("recordId", recordId);
        OkHttpApi.post(url("getOrderList"), tag, params, callback);
    }

    // 记录的待支付订单
    public static void getOrderInfo(Object tag, String recordId, AbsCallback callback) {
        OkHttpApi.post(url("getOrderInfo"), tag, params("recordId", recordId), callback);
    }

    // 支付: payType 1 支付宝, 2 微信
    public static void pay(Object tag, String orderNo, int payType, AbsCallback callback) {
        HttpParams params = params();
        params.put("orderNo", orderNo);
        // payType is sent as a number. Nothing here checks that it is one of the two values the
        // comment above lists.
        params.put("payType", payType);
        OkHttpApi.post(url("pay"), tag, params, callback);
    }

    // VIP 用户名与月卡数
    public static void getVipInfo(Object tag, AbsCallback callback) {
        OkHttpApi.post(url("getVipInfo"), tag, params(), callback);
    }

    // VIP 车卡
    public static void getCarCardList(Object tag, int page, int rows, AbsCallback callback) {
        OkHttpApi.post(url("getCarCardList"), tag, page(page, rows), callback);
    }

    // 消息: type 1 支付消息, 2 通知消息
    public static void getMsgList(Object tag, int type, int page, int rows, AbsCallback callback) {
        HttpParams params = page(page, rows);
        params.put("type", type);
        OkHttpApi.post(url("getMsgList"), tag, params, callback);
    }

    public static void delMsg(Object tag, String id, AbsCallback callback) {
        OkHttpApi.post(url("delMsg"), tag, params("id", id), callback);
    }

    public static void clearMsg(Object tag, int type, AbsCallback callback) {
        HttpParams params = params();
        params.put("type", type);
        OkHttpApi.post(url("clearMsg"), tag, params, callback);
    }

    // 预约
    public static void cancelBooking(Object tag, String id, AbsCallback callback) {
        OkHttpApi.post(url("cancelBooking"), tag, params("id", id), callback);
    }

    public static void getBookingOrder(Object tag, String id, AbsCallback callback) {
        OkHttpApi.post(url("getBookingOrder"), tag, params("id", id), callback);
    }

    // 车辆
    public static void delCar(Object tag, String id, AbsCallback callback) {
        OkHttpApi.post(url("delCar"), tag, params("id", id), callback);
    }

    public static void lockCar(Object tag, String id, boolean lock, AbsCallback callback) {
        HttpParams params = params("id", id);
        // The flag is sent as the text "1" for lock and "0" for unlock, not as a boolean.
        params.put("lock", lock ? "1" : "0");
        OkHttpApi.post(url("lockCar"), tag, params, callback);
    }
}
