/*
 * These tests exercise CallVideoActivity against the RemoteParty door client and the StandIns
 * server, using DoorTestBase to navigate and to advance time. @Before puts DOOR online and
 * connects the cloud, so dialling from the door list reaches a live peer. Tests that need an
 * offline door remove clients afterwards. The outgoing and incoming paths are checked through the
 * tips text, the UCSCall audio state, the server's unlockLog, the timeouts applied to unanswered
 * calls, and the CallRecordDao rows each finished call leaves.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.db.CallRecordDao;
import com.welmelor.app.entity.CallRecord;
import com.yzx.api.CallType;
import com.yzx.api.UCSCall;
import com.yzxtcp.RemoteParty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The video intercom with a door station, its timeouts and the call records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallVideoTest extends DoorTestBase {

    /**
     * DOOR is the client id the first door row dials and the id incoming calls are made from.
     */
    private static final String DOOR = "door101001";

    @Before
    public void doorOnline() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        // The door must be registered before connectCloud and any dialling.
        // dialingAnOfflineDoorShowsWhy clears it again to take the offline branch.
        RemoteParty.addClient(DOOR);
        connectCloud();
    }

    private static String tips(CallVideoActivity call) {
        return ((TextView) call.findViewById(R.id.txt_call_tips)).getText().toString();
    }

    /**
     * Opens the hub, then the door list, then taps the video icon on row 0, which opens the call
     * screen. The idle lets the first call state, either calling or offline, reach the tips text
     * before the caller asserts on it.
     */
    private CallVideoActivity dialFromDoorList() {
        AccessDoorActivity doors = tapAndOpen(openHub(), R.id.tv_access_door, AccessDoorActivity.class);
        tapRowChild((ListView) doors.findViewById(R.id.lv_door), 0, R.id.iv_u9_video);
        CallVideoActivity call = open(doors, CallVideoActivity.class);
        idle();
        return call;
    }

    /** The call screen as TcService opens it for a door calling in (a video call of a known door). */
    private ActivityController<CallVideoActivity> incomingCall() {
        // The door rings first, so UCSCall already reports ringing when the screen opens with
        // extras naming the same door.
        RemoteParty.call(DOOR, CallType.VIDEO, "", "");
        idle();
        Intent intent = new Intent(app, CallVideoActivity.class)
                .putExtra("is_call_out", false)
                .putExtra("call_client", DOOR)
                .putExtra("call_name", "小区东门")
                .putExtra("call_num", "D101001");
        ActivityController<CallVideoActivity> c = track(Robolectric.buildActivity(CallVideoActivity.class, intent).setup());
        idle();
        return c;
    }

    @Test
    public void videoCallDoorUnlockHangUpAndRecord() {
        CallVideoActivity call = dialFromDoorList();
        assertEquals(DOOR, UCSCall.getPeer());
        assertEquals("正在呼叫小区东门…", tips(call));

        RemoteParty.answer();
        idle();
        assertEquals("正在与小区东门通话", tips(call));
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_timer).getVisibility());
        assertTrue(UCSCall.isSpeakerphoneOn(app));
        // an answered call outlasts the unanswered-call timeout
        idleFor(95);
        assertFalse(call.isFinishing());

        // Once the call is answered, clicking the answer button must leave the mic unmuted. The
        // speaker button turns off the speakerphone that answering had turned on.
        call.findViewById(R.id.iv_call_answer).performClick();
        assertFalse(UCSCall.isMicMute());
        call.findViewById(R.id.iv_call_speaker).performClick();
        assertFalse(UCSCall.isSpeakerphoneOn(app));

        call.findViewById(R.id.iv_call_unlock).performClick();
        waitForToast("开门成功");
        // The unlock made from the call goes through the server and adds exactly one unlockLog
        // entry.
        assertEquals(1, StandIns.server.state().getAsJsonArray("unlockLog").size());

        call.findViewById(R.id.iv_call_hangup).performClick();
        // The screen shows the ended text and finishes a short time later; idling for 2 covers
        // that delay, as it does in the other tests.
        idleFor(2);
        assertEquals("通话已结束", tips(call));
        assertTrue(call.isFinishing());
        // The call record is read only after the activity is destroyed.
        controller.destroy();

        List<CallRecord> records = CallRecordDao.queryAll();
        assertEquals(1, records.size());
        CallRecord r = records.get(0);
        assertEquals("小区东门", r.getName());
        assertEquals(DOOR, r.getClient());
        assertEquals("10101", r.getUid());
        assertTrue(r.isCallOut() && r.isAnswer() && r.isUnlock() && r.isVideo());
    }

    @Test
    public void answerIncomingDoorCallUnlockAndDoorHangsUp() {
        ActivityController<CallVideoActivity> c = incomingCall();
        CallVideoActivity call = c.get();
        assertEquals("小区东门请求通话", tips(call));
        assertTrue(UCSCall.isRinging());

        call.findViewById(R.id.iv_call_answer).performClick();
        idle();
        assertEquals("正在与小区东门通话", tips(call));
        assertFalse(UCSCall.isRinging());

        call.findViewById(R.id.iv_call_unlock).performClick();
        waitForToast("开门成功");
        // 185 is past the 180 at which an unanswered incoming call ends, so an answered call must
        // stay open.
        idleFor(185);
        assertFalse(call.isFinishing());

        RemoteParty.hangUp();
        idleFor(2);
        assertTrue(call.isFinishing());
        c.destroy();

        CallRecord r = CallRecordDao.queryAll().get(0);
        assertTrue(!r.isCallOut() && r.isAnswer() && r.isUnlock());
        // queryByIsAnswer returns the missed calls, so an answered incoming call leaves that list
        // empty.
        assertTrue(CallRecordDao.queryByIsAnswer().isEmpty());
    }

    @Test
    public void unansweredCallsEndAfter90And180Seconds() {
        CallVideoActivity out = dialFromDoorList();
        // Worked times for the outgoing call: it is open at 89, shows the ended text at 90, and is
        // finishing by 92.
        idleFor(89);
        assertFalse(out.isFinishing());
        idleFor(1);
        assertEquals("通话已结束", tips(out));
        idleFor(2);
        assertTrue(out.isFinishing());
        controller.destroy();

        ActivityController<CallVideoActivity> in = incomingCall();
        // The incoming call is open at 179 and finishing by 182.
        idleFor(179);
        assertFalse(in.get().isFinishing());
        idleFor(3);
        assertTrue(in.get().isFinishing());
        in.destroy();

        // the door that called in and got no answer is a missed call
        List<CallRecord> missed = CallRecordDao.queryByIsAnswer();
        assertEquals(1, missed.size());
        assertFalse(missed.get(0).isCallOut());
        // There are two records in all, the unanswered outgoing one and the missed incoming one,
        // and only the incoming one counts as missed.
        assertEquals(2, CallRecordDao.queryAll().size());
    }

    @Test
    public void dialingAnOfflineDoorShowsWhy() {
        RemoteParty.removeAllClients();
        CallVideoActivity call = dialFromDoorList();
        assertEquals("门口机不在线", tips(call));
        idleFor(2);
        assertTrue(call.isFinishing());
    }

    @Test
    public void callRecordsAllAndMissed() {
        // Records are written straight to the DAO. The second one has no flags set, so it is
        // incoming and unanswered.
        CallRecord answered = new CallRecord();
        answered.setName("小区东门");
        answered.setIsCallOut(true);
        answered.setIsAnswer(true);
        CallRecordDao.insertRecord(answered);
        CallRecord missed = new CallRecord();
        missed.setName("2栋单元门");
        CallRecordDao.insertRecord(missed);

        CallRecordActivity records = tapAndOpen(openHub(), R.id.tv_access_record, CallRecordActivity.class);
        ListView list = records.findViewById(R.id.list_call_record);
        assertEquals(2, list.getAdapter().getCount());
        // The record inserted later is expected first in the list.
        assertEquals("2栋单元门", ((CallRecord) list.getAdapter().getItem(0)).getName());

        android.support.design.widget.TabLayout tabs = records.findViewById(R.id.tab);
        // Tab 1 filters the same ListView down to the missed record and labels its state row
        // accordingly.
        tabs.getTabAt(1).select();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未接来电", ((TextView) row.findViewById(R.id.tv_call_record_state)).getText().toString());
    }
}
