/*
 * Sends a suggestion from SuggestActivity as a logged-in user, checking first the empty-text
 * refusal and then the entry the server stores in its error log with the account number.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Suggestions reach the server's log with the account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestActivityTest {

    @Test
    public void suggestionReachesTheServer() {
        AppRun.start();
        AppRun.loginAs("13800000001");
        SuggestActivity screen = Robolectric.setupActivity(SuggestActivity.class);
        screen.findViewById(R.id.btn_suggest_commit).performClick();
        // An empty submit is refused with a toast before any request is made.
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_suggest)).setText("门禁开门慢");
        screen.findViewById(R.id.btn_suggest_commit).performClick();
        // The screen finishes once the server has answered, so after this the log entry is in
        // place.
        AppRun.waitFor(screen::isFinishing);
        JsonObject log = StandIns.server.state().getAsJsonArray("errLog").get(0).getAsJsonObject();
        // The server stores the account under m and the text under elog.
        assertEquals("13800000001", log.get("m").getAsString());
        assertEquals("门禁开门慢", log.get("elog").getAsString());
    }
}
