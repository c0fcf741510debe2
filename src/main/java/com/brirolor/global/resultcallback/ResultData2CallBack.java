/*
 * Retrofit string-response callback that parses the body into a ResultData2 wrapper of mClass.
 * Each call ends in exactly one of onSuccess or onFail. Success depends only on the wrapper's
 * state flag, and every failure path reports code "-1". RequestCallbacks is forwarded the response
 * after the subclass callback has run.
 */
package com.brirolor.global.resultcallback;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.http.callback.RequestCallbacks;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.result.ResultData2;
import com.brirolor.global.util.JsonUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 根据result数据类型封装数据请求回调类
 */

public abstract class ResultData2CallBack<T> extends RequestCallbacks<T> {

    private static final String TAG = ResultData2CallBack.class.getSimpleName();

    /**
     * This is the element type handed to JsonUtil to deserialize the wrapper's data field.
     */
    private Class<T> mClass;

    public ResultData2CallBack(IRequest request, Class<T> paramClass) {
        super(request, null, null);
        this.mClass = paramClass;
    }

    /**
     * This variant has no IRequest, so super receives null for all three arguments.
     */
    public ResultData2CallBack(Class<T> paramClass) {
        super(null, null, null);
        this.mClass = paramClass;
    }

    public abstract void onSuccess(T paramT);

    public abstract void onFail(String resultCode, String msg);

    @SuppressLint("LogNotTimber")
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
            String resultStr = response.body();

            Log.d(TAG, "onResponse: " + resultStr);

            ResultData2<T> resultData = JsonUtil.toResultData2(resultStr, mClass);
            if (resultData != null) {
                // A true state means success whatever else the wrapper holds. A false state
                // forwards the server's msg but still uses code "-1".
                if (resultData.isState()) {
                    onSuccess(resultData.getData());
                } else {
                    LogUtil.e(TAG, "result false");
                    onFail("-1", resultData.getMsg());
                }
            } else {
                LogUtil.e(TAG, "result null");
                onFail("-1", "Request Fail");
            }

        } else {
            // For a non-2xx HTTP status, the HTTP reason phrase from response.message() becomes
            // the failure message.
            onFail("-1", response.message());
        }

        // This runs only after onSuccess or onFail has returned, so an exception thrown there
        // skips it.
        super.onResponse(call, response);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Here super is notified before onFail, the reverse of the order in onResponse.
        super.onFailure(call, t);

        LogUtil.e(TAG, "onFailure");

        onFail("-1", "Request Fail");
    }
}
