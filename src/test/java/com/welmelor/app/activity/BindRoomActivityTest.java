/*
 * A single test logs in seed account 13800000003 and opens BindRoomActivity. It waits for the room
 * list, which arrives asynchronously, then checks the community name and the two rooms. It picks
 * the second room, confirms the dialog, and checks both the closing toast and the houseId now
 * stored in the server's user data.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user whose room is not audited picks a room of the community and sends it for review. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindRoomActivityTest {

    @Test
    public void pickedRoomIsSentForReview() {
        AppRun.start();
        AppRun.loginAs("13800000003");
        BindRoomActivity screen = Robolectric.setupActivity(BindRoomActivity.class);
        ListView rooms = screen.findViewById(R.id.lv_bind_room);
        // The adapter is only set when the room reply has been handled, so the count and item
        // checks must come after this wait.
        AppRun.waitFor(() -> rooms.getAdapter() != null);
        assertEquals("翠湖苑", ((TextView) screen.findViewById(R.id.tv_bind_room_community)).getText().toString());
        assertEquals(2, rooms.getAdapter().getCount());
        assertEquals("A座102", rooms.getAdapter().getItem(1));

        // Position 1 is "A座102", the second of the two rooms. The confirm button of the dialog
        // this click opens sends the request.
        rooms.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        AppRun.waitFor(screen::isFinishing);
        assertEquals("已提交，等待物业审核", ShadowToast.getTextOfLatestToast());
        // The test expects the third entry of the server's users array to carry houseId "20102"
        // once the screen has finished.
        assertEquals("20102", StandIns.server.state().getAsJsonArray("users").get(2).getAsJsonObject()
                .get("houseId").getAsString());
    }
}
