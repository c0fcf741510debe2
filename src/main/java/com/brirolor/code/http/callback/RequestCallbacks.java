package com.brirolor.code.http.callback;

import android.content.Context;

import com.brirolor.code.ui.avloading.AVLoadingUtil;
import com.brirolor.code.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the RestClient callbacks (they run on the main thread). Ending a request, by a
 * response or a failure, stops the loading indicator it showed and removes it from its page.
 */
public abstract class RequestCallbacks<T> implements Callback<String> {

    private static final String TAG = "RequestCallbacks";

    private IRequest request;
    private Context loadingContext;
    private String url;

    /**
     * @param request        the page owning the request, or null (RestClient sets it from
     *                       exitPageAutoCancel)
     * @param loadingContext where a loading indicator was shown for it, or null (RestClient sets it)
     * @param url            the request's URL, for the log, or null (RestClient sets it)
     */
    public RequestCallbacks(IRequest request, Context loadingContext, String url) {
        this.request = request;
        this.loadingContext = loadingContext;
        this.url = url;
    }

    /** RestClient fills in what the constructor left null. */
    public void attach(IRequest page, Context loading, String requestUrl) {
        if (request == null) {
            request = page;
        }
        if (loadingContext == null) {
            loadingContext = loading;
        }
        if (url == null) {
            url = requestUrl;
        }
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        end(call);
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        LogUtil.e(TAG, "request failed: " + url + " " + t);
        end(call);
    }

    private void end(Call<String> call) {
        if (loadingContext != null) {
            AVLoadingUtil.stopLoading();
        }
        if (request != null) {
            request.removeRequest(call);
        }
    }
}
