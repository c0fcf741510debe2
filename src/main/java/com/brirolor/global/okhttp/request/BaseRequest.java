/*
 * Builds and sends one form POST through the shared OkGo client and reports its outcome to an
 * AbsCallback. The constructor merges OkGo's common params with the caller's; execute turns them
 * into an OkHttp Request via generateRequest and enqueues it with a RetryCallback, which re-sends
 * failed calls up to OkGo's retry count. Every outcome is posted through OkGo's delivery as
 * onSuccess or onError, each followed by onAfter.
 */
package com.brirolor.global.okhttp.request;

import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.okhttp.callback.AbsCallback;
import com.brirolor.global.okhttp.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One form POST: the common params of OkGo, then its own (its own win on a shared key); a
 * multipart body when it carries files. The callback runs on the main thread, except
 * convertSuccess, which runs on the network thread.
 */
public class BaseRequest {

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    private final String url;
    private final Object tag;
    /**
     * A map of its own, filled by putAll, so merging never writes into the caller's HttpParams or
     * OkGo's common params.
     */
    private final HttpParams params = new HttpParams();

    public BaseRequest(String url, Object tag, HttpParams params) {
        this.url = url;
        this.tag = tag;
        HttpParams common = OkGo.get().getCommonParams();
        // Common params go in first so the request's own value wins on a shared key. The key keeps
        // its first position in the LinkedHashMap, so common {token, lang} plus own {lang=en}
        // sends token, then lang=en.
        this.params.put(common);
        this.params.put(params);
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpParams getParams() {
        return params;
    }

    Request generateRequest() {
        RequestBody body;
        // Any single file switches the whole body to multipart/form-data; with none, the fields go
        // URL-encoded.
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
                multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.fileParamsMap.entrySet()) {
                File f = e.getValue();
                // Each file is sent under its key with its own file name and the generic
                // octet-stream type, whatever its content.
                multi.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(OCTET, f));
            }
            body = multi.build();
        }
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    /** Sends the request; onBefore runs at once on the calling thread. */
    public <T> void execute(final AbsCallback<T> callback) {
        // onBefore comes first, so it also runs when building the request throws; that failure is
        // reported with a null call and response.
        callback.onBefore(this);
        final Request request;
        try {
            request = generateRequest();
        } catch (Exception e) {
            sendFailure(callback, null, null, e);
            return;
        }
        Call call = OkGo.get().getOkHttpClient().newCall(request);
        // One RetryCallback serves every attempt, so its counter is shared across the retries.
        call.enqueue(new RetryCallback<>(callback, OkGo.get().getRetryCount()));
    }

    private class RetryCallback<T> implements Callback {
        private final AbsCallback<T> callback;
        private int retriesLeft;

        RetryCallback(AbsCallback<T> callback, int retries) {
            this.callback = callback;
            this.retriesLeft = retries;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A cancelled call is never retried. An OkHttp call can run only once, hence the
            // clone; with a retry count of 2, a request is tried at most three times.
            if (!call.isCanceled() && retriesLeft > 0) {
                retriesLeft--;
                call.clone().enqueue(this);
                return;
            }
            sendFailure(callback, call, null, e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Any non-2xx status is a failure and its body is not converted, e.g. a 404 reaches
            // onError with the message "HTTP 404".
            if (!response.isSuccessful()) {
                sendFailure(callback, call, response, new IllegalStateException("HTTP " + response.code()));
                response.close();
                return;
            }
            try {
                T data = callback.convertSuccess(response);
                sendSuccess(callback, data, call, response);
            } catch (Exception e) {
                // parseError runs here on the network thread, before onError is posted to the main
                // thread.
                callback.parseError(call, e);
                sendFailure(callback, call, response, e);
            } finally {
                response.close();
            }
        }
    }

    private <T> void sendSuccess(final AbsCallback<T> callback, final T data, final Call call, final Response response) {
        OkGo.get().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data, call, response);
                // onAfter follows the outcome callback in the same posted task, with the data and
                // a null exception on success, and the reverse in sendFailure.
                callback.onAfter(data, null);
            }
        });
    }

    private <T> void sendFailure(final AbsCallback<T> callback, final Call call, final Response response, final Exception e) {
        OkGo.get().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
                callback.onAfter(null, e);
            }
        });
    }
}
