/*
 * Drives the RestClient builder and the two result callbacks against a local JDK HttpServer. Its
 * handler answers by the case param in the decoded form body: a data object, a data list,
 * resultCode 31, a page that is not JSON, or resultCode 7 for anything else. setUp points
 * AppGlobal at that server as the API host, with SmartHomeConfig's public params, which appear as
 * app=4 ahead of each request's own params. Results come through the main looper, so each test
 * idles it in a polling loop until Outcome records one. Code 31 is checked two ways: the callback
 * starts the login activity without calling onSuccess or onFail, and Utils.isState follows the
 * same rule.
 */
package com.brirolor.global.resultcallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brirolor.code.app.AppGlobal;
import com.brirolor.code.http.RestClient;
import com.brirolor.smarthome.SmartHomeConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * RestClient posts to the API host with the public params; the result callbacks read the envelope:
 * "0" success, "31" opens the login screen to log out, other codes fail with the server's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultCallBackTest {

    private HttpServer server;
    private final AtomicReference<String> lastBody = new AtomicReference<>();
    private Application app;

    /**
     * Target type for the envelope's data; its name field takes the JSON key of the same name.
     */
    public static class Item {
        String name;
    }

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The reply is chosen by the body, not the path, so the url passed to RestClient does not
        // affect it; every reply is status 200, so any failure comes from the envelope.
        server.createContext("/", exchange -> {
            String body = URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8");
            lastBody.set(body);
            String json;
            if (body.contains("case=ok")) {
                json = "{\"resultCode\":\"0\",\"msg\":\"\",\"data\":{\"name\":\"A\"}}";
            } else if (body.contains("case=list")) {
                json = "{\"resultCode\":\"0\",\"msg\":\"\",\"data\":[{\"name\":\"A\"},{\"name\":\"B\"}]}";
            } else if (body.contains("case=expired")) {
                json = "{\"resultCode\":\"31\",\"msg\":\"请重新登录\"}";
            } else if (body.contains("case=garbage")) {
                // Not JSON at all; the list callback must turn the parse failure into onFail with
                // code -1.
                json = "<html>busy</html>";
            } else {
                json = "{\"resultCode\":\"7\",\"msg\":\"no such device\"}";
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        app = (Application) RuntimeEnvironment.getApplication();
        // The host ends with a slash and each url starts with one; the handler is mounted at "/",
        // so every path reaches it anyway.
        AppGlobal.init(app)
                .withApiHost("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .withPublicRESTFulParams(SmartHomeConfig.getPublicParams())
                .configure();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void successCodeGivesDataAndPublicParamsAreSent() {
        final Outcome<Item> out = new Outcome<>();
        // The class is passed in so the callback can parse data into Item; onFail is also wired so
        // that a failure ends the wait too.
        RestClient.builder().url("/api/app/ctrl/GetDeviceList").param("case", "ok")
                .callback(new ResultDataCallBack<Item>(Item.class) {
                    @Override
                    public void onSuccess(Item item) {
                        out.success(item);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        out.fail(code);
                    }
                }).build().post();
        out.await();
        // The public param app=4 comes before the request's own case param.
        assertEquals("app=4&case=ok", lastBody.get());
        assertEquals("A", out.data.name);
    }

    @Test
    public void listEnvelopeAndUnreadableBody() {
        final Outcome<List<Item>> list = new Outcome<>();
        RestClient.builder().url("/api/app/ctrl/GetSceneList").param("case", "list")
                .callback(new ResultListCallBack<Item>(Item.class) {
                    @Override
                    public void onSuccess(List<Item> items) {
                        list.success(items);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        list.fail(code);
                    }
                }).build().post();
        list.await();
        assertEquals(2, list.data.size());
        assertEquals("B", list.data.get(1).name);

        final Outcome<List<Item>> garbage = new Outcome<>();
        RestClient.builder().url("/x").param("case", "garbage")
                .callback(new ResultListCallBack<Item>(Item.class) {
                    @Override
                    public void onSuccess(List<Item> items) {
                        garbage.success(items);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        garbage.fail(code);
                    }
                }).build().post();
        garbage.await();
        // A body that cannot be parsed gives code -1 through onFail, not an exception.
        assertEquals("-1", garbage.failCode);
    }

    @Test
    public void otherCodeFailsAndCode31LogsOut() {
        final Outcome<String> failed = new Outcome<>();
        RestClient.builder().url("/x").param("case", "other")
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String s) {
                        failed.success(s);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        failed.fail(code);
                    }
                }).build().post();
        failed.await();
        assertEquals("7", failed.failCode);
        // An ordinary failure code starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        final Outcome<String> expired = new Outcome<>();
        // Code 31 calls neither onSuccess nor onFail, so Outcome never finishes; onResponse is
        // overridden to set this flag after the base handling has run.
        final boolean[] ended = {false};
        RestClient.builder().url("/x").param("case", "expired")
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String s) {
                        expired.success(s);
                    }

                    @Override
                    public void onFail(String code, String msg) {
                        expired.fail(code);
                    }

                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        super.onResponse(call, response);
                        ended[0] = true;
                    }
                }).build().post();
        // The same ten-second poll as Outcome.await, keyed on the flag instead.
        long end = System.currentTimeMillis() + 10000;
        while (!ended[0] && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue(ended[0]);
        assertFalse(expired.done);
        Intent login = shadowOf(app).getNextStartedActivity();
        // The login screen is started by its action string, with isLogout set to true.
        assertEquals("com.welmelor.app.activity.LoginActivity", login.getAction());
        assertTrue(login.getBooleanExtra("isLogout", false));
        // the app's own check of a result code does the same
        assertFalse(com.welmelor.app.utils.Utils.isState("31"));
        assertEquals("com.welmelor.app.activity.LoginActivity", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(com.welmelor.app.utils.Utils.isState("0"));
    }

    /**
     * Stores one callback's result; done is set on either path, so await ends on success and on
     * failure alike.
     */
    private static class Outcome<T> {
        T data;
        String failCode;
        boolean done;

        void success(T t) {
            data = t;
            done = true;
        }

        void fail(String code) {
            failCode = code;
            done = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 10000;
            // Up to ten seconds of idling the main looper in 10 ms steps.
            while (!done && System.currentTimeMillis() < end) {
                idle();
            }
            assertTrue("no answer", done);
        }
    }

    /**
     * Runs the tasks queued on the main looper, where callbacks are posted, then sleeps so the
     * request on its own thread can make progress.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drains the request body into a UTF-8 string; the loop ends once read returns no more bytes.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
