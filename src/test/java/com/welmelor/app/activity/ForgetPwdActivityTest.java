/*
 * Drives ForgetPwdActivity against the StandIns server: it asks for a code, reads the issued code
 * back from the server, fills the form and checks the stored password. setUp puts PHONE into
 * SessionCache before the activity is created, so the name field starts filled. Checks that run on
 * the device show their toast at once. Checks that need the server are awaited with
 * AppRun.waitFor.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.EditText;

import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.util.MD5Utils;
import com.google.gson.JsonObject;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Reset password: an SMS code of type 1, two equal passwords of 6-20 characters, sent as MD5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgetPwdActivityTest {

    private static final String PHONE = "13800000002";

    private ForgetPwdActivity screen;

    @Before
    public void setUp() {
        AppRun.start();
        // This must happen before setupActivity, because the screen reads the account while it is
        // being created; the assertion in the first test depends on it.
        SessionCache.get().setAccount(PHONE);
        screen = Robolectric.setupActivity(ForgetPwdActivity.class);
    }

    @Test
    public void codeFromServerSetsTheNewPassword() {
        assertEquals(PHONE, text(R.id.et_forget_name));
        screen.findViewById(R.id.tv_forget_send_sms).performClick();
        // The server records the code first, and the toast comes only after the reply is handled.
        // Both are awaited in that order.
        AppRun.waitFor(() -> StandIns.server.lastSmsCode(PHONE) != null);
        AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        fill(StandIns.server.lastSmsCode(PHONE), "654321", "654321");
        screen.findViewById(R.id.btn_forget_commit).performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // The second seeded user is the record these tests read as PHONE's; the last test sees its
        // password still at MD5("123456").
        JsonObject user = StandIns.server.state().getAsJsonArray("users").get(1).getAsJsonObject();
        assertEquals(MD5Utils.str2MD5Up("654321"), user.get("pwd").getAsString());
        assertEquals("1", user.get("setPwd").getAsString());
    }

    @Test
    public void refusesWrongCodeAndBadPasswords() {
        screen.findViewById(R.id.tv_forget_send_sms).performClick();
        AppRun.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = StandIns.server.lastSmsCode(PHONE);

        fill("123", "654321", "654321");
        screen.findViewById(R.id.btn_forget_commit).performClick();
        // No wait is needed here: a 3-digit code is refused before any request, so the toast is
        // already the latest.
        assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
        fill(code, "654321", "654320");
        screen.findViewById(R.id.btn_forget_commit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        fill(code, "12345", "12345");
        screen.findViewById(R.id.btn_forget_commit).performClick();
        assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());

        // The code is picked so it can never equal the issued one: if the server sent "0000" the
        // test sends "1111", otherwise "0000".
        fill(code.equals("0000") ? "1111" : "0000", "654321", "654321");
        screen.findViewById(R.id.btn_forget_commit).performClick();
        // showedToast looks at every toast shown, not just the latest, so a later toast cannot
        // hide the server's message.
        AppRun.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertFalse(screen.isFinishing());
        assertEquals(MD5Utils.str2MD5Up("123456"),
                StandIns.server.state().getAsJsonArray("users").get(1).getAsJsonObject().get("pwd").getAsString());
    }

    private void fill(String code, String pwd, String again) {
        ((EditText) screen.findViewById(R.id.et_forget_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_forget_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_forget_pwd_verify)).setText(again);
    }

    private String text(int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
