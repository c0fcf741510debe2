package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirolor.global.Config;
import com.brirolor.smarthome.page.main.SmartHomeActivity;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.activityh5.H5MainActivity;
import com.welmelor.app.smarthome.activity.SmartHomeModifyActivity;
import com.welmelor.app.smarthome.activity.SmartUHomeActivity;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.wulian.WulianGatewayActivity;
import com.welmelor.app.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The test entry's buttons open the screens they name. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Before
    public void setUp() {
        AppRun.start();
    }

    @Test
    public void buttonsOpenTheScreensTheyName() throws Exception {
        TestActivity entry = AppFlow.testEntry();
        assertEquals(StandIns.server.baseUrl(), Config.BASE_URL);
        // Buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i.
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_7, R.id.btn_8, R.id.btn_9};
        Class<?>[] screens = {SplashActivity.class, LoginActivity.class, H5MainActivity.class, WXPayEntryActivity.class,
                SmartHomeActivity.class, WulianGatewayActivity.class, SmartUHomeActivity.class, SmartHomeModifyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            entry.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(entry).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is built from the intent the button started, so the extras the entry put
            // in are what the screen sees.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), next).setup();
            assertTrue(screens[i].getName(), screens[i].isInstance(screen.get()));
            // closed again (the smart-home screen holds the gateway port while it is open)
            screen.pause().stop().destroy();
        }
        // SmartConfigs.mUHomeServiceImpl is static, so it is not released by destroying the
        // screens; it is released here.
        SmartConfigs.mUHomeServiceImpl.release();
        // "set the login password" asks first, then opens the password screen in modify mode
        entry.findViewById(R.id.btn_11).performClick();
        // The button only shows a confirm dialog; the password screen starts after the confirm
        // tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("modifyPwd", false));
        // Opening the screen checks that it sets up with the modifyPwd extra.
        AppFlow.open(next);
    }
}
