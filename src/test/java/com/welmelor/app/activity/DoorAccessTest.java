/*
 * These tests follow the door features reached from the hub, using DoorTestBase to open screens,
 * tap row children and wait. They cover unlocking from the door list and the marketing page it
 * leads to, and the fallback to the cloud channel when the server refuses. They also cover the
 * long-press shortcut saved in SPUtils, the one-key panel, and the dynamic password. Results are
 * read from the server's JSON state (unlockLog, market clicks, dynamicPwds), from RemoteParty's
 * transmitted data, and from preferences.
 */
package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.call.CloudCall;
import com.brirolor.global.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.ui.PopListDialog;
import com.yzxtcp.RemoteParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The door list, remote unlock and its fallback, the marketing page, the shortcut, one-key and dynamic password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorAccessTest extends DoorTestBase {

    private AccessDoorActivity openDoorList() {
        return tapAndOpen(openHub(), R.id.tv_access_door, AccessDoorActivity.class);
    }

    @Test
    public void listDoorsUnlockAndSeeMarketPage() {
        AccessDoorActivity doors = openDoorList();
        ListView list = doors.findViewById(R.id.lv_door);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is door D101001, and the server logs the unlock under that number.
        tapRowChild(list, 0, R.id.iv_u9_unlock);
        waitForToast("开门成功");
        JsonArray log = StandIns.server.state().getAsJsonArray("unlockLog");
        assertEquals("D101001", log.get(0).getAsJsonObject().get("num").getAsString());

        OpenMarketActivity market = open(doors, OpenMarketActivity.class);
        Intent intent = market.getIntent();
        assertTrue(intent.getStringExtra("imageUrl").endsWith("/market/poster.png"));
        assertEquals("m1", intent.getStringExtra("redPacketId"));
        // After the unlock, the door list opens OpenMarketActivity with the poster, packet id and
        // URL extras and finishes itself.
        assertTrue(doors.isFinishing());

        market.findViewById(R.id.iv_open_market).performClick();
        // The poster click is reported to the server asynchronously, so the test waits until the
        // first community's market clicks counter reaches 1. It then checks that the WebView
        // loaded the URL passed in the intent.
        waitFor(() -> StandIns.server.state().getAsJsonArray("communities").get(0).getAsJsonObject()
                .getAsJsonObject("market").get("clicks").getAsInt() == 1);
        assertEquals(intent.getStringExtra("url"),
                shadowOf((android.webkit.WebView) market.findViewById(R.id.wv_open_market)).getLastLoadedUrl());
    }

    @Test
    public void refusedUnlockFallsBackToTheCloudChannel() {
        AccessDoorActivity doors = openDoorList();
        ListView list = doors.findViewById(R.id.lv_door);
        // The cloud is connected before the server starts refusing, so the later tap has a second
        // channel to try.
        connectCloud();
        // the server now refuses the resident's unlock
        StandIns.server.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("isAudited", "0");

        // the door station is not on the cloud either: the server's reason is shown
        tapRowChild(list, 0, R.id.iv_u9_unlock);
        waitForToast("房屋审核中，暂不能使用门禁");

        RemoteParty.addClient("door101001");
        // With the door online, the unlock is sent to it over RemoteParty as JSON naming cmd
        // unlock and houseId 10101. The server's unlockLog stays empty because the server refused
        // this unlock.
        tapRowChild(list, 0, R.id.iv_u9_unlock);
        waitForToast("开门成功");
        String command = RemoteParty.getTransData("door101001").get(0);
        assertTrue(command, command.contains("\"cmd\":\"unlock\"") && command.contains("\"houseId\":\"10101\""));
        assertEquals(0, StandIns.server.state().getAsJsonArray("unlockLog").size());
    }

    @Test
    public void tappingADoorSetsTheDoorButtonShortcut() {
        AccessDoorActivity doors = openDoorList();
        ListView list = doors.findViewById(R.id.lv_door);

        // A plain tap on a row opens the shortcut dialog for that door. rl_video saves its number
        // and video mode; rl_door saves the number without video.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设置小区东门的长按快捷方式",
                ((TextView) dialog.getWindow().findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.getWindow().findViewById(R.id.rl_video).performClick();
        assertEquals("D101001", SPUtils.get().getString("shortcutNum"));
        assertTrue(SPUtils.get().getBoolean("isShortcutVideo"));
        assertFalse(dialog.isShowing());

        // a door without video (2K3K) is a shortcut to unlock
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.rl_door).performClick();
        assertEquals("D101002", SPUtils.get().getString("shortcutNum"));
        assertFalse(SPUtils.get().getBoolean("isShortcutVideo"));
    }

    @Test
    public void oneKeyPanelConnectsTheCloudAndUnlocks() {
        OneKeyActivity oneKey = tapAndOpen(openHub(), R.id.tv_access_one_key, OneKeyActivity.class);
        ListView list = oneKey.findViewById(R.id.lv_equipment);
        // The panel fills its list and connects the cloud asynchronously, and the test waits for
        // both. The token is derived from the logged-in account, and the list is cached under
        // "equipment".
        waitFor(() -> list.getAdapter() != null && CloudCall.isConnected());
        assertEquals("yzx-13800000001", RemoteParty.connectedToken());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(SPUtils.get().getString("equipment").contains("door101002"));

        tapRowChild(list, 1, R.id.iv_u9_unlock);
        waitForToast("开门成功");
        assertEquals("D101002", StandIns.server.state().getAsJsonArray("unlockLog")
                .get(0).getAsJsonObject().get("num").getAsString());
        idle();
        // Unlocking from the panel must not start another activity.
        assertNull(shadowOf(oneKey).getNextStartedActivity());
    }

    @Test
    public void dynamicPasswordOfAChosenDoorIsShownAndCopied() {
        AccessMainActivity hub = openHub();
        hub.findViewById(R.id.tv_access_dynamic_pwd).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopListDialog);
        ListView doors = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list);
        // Row 1 of the door list dialog picks D101002. The server records the issued password in
        // dynamicPwds, which the test reads back.
        doors.performItemClick(doors.getAdapter().getView(1, null, doors), 1, 1);

        DynamicPwdActivity pwd = open(hub, DynamicPwdActivity.class);
        JsonObject issued = StandIns.server.state().getAsJsonArray("dynamicPwds").get(0).getAsJsonObject();
        assertEquals("D101002", issued.get("equNum").getAsString());
        String digits = issued.get("pwd").getAsString();
        int[] ids = {R.id.tv_pwd_1, R.id.tv_pwd_2, R.id.tv_pwd_3, R.id.tv_pwd_4, R.id.tv_pwd_5, R.id.tv_pwd_6};
        // Each of the six TextViews shows one digit of the issued password, in order.
        for (int i = 0; i < 6; i++) {
            assertEquals(digits.substring(i, i + 1), ((TextView) pwd.findViewById(ids[i])).getText().toString());
        }

        pwd.findViewById(R.id.tv_pwd_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the whole password on the clipboard and shows its toast.
        assertEquals(digits, clipboard.getText().toString());
    }
}
