/*
 * Retrofit string-response callback that parses the body into a ResultData wrapper of mClass and
 * treats resultCode "0" as success. Non-zero codes go to onFail with the server's own code, unless
 * Utils.isToLogin accepts them. In that case neither onSuccess nor onFail is called. Transport and
 * parse failures report code "-1".
 */
package com.brirolor.global.resultcallback;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.http.callback.RequestCallbacks;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.result.ResultData;
import com.brirolor.global.util.JsonUtil;
import com.brirolor.global.util.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 根据result数据类型封装数据请求回调类
 */

public abstract class ResultDataCallBack<T> extends RequestCallbacks<T> {

    private static final String TAG = ResultDataCallBack.class.getSimpleName();

    /**
     * This is the element type passed to JsonUtil to build the data field of the wrapper.
     */
    private Class<T> mClass;

    public ResultDataCallBack(IRequest request, Class<T> paramClass) {
        super(request, null, null);
        this.mClass = paramClass;
    }

    public ResultDataCallBack(Class<T> paramClass) {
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

            ResultData<T> resultData = JsonUtil.toResultData(resultStr, mClass);
            if (resultData != null) {
                String resultCode = resultData.getResultCode();

                // For example, code "0" leads to onSuccess(data). Code "5" with isToLogin false
                // leads to onFail("5", msg). Code "5" with isToLogin true leads to no callback at
                // all.
                if (resultCode.equals("0")) {//成功了
                    onSuccess(resultData.getData());
                } else {//失败了
                    // Codes accepted here are dropped silently, so a subclass waiting on onFail to
                    // stop a loading state never hears of them.
                    if (!Utils.isToLogin(resultCode)) {
                        LogUtil.e(TAG, "result false");
                        onFail(resultData.getResultCode(), resultData.getMsg());
                    }
                }
            } else {
                LogUtil.e(TAG, "result null");
                onFail("-1", "Request Fail");
            }

        } else {
            onFail("-1", response.message());
        }

        // The base class is notified last, after the subclass callback returns.
        super.onResponse(call, response);
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // super runs before onFail, so its handling is done before the subclass sees the failure.
        super.onFailure(call, t);

        LogUtil.e(TAG, "onFailure");

        onFail("-1", "Request Fail");
    }
}
