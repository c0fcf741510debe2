/*
 * A lazily created singleton that configures an OkHttpClient.Builder and builds the client on
 * first use. debug and setCertificates change the builder and drop the built client, so the next
 * getOkHttpClient call builds a new client with the change; clients already handed out keep the
 * old settings. The common params, retry count and main-thread Handler are stored here for request
 * code to read. init must be given the Application before getContext is used.
 */
package com.brirolor.global.okhttp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirolor.global.okhttp.model.HttpParams;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient of the app, the common params sent with every request, the retry
 * count and the main-thread handler the callbacks run on.
 */
public class OkGo {

    /**
     * Applied to connect, read and write alike, so each phase of a stalled request can take up to
     * a minute.
     */
    private static final long TIMEOUT_SECONDS = 60;

    private static Application context;
    /**
     * volatile makes the double-checked locking in get publish a fully built instance to other
     * threads.
     */
    private static volatile OkGo instance;

    /**
     * Built with the main looper, so runnables posted to it run on the UI thread whichever thread
     * creates OkGo.
     */
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private final OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    private OkHttpClient client;
    /**
     * One shared object: addCommonParams merges into it and getCommonParams returns this same
     * instance, so a caller's changes carry into later reads.
     */
    private final HttpParams commonParams = new HttpParams();
    /**
     * 0 until setRetryCount is called.
     */
    private int retryCount;

    public static void init(Application app) {
        context = app;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("OkGo.init(Application) was not called");
        }
        return context;
    }

    public static OkGo get() {
        if (instance == null) {
            synchronized (OkGo.class) {
                // Checked again inside the lock, so two threads racing here create only one
                // instance.
                if (instance == null) {
                    instance = new OkGo();
                }
            }
        }
        return instance;
    }

    /** Logs each request's method, URL, status and time under the given tag. */
    public OkGo debug(final String tag, boolean isDebug) {
        if (isDebug) {
            // As an application interceptor it sees each call once. It logs the request line
            // before proceed and the status and elapsed milliseconds after it.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    long start = System.nanoTime();
                    Log.d(tag, "--> " + request.method() + " " + request.url());
                    Response response = chain.proceed(request);
                    Log.d(tag, "<-- " + response.code() + " " + request.url() + " ("
                            + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)");
                    return response;
                }
            });
            // Dropping the built client makes getOkHttpClient rebuild with the interceptor. With
            // isDebug false nothing changes.
            client = null;
        }
        return this;
    }

    /** How many times a request that failed to connect is sent again. */
    public OkGo setRetryCount(int retryCount) {
        // A negative count is rejected, and the stored count is left unchanged.
        if (retryCount < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        this.retryCount = retryCount;
        return this;
    }

    /** With no certificates given, every server certificate and host name is accepted. */
    public OkGo setCertificates() {
        try {
            X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(ssl.getSocketFactory(), trustAll);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
            client = null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public OkGo addCommonParams(HttpParams params) {
        commonParams.put(params);
        return this;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Handler getDelivery() {
        return delivery;
    }

    /**
     * synchronized, so concurrent first calls build only one client. The builder is kept, so after
     * a setter clears client the rebuild includes every setting made so far.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = builder.build();
        }
        return client;
    }
}
