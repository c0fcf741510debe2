/*
 * Retrofit string-response callback for list payloads that parses the body into ResultList of
 * mClass and passes List<T> to onSuccess. The code read is getCode(), where "0" means success.
 * Other codes reach onFail unless Utils.isToLogin accepts them. RequestCallbacks is notified first
 * here, unlike the single-item result callbacks.
 */
package com.brirolor.global.resultcallback;

import android.annotation.SuppressLint;
import android.util.Log;

import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.http.callback.RequestCallbacks;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.result.ResultList;
import com.brirolor.global.util.JsonUtil;
import com.brirolor.global.util.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 根据result数据类型封装数据请求回调类
 */

public abstract class ResultListCallBack<T> extends RequestCallbacks<T> {

    private static final String TAG = ResultListCallBack.class.getSimpleName();

    private Class<T> mClass;

    public ResultListCallBack(IRequest request, Class<T> paramClass) {
        super(request, null, null);
        this.mClass = paramClass;
    }

    public ResultListCallBack(Class<T> paramClass) {
        super(null, null, null);
        this.mClass = paramClass;
    }

    public abstract void onSuccess(List<T> paramT);

    public abstract void onFail(String resultCode, String msg);

    @SuppressLint("LogNotTimber")
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // Notifying super before parsing means it runs even if parsing or the subclass callbacks
        // throw.
        super.onResponse(call, response);

        if (response.isSuccessful()) {
            String resultStr = response.body();
            Log.d(TAG, "onResponse: " + resultStr);

            ResultList<T> resultData = JsonUtil.toResultList(resultStr, mClass);
            // The early return stops the code from being read off a null wrapper.
            if (resultData == null) {
                onFail("-1", "Request Fail");
                return;
            }
            String resultCode = resultData.getCode();

            if (resultCode.equals("0")) {//成功了
                // The list is handed over exactly as the wrapper returns it.
                onSuccess(resultData.getData());
            } else {//失败了
                // When isToLogin returns true, neither onSuccess nor onFail fires for this
                // response.
                if (!Utils.isToLogin(resultCode)) {
                    LogUtil.e(TAG, "result false");
                    onFail(resultData.getCode(), resultData.getMsg());
                }
            }
        } else {
            // A non-2xx status reports the HTTP reason phrase with code "-1".
            onFail("-1", response.message());
        }
    }

    @SuppressLint("LogNotTimber")
    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // super is notified before the subclass is told of the failure through onFail.
        super.onFailure(call, t);

        LogUtil.e(TAG, "onFailure");

        onFail("-1", "Request Fail");
    }
}
