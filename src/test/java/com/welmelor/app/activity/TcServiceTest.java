/*
 * Starts TcService, connects it to the cloud, and plays a remote door station through RemoteParty:
 * incoming video and voice calls open CallVideoActivity, answering shows the door's name,
 * unlocking brings the success toast, and a call from an unknown client opens nothing. A kick-out
 * from the cloud sends the app to login as a logout.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.service.TcService;
import com.yzx.api.CallType;
import com.yzxtcp.RemoteParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A door station calls in; TcService opens the call screen; a kick-out logs out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcServiceTest extends DoorTestBase {

    /**
     * Runs queued main-thread work first, since the service starts screens from posted callbacks;
     * returns null when nothing was started.
     */
    private Intent nextStarted() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void incomingDoorCallIsAnsweredAndUnlocks() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildService(TcService.class).create();
        connectCloud();
        RemoteParty.addClient("door101001");
        RemoteParty.addClient("door999");
        // the door list as the door hub caches it
        tapAndOpen(openHub(), R.id.tv_access_door, AccessDoorActivity.class);

        // The call comes in from the door101001 client, and the call screen is opened as an
        // incoming call under D101001.
        RemoteParty.call("door101001", CallType.VIDEO, "", "");
        Intent intent = nextStarted();
        assertEquals(CallVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("is_call_out", true));
        assertEquals("D101001", intent.getStringExtra("call_num"));
        CallVideoActivity call = track(Robolectric.buildActivity(CallVideoActivity.class, intent).setup()).get();
        idle();
        call.findViewById(R.id.iv_call_answer).performClick();
        // Answering is handled on the main thread, so the test idles before reading the call tips.
        idle();
        assertEquals("正在与小区东门通话", ((TextView) call.findViewById(R.id.txt_call_tips)).getText().toString());
        call.findViewById(R.id.iv_call_unlock).performClick();
        waitForToast("开门成功");
        RemoteParty.hangUp();
        // The screen finishes only some time after the hang-up, so the clock is advanced before
        // the check.
        idleFor(2);
        assertTrue(call.isFinishing());

        // a voice call gets the call screen too; an unknown caller is ignored
        RemoteParty.call("door101001", CallType.VOICE, "", "");
        assertEquals(CallVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
        RemoteParty.hangUp();
        idle();
        RemoteParty.call("door999", CallType.VIDEO, "", "");
        // door999 is a registered client but still starts no screen.
        assertNull(nextStarted());
    }

    @Test
    public void kickOutLogsOut() {
        Robolectric.buildService(TcService.class).create();
        connectCloud();
        RemoteParty.kickOut();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The kick-out opens login with isLogout set.
        assertTrue(login.getBooleanExtra("isLogout", false));
    }
}
