/*
 * One test checks the home door button. MainActivity connects the cloud and caches the door list
 * when it starts. A tap opens the door list, where the long-press shortcut is set to unlock and
 * the long press is checked against the server's unlockLog. The shortcut is then set to video, and
 * the long press must start an outgoing CallVideoActivity to the same door.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.yzxtcp.RemoteParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's door button, tap and long-press (shortcut unlock or video call). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorButtonTest extends DoorTestBase {

    @Test
    public void doorButtonOpensListAndLongPressUsesTheShortcut() {
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // MainActivity connects the cloud call and caches the door list at start
        waitFor(() -> !SPUtils.get().getString("equipment").isEmpty() && RemoteParty.connectedToken() != null);

        AccessDoorActivity doors = tapAndOpen(main, R.id.tv_door, AccessDoorActivity.class);
        ListView list = doors.findViewById(R.id.lv_door);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // rl_door saves row 0 (D101001) as an unlock shortcut, so the next long press unlocks it
        // through the server.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_door).performClick();

        main.findViewById(R.id.tv_door).performLongClick();
        waitForToast("开门成功");
        assertEquals("D101001", StandIns.server.state().getAsJsonArray("unlockLog")
                .get(0).getAsJsonObject().get("num").getAsString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Switching the same door to rl_video makes the long press start an outgoing video call to
        // door101001 instead of an unlock.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_video).performClick();
        main.findViewById(R.id.tv_door).performLongClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallVideoActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("is_call_out", false));
        assertEquals("door101001", call.getStringExtra("call_client"));
    }
}
