package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brirolor.global.Config;
import com.brirolor.global.util.SPUtils;
import com.google.gson.JsonObject;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.standin.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The test entry points the app at another server. The test has a sandbox of its
 * own (an instrumented-package list no other test names), as an app process started at
 * TestActivity is: OkHttpRequest, which copies Config.BASE_URL when it loads, loads after the Save.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.welmelor.app.freshprocess")
public class ServerSwitchTest {

    @Test
    public void addressesOfASecondServerSavedThereTakeTheLogin() throws Exception {
        BackendServer first = BackendServer.start(0), second = BackendServer.start(0);
        try {
            // a previous Save pointed the app at the first server
            SPUtils.get().putString("api", first.baseUrl());
            SPUtils.get().putString("web", first.baseUrl());
            TestActivity entry = launchEntry();
            assertEquals(first.baseUrl(), Config.BASE_URL);

            ((EditText) entry.findViewById(R.id.et_base_url)).setText(second.baseUrl());
            ((EditText) entry.findViewById(R.id.et_web_base_url)).setText(second.baseUrl());
            entry.findViewById(R.id.btn_save).performClick();
            assertEquals(second.baseUrl(), Config.H5BASE_URL);

            // open the app from the entry and log in
            entry.findViewById(R.id.btn_2).performClick();
            LoginActivity login = AppFlow.open(shadowOf(entry).getNextStartedActivity());
            login.findViewById(R.id.tv_login_type).performClick();
            ((EditText) login.findViewById(R.id.et_login_name)).setText("13800000001");
            ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(MainActivity.class.getName(), AppFlow.nextStarted().getComponent().getClassName());
            AppRun.waitFor(() -> account(second).has("lastLogin"));
            assertFalse(account(first).has("lastLogin"));

            // the entry opened again points the app at the saved server
            TestActivity again = launchEntry();
            assertEquals(second.baseUrl(), ((EditText) again.findViewById(R.id.et_base_url)).getText().toString());
            assertEquals(second.baseUrl(), Config.BASE_URL);
        } finally {
            first.stop();
            second.stop();
        }
    }

    private static TestActivity launchEntry() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), TestActivity.class);
        return Robolectric.buildActivity(TestActivity.class, launch).setup().get();
    }

    private static JsonObject account(BackendServer server) {
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject();
    }
}
