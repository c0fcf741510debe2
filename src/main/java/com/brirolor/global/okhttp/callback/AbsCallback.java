/*
 * Base callback for the OkGo-style HTTP layer that also serves as the response Converter.
 * Subclasses must supply onSuccess and the conversion, and may override the remaining hooks, which
 * do nothing by default apart from the error handling.
 */
package com.brirolor.global.okhttp.callback;

import android.widget.Toast;

import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.okhttp.convert.Converter;
import com.brirolor.global.okhttp.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 父类回调抽象类
 *
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * By default it shows a short toast using the context from OkGo.getContext() and prints the
     * stack trace. An override replaces both.
     */
    public void onError(Call call, Response response, Exception e) {
        Toast.makeText(OkGo.getContext(), "请求失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    /**
     * This only prints the exception when one is present. A null e means there is nothing to
     * report.
     */
    public void onAfter(T t, Exception e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void onBefore(BaseRequest request) {
    }

    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void parseError(Call call, Exception e) {
    }
}
