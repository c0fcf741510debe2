/*
 * Feeds pushes in through JPushInterface and watches what the app does in response: activities
 * started, read from the Application's shadow, and broadcasts sent. A tapped notification whose
 * extras carry type "td" and an http url opens H5PushActivity on that url with the user query
 * added. Any other extras open nothing. A custom message sends the parking refresh broadcast only
 * when it carries extras.
 */
package com.welmelor.app.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activityh5.H5PushActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.jpush.android.api.JPushInterface;

/** Pushes as the SDK broadcasts them to the manifest's receiver: tapped "td" pages, parking refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JPushReceiverTest {

    /**
     * Action of the broadcast that asks parking message lists to reload; refreshSent() looks for
     * it.
     */
    private static final String REFRESH = "com.brirolor.cp.msg.refresh";
    private Application app;

    @Before
    public void setUp() {
        app = AppRun.start();
        AppRun.loginAs("13800000001");
        // The SDK is initialised and resumed after login, so pushes reach the receiver with a
        // logged-in user.
        JPushInterface.init(app);
        JPushInterface.resumePush(app);
        // Runs AppRun.waitFor once, with a condition that already holds, before any push is
        // delivered.
        AppRun.waitFor(() -> true);
    }

    @Test
    public void tappedTdNotificationOpensItsPage() {
        String url = StandIns.server.baseUrl() + "view/notice/notice.html?id=5";
        // deliverNotification returns the notification id, which openNotification needs in order
        // to act as the user's tap.
        int id = JPushInterface.deliverNotification(app, "m1", "停水通知", "明日停水",
                "{\"type\":\"td\",\"url\":\"" + url + "\"}");
        AppRun.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());   // shown, not yet tapped

        JPushInterface.openNotification(app, id);
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(H5PushActivity.class.getName(), open.getComponent().getClassName());
        H5PushActivity page = Robolectric.buildActivity(H5PushActivity.class, open).setup().get();
        // The url already holds "?id=5", so the user query is joined with "&".
        assertEquals(url + "&account=13800000001&comId=101", ((WebView) page.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void tapsOfOtherTypesOrNonHttpUrlsOpenNothing() {
        // Each case misses one condition: the wrong type, a relative url, no url, an empty object,
        // and no JSON at all.
        String[] extras = {"{\"type\":\"news\",\"url\":\"http://127.0.0.1/view/a.html\"}",
                "{\"type\":\"td\",\"url\":\"/view/a.html\"}", "{\"type\":\"td\"}", "{}", ""};
        for (String e : extras) {
            JPushInterface.openNotification(app, JPushInterface.deliverNotification(app, "m2", "t", "a", e));
        }
        AppRun.waitFor(() -> true);
        // None of the five taps may start a screen, checked once after all of them.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customMessageRefreshesParkingMessagesOnlyWithExtras() {
        JPushInterface.deliverMessage(app, "m3", "停车缴费提醒", "粤B12345 待缴20.00元", "", null);
        AppRun.waitFor(() -> true);
        // The first message has empty extras, so no refresh broadcast is expected; the same
        // message with extras below must send one.
        assertFalse(refreshSent());

        JPushInterface.deliverMessage(app, "m4", "停车缴费提醒", "粤B12345 待缴20.00元", "{\"action\":\"pay\"}", null);
        AppRun.waitFor(this::refreshSent);
        assertTrue(refreshSent());
    }

    /**
     * Scans every broadcast the Application has sent so far, not only the latest one.
     */
    private boolean refreshSent() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (REFRESH.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }
}
