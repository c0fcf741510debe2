/*
 * Exercises the fourth bottom tab of MainActivity after a login through AppFlow. setUp waits until
 * the coupon counter shows its loaded text, so every test sees the tab filled from the server
 * state. The tests read counters and badges, and follow a nickname change from PersonActivity back
 * to this tab. They also clear the cache down to a logged-out login screen and check where each
 * link row sends the user. text() reads a TextView by id and is shared by all of them.
 */
package com.welmelor.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.entity.SessionCache;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activity.AboutActivity;
import com.welmelor.app.activity.LoginActivity;
import com.welmelor.app.activity.MainActivity;
import com.welmelor.app.activity.ModifyNicknameActivity;
import com.welmelor.app.activity.PersonActivity;
import com.welmelor.app.activity.SplashActivity;
import com.welmelor.app.activity.SuggestActivity;
import com.welmelor.app.activityh5.H5Activity;

import cn.jpush.android.api.JPushInterface;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Mine" tab: profile and counters, the nickname, log out, and its links. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = AppRun.start();
        // Robolectric's clock starts in 1970, where the coupon click time 0 would be "today"
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        main = AppFlow.mainAfterLogin("13800000001", "123456");
        main.findViewById(R.id.ll_bottom4).performClick();
        // The counter reaching its loaded value is the sign that the tab's data arrived; asserting
        // before that could read views that are not yet filled.
        AppRun.waitFor(() -> "3张".equals(text(main, R.id.tv_mine_ticket)));
    }

    @Test
    public void showsProfileCountersOrderDotsAndCouponBubble() {
        assertEquals("张业主", text(main, R.id.tv_mine_nickname));
        assertEquals("阳光花园", text(main, R.id.tv_mine_community));
        assertEquals("200.00", text(main, R.id.tv_mine_umoney));
        assertEquals("2个", text(main, R.id.tv_mine_redpacket));
        assertEquals("120", text(main, R.id.tv_mine_credit));
        // Dots show for unpaid and paying orders but not for refunds. The bubble warns of one
        // coupon about to expire, which relies on the clock set in setUp.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_mine_paynot).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_mine_paying).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.dot_mine_refund).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_bubble).getVisibility());
        assertEquals("您有1张卡券即将过期", text(main, R.id.tv_main_bubble));
    }

    @Test
    public void nicknameChangedInTheProfileShowsHere() throws Exception {
        main.findViewById(R.id.tv_mine_person).performClick();
        PersonActivity person = AppFlow.open(AppFlow.nextStarted());
        person.findViewById(R.id.rl_person_nickname).performClick();
        // PersonActivity starts the nickname screen for a result, so the intent is read from the
        // for-result record of PersonActivity's shadow.
        Intent open = shadowOf(person).getNextStartedActivityForResult().intent;
        ModifyNicknameActivity modify = Robolectric.buildActivity(ModifyNicknameActivity.class, open).setup().get();
        ((EditText) modify.findViewById(R.id.et_nickname)).setText("小张");
        modify.findViewById(R.id.btn_confirm).performClick();
        AppRun.waitFor(modify::isFinishing);
        // Robolectric does not pass results between separately built activities, so the result
        // that modify set is handed to person by hand. The main screen's tab must then show the
        // new name.
        shadowOf(person).receiveResult(open, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        AppRun.waitFor(() -> "小张".equals(text(main, R.id.tv_mine_nickname)));
    }

    @Test
    public void clearCacheLogsOutAndARestartShowsLogin() throws Exception {
        main.findViewById(R.id.item_mine_cache).performClick();
        // This single confirm click clears the cache and logs out. The toast, the logout intent,
        // the emptied account and the stopped push service are all checked after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        Intent logout = AppFlow.nextStarted();
        assertTrue(logout.getBooleanExtra("isLogout", false));
        LoginActivity login = AppFlow.open(logout);
        assertEquals("", SessionCache.get().getAccount());
        assertTrue(JPushInterface.isPushStopped(app));
        assertTrue(main.isFinishing());
        // The new login screen stays open while the main screen finishes.
        assertFalse(login.isFinishing());

        // SplashActivity starts with both permissions already granted and with the session account
        // now empty. The next screen it starts must be login.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupActivity(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirPages() {
        main.findViewById(R.id.rl_item_invite).performClick();
        Intent invite = AppFlow.nextStarted();
        // The invite row opens H5Activity on the full address, with account and community
        // appended.
        assertEquals(H5Activity.class.getName(), invite.getComponent().getClassName());
        assertEquals(StandIns.server.baseUrl() + "view/user/recommend.html?account=13800000001&comId=101",
                invite.getStringExtra("url"));

        main.findViewById(R.id.rl_mine_ticket).performClick();
        // For the other H5 rows only a part of the address is checked, so their base part is not
        // pinned.
        assertTrue(AppFlow.nextStarted().getStringExtra("url").contains("/view/user/myCoupon.html?account=13800000001"));

        // refunding orders are the cancelled ones; finished orders the successful ones
        main.findViewById(R.id.rl_mine_refund).performClick();
        assertTrue(AppFlow.nextStarted().getStringExtra("url").contains("/view/user/cancelOrder.html?"));
        main.findViewById(R.id.rl_mine_finished).performClick();
        assertTrue(AppFlow.nextStarted().getStringExtra("url").contains("/view/user/sucessOrder.html?"));

        main.findViewById(R.id.item_mine_service).performClick();
        Intent dial = AppFlow.nextStarted();
        // The service row uses ACTION_DIAL, which opens the dialer with the number instead of
        // placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-86000001", dial.getDataString());

        main.findViewById(R.id.item_mine_suggest).performClick();
        assertEquals(SuggestActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.item_mine_about).performClick();
        assertEquals(AboutActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }

    /**
     * Casts the view to TextView; a wrong id or a non-text view fails the test with an exception.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
