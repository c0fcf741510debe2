/*
 * Checks that a reply with result code 31 to an ordinary request sends the user to login to log
 * out. A session account is set, a new nickname is submitted on ModifyNicknameActivity, and the
 * test waits for the activity the app starts next. That intent must carry the LoginActivity action
 * and isLogout=true, and it must resolve to LoginActivity through the manifest.
 */
package com.welmelor.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.brirolor.global.entity.SessionCache;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.activity.ModifyNicknameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Result code "31" (a session the server no longer knows) on any request opens login to log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultCodeTest {

    @Test
    public void code31OpensLoginThroughTheManifestAction() {
        Application app = AppRun.start();
        SessionCache.get().setAccount("13900000000");
        ModifyNicknameActivity screen = Robolectric.setupActivity(ModifyNicknameActivity.class);
        ((EditText) screen.findViewById(R.id.et_nickname)).setText("新的昵称");
        screen.findViewById(R.id.btn_confirm).performClick();
        // The request answers asynchronously, so the test polls until an activity start has been
        // recorded.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welmelor.app.activity.LoginActivity", login.getAction());
        assertTrue(login.getBooleanExtra("isLogout", false));
        // The intent names only an action, so resolving it through the package manager shows that
        // the manifest maps that action to LoginActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(login, 0);
        assertEquals("com.welmelor.app.activity.LoginActivity", target.activityInfo.name);
        // The nickname screen is not finished; only the login screen opens on top of it.
        assertFalse(screen.isFinishing());
    }
}
