/*
 * Exercises LoginActivity in both modes against the StandIns server, after AppRun.start has
 * prepared the app. Tests that need a full login go through AppFlow.mainAfterLogin. The others
 * fill the fields and click btn_login directly. Refusals made on the device are checked from the
 * latest toast with no waiting. Replies from the server are awaited with AppRun.waitFor. The
 * screen opens in SMS mode, so passwordMode switches it over before filling the fields.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolor.global.entity.SessionCache;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.fragment.Family2Fragment;
import com.welmelor.app.fragment.H5Fragment;
import com.welmelor.app.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Log in by password (6-20 characters, sent as MD5) or by the SMS code the server issued (the default mode). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private LoginActivity login;

    @Before
    public void setUp() {
        app = AppRun.start();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    @Test
    public void passwordLoginLandsOnTheServersTabs() {
        // The first seeded account has all four tabs.
        MainActivity main = AppFlow.mainAfterLogin("13800000001", "123456");
        assertEquals("13800000001", SessionCache.get().getAccount());
        assertEquals("123456", SessionCache.get().getPwd());
        String[] names = {"首页", "商城", "家居", "我的"};
        int[] tabs = {R.id.ll_bottom1, R.id.ll_bottom2, R.id.ll_bottom3, R.id.ll_bottom4};
        for (int i = 0; i < 4; i++) {
            LinearLayout tab = main.findViewById(tabs[i]);
            assertEquals(View.VISIBLE, tab.getVisibility());
            // Child 1 of each tab layout is the label TextView.
            assertEquals(names[i], ((TextView) tab.getChildAt(1)).getText().toString());
        }
        assertTrue(main.findViewById(R.id.ll_bottom1).isSelected());
        // The fragment list follows the tab order: two web pages, then family, then the profile
        // page.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof H5Fragment);
        assertTrue(pages.get(1) instanceof H5Fragment);
        assertTrue(pages.get(2) instanceof Family2Fragment);
        assertTrue(pages.get(3) instanceof MineFragment);
    }

    @Test
    public void switchingCommunityLogsInAgainWithTheSavedPassword() {
        AppFlow.mainAfterLogin("13800000001", "123456");
        // The isSwitchCommunity extra makes the screen log in again on its own with the account
        // and password that the previous login saved. No field is filled here.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isSwitchCommunity", true)).setup().get();
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        passwordMode("13800000001", "654321");
        AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // The application's shadow sees starts from every activity, so a null here means the
        // screen opened nothing after the refusal.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordOutOf6To20AndBadPhoneAreRefusedBeforeSending() {
        // The lengths sit just past the allowed 6-20 range: 5 and 21 characters. The phone on the
        // third try has 10 digits, one too few.
        passwordMode("13800000001", "12345");
        assertEquals("新密码错误", ShadowToast.getTextOfLatestToast());
        passwordMode("13800000001", "123456789012345678901");
        assertEquals("新密码错误", ShadowToast.getTextOfLatestToast());
        passwordMode("1380000000", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        AppRun.waitFor(() -> true);
        // The first seeded user still has no lastLogin, which shows that none of the three refused
        // tries reached the server's login.
        assertFalse(StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject().has("lastLogin"));
    }

    @Test
    public void smsCodeLoginIsTheDefaultAndTakesTheIssuedCode() {
        // The type toggle offers "password login", so SMS mode is the one in effect.
        assertEquals("密码登录", text(R.id.tv_login_type));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_sms).getVisibility());
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        login.findViewById(R.id.tv_login_sms).performClick();
        AppRun.waitFor(() -> StandIns.server.lastSmsCode("13800000001") != null);

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(StandIns.server.lastSmsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongOrShortSmsCodeIsRefused() {
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        login.findViewById(R.id.tv_login_sms).performClick();
        AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = StandIns.server.lastSmsCode("13800000001");

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.btn_login).performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(login.isFinishing());
    }

    private void passwordMode(String phone, String pwd) {
        // The mode is toggled only while the SMS button is visible, so repeated calls stay in
        // password mode instead of flipping back.
        if (login.findViewById(R.id.tv_login_sms).getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.tv_login_type).performClick();
        }
        ((EditText) login.findViewById(R.id.et_login_name)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
