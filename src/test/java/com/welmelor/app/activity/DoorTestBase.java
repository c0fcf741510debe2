package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.brirolor.call.CloudCall;
import com.brirolor.call.CloudCallService;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.entity.UserInfo;
import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.model.HttpParams;
import com.brirolor.global.util.MD5Utils;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.StandIns;
import com.welmelor.app.http.OkHttpRequest;
import com.yzxtcp.RemoteParty;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The door screens against the stand-ins: the backend server and the cloud-call SDK (whose far
 * end RemoteParty plays the door stations). Each test starts logged in as LoginActivity leaves
 * the session after a password login of the audited seed account.
 */
public abstract class DoorTestBase {

    protected static final String ACCOUNT = "13800000001";
    protected Application app;
    /** the controller of the activity open() opened last */
    protected ActivityController<?> controller;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUpStandIns() {
        app = RuntimeEnvironment.getApplication();
        StandIns.start();
        StandIns.reset();
        SessionCache.init(app);
        OkGo.init(app);
        OkGo.get().addCommonParams(new HttpParams("app", "4"));
        // Wi-Fi, as NetWorkTools reads it (the default mobile network here counts as 2G)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        RemoteParty.removeAllClients();
        // what TcService does when the app starts
        CloudCallService.startSDK(app, true);
        login();
    }

    @After
    public void tearDownCloud() {
        // the screens go, and with them their EventBus and cloud-call registrations
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).destroy();
            }
        }
        CloudCall.uninit();
        idle();
        CloudCallService.stopSDK(app);
    }

    /** A password login, keeping the session as LoginActivity does. */
    private void login() {
        final ResultObj<UserInfo>[] reply = new ResultObj[1];
        OkHttpRequest.login(this, ACCOUNT, MD5Utils.str2MD5Up("123456"), "1", "", "0", "0",
                new JsonCallback<ResultObj<UserInfo>>() {
                    @Override
                    public void onSuccess(ResultObj<UserInfo> obj, Call call, Response response) {
                        reply[0] = obj;
                    }
                });
        waitFor(() -> reply[0] != null);
        assertEquals("0", reply[0].getResultCode());
        SessionCache.get().setAccount(ACCOUNT);
        SessionCache.get().setPwd("123456");
        SessionCache.get().setUserInfo(reply[0].getData());
        SessionCache.get().setIdnName(reply[0].getIdnName());
    }

    /** What MainActivity does at start: the cloud-call token from the server, saved and connected. */
    protected void connectCloud() {
        final String[] token = new String[1];
        OkHttpRequest.getYZXToken(new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString r, Call call, Response response) {
                token[0] = r.getData();
            }
        });
        waitFor(() -> token[0] != null);
        SPUtils.get().putString("yzxToken", token[0]);
        CloudCall.connect(token[0]);
        idle();
        assertTrue(CloudCall.isConnected());
    }

    /** The door hub, opened as the family tabs' lock entry opens it. */
    protected AccessMainActivity openHub() {
        return track(Robolectric.buildActivity(AccessMainActivity.class).setup()).get();
    }

    /** Taps a view of the activity and opens the activity it started. */
    protected <T extends Activity> T tapAndOpen(Activity from, int viewId, Class<T> next) {
        from.findViewById(viewId).performClick();
        return open(from, next);
    }

    /** Waits until the activity starts the next one and opens it. */
    protected <T extends Activity> T open(Activity from, Class<T> next) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        ActivityController<T> c = track(Robolectric.buildActivity(next, started[0]).setup());
        controller = c;
        return c.get();
    }

    protected <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
        opened.add(c);
        return c;
    }

    protected static void tapRowChild(ListView list, int position, int childId) {
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(childId).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper until the condition holds (HTTP replies), at most 5 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
