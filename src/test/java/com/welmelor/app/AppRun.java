package com.welmelor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolor.global.Constants;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.model.HttpParams;
import com.brirolor.global.util.MD5Utils;
import com.welmelor.app.http.OkHttpRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The app's screens in a test: the stand-ins up and the app pointed at them, the session and
 * HTTP set up as MyApplication.onCreate does, a previous login, and waiting for replies.
 */
public final class AppRun {

    /** Stand-ins back to the seed, the app pointed at them, no saved account. */
    public static Application start() {
        StandIns.reset();
        // The update path is fixed when Constants first loads; each test's storage is that one.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(Constants.DOWNLOAD_INSTALL_PATH).getParentFile().getParentFile().toPath());
        Application app = RuntimeEnvironment.getApplication();
        // as MyApplication.onCreate (again, harmless, where it runs)
        SessionCache.init(app);
        OkGo.init(app);
        OkGo.get().addCommonParams(new HttpParams("app", "4"));
        SessionCache.get().logout();
        return app;
    }

    /** The session a password login of this seed account leaves (password 123456). */
    public static UserInfo loginAs(final String account) {
        final AtomicBoolean done = new AtomicBoolean();
        OkHttpRequest.login(null, account, MD5Utils.str2MD5Up("123456"), "1", "", "", "",
                new JsonCallback<ResultObj<UserInfo>>() {
                    @Override
                    public void onSuccess(ResultObj<UserInfo> obj, Call call, Response response) {
                        SessionCache.get().setAccount(account);
                        SessionCache.get().setPwd("123456");
                        SessionCache.get().setUserInfo(obj.getData());
                        SessionCache.get().setIdnName(obj.getIdnName());
                        done.set(true);
                    }
                });
        waitFor(done::get);
        return SessionCache.get().getUserInfo();
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on it), at most 5 s. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor("the condition", 5000, condition);
    }

    /** The same, at most millis; a failure names what was awaited. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    private AppRun() {
    }
}
