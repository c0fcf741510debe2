/*
 * Runs OkHttpApi.post against a JDK HttpServer in the same process, bound to a free local port.
 * Its one handler records the decoded request body and chooses a reply by path suffix: a login
 * object envelope, a device list, a string envelope with a non-zero code, or a plain-text 500 for
 * any other path. Before each test, setUp initialises OkGo and registers the common param app=4,
 * which the first test shows is sent ahead of the request's own params. Callbacks come through the
 * Android main looper, so Rec.await keeps idling it until onAfter fires; onAfter is the hook that
 * every test uses to detect completion, on success and on failure.
 */
package com.brirolor.global.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.model.HttpParams;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;

/** The app's form POSTs: common params, the envelope parsed into the callback's type, main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpApiTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's thread and read on the test thread, hence atomic; holds the
     * URL-decoded form body of the latest request.
     */
    private final AtomicReference<String> lastBody = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody.set(URLDecoder.decode(read(exchange.getRequestBody()), "UTF-8"));
            String path = exchange.getRequestURI().getPath();
            String json;
            int status = 200;
            // The match is on the end of the path, so the login test's doubled slash in
            // //api/app/login still reaches this branch.
            if (path.endsWith("/login")) {
                json = "{\"resultCode\":\"0\",\"msg\":\"ok\",\"idnName\":\"http://files/\","
                        + "\"data\":{\"comId\":\"c1\",\"account\":\"13800000000\",\"isAudited\":\"1\"}}";
            } else if (path.endsWith("/list")) {
                json = "{\"resultCode\":\"0\",\"msg\":\"\",\"data\":[{\"device_num\":\"9001\",\"dtid\":2}]}";
            } else if (path.endsWith("/unlock")) {
                // A non-zero resultCode still arrives in onSuccess; the test reads the code from
                // the parsed envelope.
                json = "{\"resultCode\":\"5\",\"msg\":\"busy\",\"data\":\"true\"}";
            } else {
                // Not JSON and status 500, to drive the error path.
                json = "oops";
                status = 500;
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            // The content length has to be sent before the body is written; try-with-resources
            // then closes the stream, which ends the exchange.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        OkGo.init((Application) RuntimeEnvironment.getApplication());
        // From here on, every request carries app=4 ahead of its own params.
        OkGo.get().addCommonParams(new HttpParams("app", "4"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void formPostCarriesCommonParamsAndParsesObjectEnvelope() {
        final Rec<ResultObj<UserInfo>> rec = new Rec<>();
        HttpParams params = new HttpParams();
        params.put("m", "13800000000");
        params.put("loginType", 9);
        // The callback's type argument is the shape the response is parsed into, here an object
        // envelope with UserInfo as data; loginType is an int but goes out as the text 9.
        OkHttpApi.post(base + "//api/app/login", this, params, new JsonCallback<ResultObj<UserInfo>>() {
            @Override
            public void onSuccess(ResultObj<UserInfo> obj, Call call, Response response) {
                rec.data = obj;
                rec.mainThread = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onAfter(ResultObj<UserInfo> obj, Exception e) {
                rec.after = true;
                rec.error = e;
            }
        });
        rec.await();

        // Common params come first, then the request params in the order they were put.
        assertEquals("app=4&m=13800000000&loginType=9", lastBody.get());
        // Recorded inside onSuccess, so this proves the success callback ran on the main thread.
        assertTrue(rec.mainThread);
        assertNull(rec.error);
        assertEquals("0", rec.data.getResultCode());
        assertEquals("http://files/", rec.data.getIdnName());
        assertEquals("c1", rec.data.getData().getComId());
        assertEquals("1", rec.data.getData().getIsAudited());
    }

    @Test
    public void arrayAndStringEnvelopes() {
        final Rec<ResultList<Equipment>> list = new Rec<>();
        // This overload takes no tag; the list envelope's data becomes a List of Equipment, with
        // dtid read as a number.
        OkHttpApi.post(base + "/list", new HttpParams("account", "a"), new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onSuccess(ResultList<Equipment> r, Call call, Response response) {
                list.data = r;
            }

            @Override
            public void onAfter(ResultList<Equipment> r, Exception e) {
                list.after = true;
            }
        });
        list.await();
        assertEquals("9001", list.data.getData().get(0).getDevice_num());
        assertEquals(2, list.data.getData().get(0).getDtid());

        final Rec<ResultString> str = new Rec<>();
        OkHttpApi.post(base + "/unlock", new HttpParams(), new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString r, Call call, Response response) {
                str.data = r;
            }

            @Override
            public void onAfter(ResultString r, Exception e) {
                str.after = true;
            }
        });
        str.await();
        assertEquals("5", str.data.getResultCode());
        assertEquals("true", str.data.getData());
    }

    @Test
    public void httpErrorGoesToOnErrorWithToastThenOnAfter() {
        final Rec<ResultString> rec = new Rec<>();
        // /broken hits the 500 branch: onSuccess never runs, onAfter gets a non-null exception,
        // and the app's fixed failure toast is shown.
        OkHttpApi.post(base + "/broken", new HttpParams(), new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString r, Call call, Response response) {
                rec.data = r;
            }

            @Override
            public void onAfter(ResultString r, Exception e) {
                rec.after = true;
                rec.error = e;
            }
        });
        rec.await();
        assertNull(rec.data);
        assertNotNull(rec.error);
        assertEquals("请求失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    /** What a callback saw; await runs the main looper until onAfter has come. */
    private static class Rec<T> {
        /**
         * Parsed response, set only by onSuccess; stays null when the request fails.
         */
        T data;
        /**
         * Set by onAfter and polled by await; the loop ends once it is true.
         */
        boolean after;
        boolean mainThread;
        Exception error;

        void await() {
            // At most ten seconds; each pass runs queued main-looper tasks, then sleeps 10 ms so
            // the network call on another thread can finish.
            long end = System.currentTimeMillis() + 10000;
            while (!after && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            // Fails with "no answer" if onAfter did not arrive in time.
            assertTrue("no answer", after);
        }
    }

    /**
     * Drains the stream into a UTF-8 string; the loop ends once read returns no more bytes.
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
