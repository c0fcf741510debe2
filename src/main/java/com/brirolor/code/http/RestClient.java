/*
 * Runs one form-encoded POST through Retrofit and OkHttp. The package-private constructor, reached
 * through builder(), takes a url and a param map, plus three optional parts: a context for the
 * loading dialog, a page (IRequest) that tracks running calls, and a RequestCallbacks. post()
 * turns each param into a string field, shows the dialog, registers the call with the page and
 * enqueues it. Without a callback, an internal one only cleans up. One static RestService is
 * shared by all instances and rebuilt only when AppGlobal's API host changes.
 */
package com.brirolor.code.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirolor.code.app.AppGlobal;
import com.brirolor.code.http.callback.IRequest;
import com.brirolor.code.http.callback.RequestCallbacks;
import com.brirolor.code.ui.avloading.AVLoadingUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * One form POST to the backend (AppGlobal's API host) or to a full URL, built with
 * {@code RestClient.builder()...build().post()}. The body arrives as text in the callback, on the
 * main thread.
 */
public class RestClient {

    private final String url;
    private final Map<String, Object> params;
    /**
     * When this is non-null, post() shows the loading dialog on it, and end() later stops the
     * dialog.
     */
    private final Context loadingContext;
    private final boolean loadingCancelable;
    /**
     * When this is non-null, the running call is added to it so the page can track it; end()
     * removes it again.
     */
    private final IRequest page;
    private final RequestCallbacks<?> callback;

    RestClient(String url, Map<String, Object> params, Context loadingContext, boolean loadingCancelable,
               IRequest page, RequestCallbacks<?> callback) {
        this.url = url;
        this.params = params;
        this.loadingContext = loadingContext;
        this.loadingCancelable = loadingCancelable;
        this.page = page;
        this.callback = callback;
    }

    public static RestClientBuilder builder() {
        return new RestClientBuilder();
    }

    public void post() {
        // The form fields follow the iteration order of params.
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // A null value is sent as "" and anything else through String.valueOf, e.g. 5 becomes
            // "5" and true becomes "true".
            fields.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        // service() is resolved on every post, so a host change made by re-configuring AppGlobal
        // applies to the next request. It throws IllegalStateException if AppGlobal's configure()
        // has not run.
        Call<String> call = service().post(url, fields);
        // The dialog is shown only after the call is built, so if service() throws, no dialog is
        // left open.
        if (loadingContext != null) {
            AVLoadingUtil.showLoading(loadingContext, loadingCancelable);
        }
        if (page != null) {
            page.addRequest(call);
        }
        if (callback != null) {
            // RestClient itself calls neither stopLoading nor removeRequest on this path; attach
            // hands the callback the page, the context and the url instead.
            callback.attach(page, loadingContext, url);
            call.enqueue(callback);
        } else {
            // Success and failure are treated alike here: the body is dropped, and only the dialog
            // and the page tracking are cleaned up.
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> c, retrofit2.Response<String> r) {
                    end(c);
                }

                @Override
                public void onFailure(Call<String> c, Throwable t) {
                    end(c);
                }
            });
        }
    }

    /**
     * The shared clean-up for the no-callback path; each step runs only if its part was set.
     */
    private void end(Call<String> call) {
        if (loadingContext != null) {
            AVLoadingUtil.stopLoading();
        }
        if (page != null) {
            page.removeRequest(call);
        }
    }

    interface RestService {
        @FormUrlEncoded
        @POST
        Call<String> post(@Url String url, @FieldMap Map<String, String> fields);
    }

    /**
     * A cache shared by all RestClients, tied to the host it was built for.
     */
    private static RestService service;
    private static String serviceHost;

    /** Made again when AppGlobal's API host has changed (a settings screen re-configures it). */
    private static synchronized RestService service() {
        String host = AppGlobal.getApiHost();
        // The service is rebuilt on first use or when the configured host differs from the one
        // recorded in serviceHost. Because the method is synchronized, two threads cannot build it
        // at once.
        if (service == null || !host.equals(serviceHost)) {
            // A host without a trailing slash gets one added, since Retrofit's baseUrl requires
            // it. Connect and read time out after 60 seconds each.
            service = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build())
                    .callbackExecutor(new Executor() {
                        // Every Retrofit callback is posted to the main looper, so onResponse and
                        // onFailure may touch views and the loading dialog.
                        private final Handler main = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    })
                    .addConverterFactory(new StringConverterFactory())
                    .build()
                    .create(RestService.class);
            // Recorded only after the build succeeds, so later calls with the same host reuse this
            // instance.
            serviceHost = host;
        }
        return service;
    }

    /** Reads every response body as text. */
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle that type.
            if (type != String.class) {
                return null;
            }
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException {
                    // string() reads the whole body into memory and closes it; the charset comes
                    // from Content-Type, with UTF-8 as the fallback.
                    return value.string();
                }
            };
        }
    }
}
