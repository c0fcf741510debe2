/*
 * Checks what MainActivity shows after AppFlow.mainAfterLogin for different seeded users. Some
 * tests first change the server's record for a user, so the login reply carries that value: an
 * unset password or an unaudited room. One flow then sets a new password through ForgetPwdActivity
 * and logs in again. That proves the server keeps only the new password.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.fragment.MineFragment;
import com.welmelor.app.fragment.WulianFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home screen: two server tabs, the first-password prompt, room binding for an unaudited user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppRun.start();
    }

    @Test
    public void twoTabsUseTheOuterSlots() {
        // The third seeded account has two tabs. They take slots 1 and 4, and the middle two are
        // hidden.
        MainActivity main = AppFlow.mainAfterLogin("13800000003", "123456");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom3).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom4).getVisibility());
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof WulianFragment);   // company "2": the zigbee family tab
        assertTrue(pages.get(1) instanceof MineFragment);
    }

    @Test
    public void noPasswordYetPromptsToSetOneAndTheNewOneLogsIn() throws Exception {
        // The record is changed before the login so that the login reply reports no password set,
        // which is what raises the prompt.
        StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("setPwd", "0");
        AppFlow.mainAfterLogin("13800000001", "123456");
        Dialog prompt = null;
        // Several dialogs may be shown. The last one holding dlg_message is kept; if none has it,
        // prompt stays null and the next assertion throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.dlg_message) != null) {
                prompt = d;
            }
        }
        assertEquals("您还没有设置登录密码，是否现在设置？",
                ((TextView) prompt.findViewById(R.id.dlg_message)).getText().toString());
        prompt.findViewById(R.id.dlg_confirm).performClick();
        // AppFlow.open can throw a checked exception, which is why the test declares throws
        // Exception.
        ForgetPwdActivity set = AppFlow.open(AppFlow.nextStarted());
        assertTrue(set.getIntent().getBooleanExtra("modifyPwd", false));

        set.findViewById(R.id.tv_forget_send_sms).performClick();
        AppRun.waitFor(() -> StandIns.server.lastSmsCode("13800000001") != null);
        ((EditText) set.findViewById(R.id.et_forget_code)).setText(StandIns.server.lastSmsCode("13800000001"));
        ((EditText) set.findViewById(R.id.et_forget_pwd)).setText("654321");
        ((EditText) set.findViewById(R.id.et_forget_pwd_verify)).setText("654321");
        set.findViewById(R.id.btn_forget_commit).performClick();
        AppRun.waitFor(set::isFinishing);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_login_type).performClick();
        ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // After the change the old password is refused by the server, and the screen stays open.
        AppRun.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.mainAfterLogin("13800000001", "654321");
    }

    @Test
    public void doorAndFamilyLockSendUnauditedUserToBindRoom() {
        // Marking the first user unaudited before login makes both door entries send the user to
        // BindRoomActivity.
        StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("isAudited", "0");
        MainActivity main = AppFlow.mainAfterLogin("13800000001", "123456");
        main.findViewById(R.id.tv_door).performClick();
        assertEquals("房屋尚未通过审核，请先绑定房间", ShadowToast.getTextOfLatestToast());
        assertEquals(BindRoomActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());

        // The family tab is selected first, because tv_family_lock belongs to that page.
        main.findViewById(R.id.ll_bottom3).performClick();
        main.findViewById(R.id.tv_family_lock).performClick();
        assertEquals(BindRoomActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
    }
}
