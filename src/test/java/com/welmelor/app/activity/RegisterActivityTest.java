/*
 * Covers RegisterActivity in its two modes against the StandIns server. Register mode is opened
 * from LoginActivity's register button. The user fills phone and code, picks a community in the
 * area dialog, then confirms a follow-up dialog. The server's users array grows from three seeded
 * records to four, and the session switches to the new phone. Bind mode, opened with the isBind
 * extra, hides the phone row and only binds the picked community for the account already in the
 * session.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.util.MD5Utils;
import com.google.gson.JsonObject;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code and a community from the located area picker; bind a community. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * This number is not among the seeded users, so a successful registration adds it as a new
     * record.
     */
    private static final String PHONE = "13800000009";

    private Application app;

    @Before
    public void setUp() {
        app = AppRun.start();
    }

    @Test
    public void registerWithCodeAndCommunityLogsInToMain() {
        // The screen is opened through the login screen's button, so its Intent is the one the app
        // builds.
        RegisterActivity register = fromLogin();
        ((EditText) register.findViewById(R.id.et_register_name)).setText(PHONE);
        register.findViewById(R.id.tv_send_sms).performClick();
        AppRun.waitFor(() -> StandIns.server.lastSmsCode(PHONE) != null);
        ((EditText) register.findViewById(R.id.et_register_code)).setText(StandIns.server.lastSmsCode(PHONE));
        pickLocatedCommunity(register);
        assertEquals("广东省深圳市阳光花园", ((TextView) register.findViewById(R.id.tv_community)).getText().toString());

        register.findViewById(R.id.btn_register).performClick();
        // A confirmation dialog appears after the register click. Its confirm button sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
        // Three users are seeded, so the new account sits at index 3.
        JsonObject user = StandIns.server.state().getAsJsonArray("users").get(3).getAsJsonObject();
        assertEquals(PHONE, user.get("account").getAsString());
        assertEquals("101", user.get("comId").getAsString());
        assertEquals(MD5Utils.str2MD5Up("123456"), user.get("pwd").getAsString());
        assertEquals(PHONE, SessionCache.get().getAccount());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        RegisterActivity register = fromLogin();
        ((EditText) register.findViewById(R.id.et_register_name)).setText(PHONE);
        register.findViewById(R.id.tv_send_sms).performClick();
        AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) register.findViewById(R.id.et_register_code)).setText(
                StandIns.server.lastSmsCode(PHONE).equals("0000") ? "1111" : "0000");
        pickLocatedCommunity(register);
        register.findViewById(R.id.btn_register).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        AppRun.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        // The users array is still at its three seeded records, so nothing was created.
        assertEquals(3, StandIns.server.state().getAsJsonArray("users").size());
        assertFalse(register.isFinishing());
    }

    @Test
    public void bindModeBindsThePickedCommunity() {
        // Bind mode works on the session's account, so the second seeded user is set before the
        // screen is created.
        SessionCache.get().setAccount("13800000002");
        RegisterActivity bind = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("isBind", true)).setup().get();
        assertEquals("绑定小区", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        // The phone-number row is hidden in bind mode.
        assertEquals(View.GONE, bind.findViewById(R.id.rl_register_num).getVisibility());
        pickLocatedCommunity(bind);
        bind.findViewById(R.id.btn_register).performClick();
        AppRun.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("101", StandIns.server.state().getAsJsonArray("users").get(1).getAsJsonObject()
                .get("comId").getAsString());
    }

    private RegisterActivity fromLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        try {
            // AppFlow.open throws a checked ClassNotFoundException, which is rethrown unchecked so
            // callers need no throws clause.
            return AppFlow.open(AppFlow.nextStarted());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The area query follows the location stand-in (Shenzhen); the picker opens on its community. */
    private static void pickLocatedCommunity(RegisterActivity screen) {
        screen.findViewById(R.id.ll_community).performClick();
        // The dialog can exist before the area reply fills it. The wait lasts until a button with
        // that label is also present.
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Depth-first search in child order, returning the first Button whose text matches, or null.
     * contentEquals compares the characters, so styled text matches too.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
