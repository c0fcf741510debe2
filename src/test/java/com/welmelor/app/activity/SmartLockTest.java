package com.welmelor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirolor.global.zxing.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.ui.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Smart locks (list, add with pickers and the code scanner, modify, delete, keypad) and bracelets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartLockTest extends DoorTestBase {

    /**
     * The rows load after the screen is set up, so this waits until the adapter holds at least one
     * row before handing the screen to a test.
     */
    private SmartDoorListActivity openLockList() {
        SmartDoorListActivity locks = tapAndOpen(openHub(), R.id.tv_access_smart_door, SmartDoorListActivity.class);
        ListView list = locks.findViewById(R.id.lv_smart);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return locks;
    }

    /**
     * The lock list and the bracelet list both use the lv_smart id, so this one lookup serves both
     * screens.
     */
    private static ListView rows(Activity a) {
        return a.findViewById(R.id.lv_smart);
    }

    /**
     * Reads the server's current state rather than a copy, so assertions made after an app request
     * see what that request changed.
     */
    private static JsonArray serverLocks() {
        return StandIns.server.state().getAsJsonArray("doorLocks");
    }

    /** The camera's preview frame (NV21) showing a QR code of the text. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The matrix is scaled to the full preview size, so each of its pixels maps to one luma
        // byte of the frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size Y plane followed by an interleaved VU plane of half that size: a
        // 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral value for the chroma bytes; the Y-plane bytes it also fills are all
        // overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module becomes black (luma 0) and every other pixel becomes white (255),
                // giving the decoder full contrast.
                frame[y * size.width + x] = m.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void listLocks() {
        ListView list = rows(openLockList());
        // The seeded server state holds a single lock, and its factory line is shown with its
        // label prefix.
        assertEquals(1, list.getAdapter().getCount());
        TextView factory = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_smart_door_factory);
        assertEquals("厂家：安居锁业", factory.getText().toString());
    }

    @Test
    public void addLockWithPickersAndScannedGateway() throws Exception {
        SmartDoorListActivity locks = openLockList();
        SmartDoorAddActivity add = tapAndOpen(locks, R.id.tb_right_iv, SmartDoorAddActivity.class);
        ((EditText) add.findViewById(R.id.et_smart_door_add_name)).setText("阳台门锁");

        // two factories: picked from the list screen
        SmartDoorSelectActivity select = tapAndOpen(add, R.id.rl_smart_door_add_factory, SmartDoorSelectActivity.class);
        ListView factories = select.findViewById(R.id.lv);
        // Position 1 is the second of the two factories; picking it finishes the select screen and
        // hands the name back to the add screen.
        factories.performItemClick(factories.getAdapter().getView(1, null, factories), 1, 1);
        assertTrue(select.isFinishing());
        assertEquals("科力智能", ((TextView) add.findViewById(R.id.tv_smart_door_add_factory)).getText().toString());
        // its only model is taken at once
        add.findViewById(R.id.rl_smart_door_add_type).performClick();
        // With only one model for that factory, tapping the type row fills it in without a picker,
        // but only after a server reply, hence the wait.
        waitFor(() -> "KL-900".equals(((TextView) add.findViewById(R.id.tv_smart_door_add_type)).getText().toString()));

        // the gateway number scanned from its QR code; the password is its last 6 characters
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.iv_smart_door_add_gateway).performClick();
        // The scanner is started for a result, so it is taken from the result queue, not from the
        // plain started-activity queue.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = track(Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup()).get();
        Camera camera = Camera.open();
        // The frame is sized from the camera's own preview size, so it matches what the scanner
        // expects to decode.
        capture.onPreviewFrame(qrFrame("GW00B2654321", camera.getParameters().getPreviewSize()), camera);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // Robolectric does not return results between activities by itself, so the scanner's
        // result intent is delivered to the add screen by hand.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, result);
        assertEquals("GW00B2654321", ((EditText) add.findViewById(R.id.et_smart_door_add_gateway)).getText().toString());
        // The password field is filled from the scanned number: the last 6 characters of
        // GW00B2654321 are 654321.
        assertEquals("654321", ((EditText) add.findViewById(R.id.et_smart_door_add_pwd)).getText().toString());

        ((EditText) add.findViewById(R.id.et_smart_door_add_encoding)).setText("LK200002");
        add.findViewById(R.id.btn_smart_door_add).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // The new lock is appended after the seeded one, so it sits at index 1.
        JsonObject lock = serverLocks().get(1).getAsJsonObject();
        assertEquals("阳台门锁", lock.get("name").getAsString());
        // The model picked earlier reaches the server as xhid 21.
        assertEquals("21", lock.get("xhid").getAsString());
        assertEquals("654321", lock.get("password").getAsString());
        // the list reloads
        waitFor(() -> rows(locks).getAdapter().getCount() == 2);
    }

    @Test
    public void modifyLockRefusesWrongOldPassword() {
        SmartDoorListActivity locks = openLockList();
        // The modify icon inside row 0 opens the editor for the seeded lock, whose gateway number
        // the screen then shows.
        tapRowChild(rows(locks), 0, R.id.iv_smart_door_modify);
        SmartDoorModifyActivity modify = open(locks, SmartDoorModifyActivity.class);
        assertEquals("GW00A1123456", ((TextView) modify.findViewById(R.id.tv_smart_door_modify_gateway)).getText().toString());

        ((EditText) modify.findViewById(R.id.et_smart_door_modify_name)).setText("前门");
        ((EditText) modify.findViewById(R.id.et_smart_door_modify_old_pwd)).setText("111111");
        ((EditText) modify.findViewById(R.id.et_smart_door_modify_new_pwd)).setText("888888");
        modify.findViewById(R.id.btn_smart_door_modify).performClick();
        // The wrong old password only brings a toast; the test goes on using the same screen,
        // which shows it stays open.
        waitForToast("原密码错误");

        ((EditText) modify.findViewById(R.id.et_smart_door_modify_old_pwd)).setText("123456");
        // With the right old password the same form is accepted, the screen finishes, and the
        // server stores the new name and password.
        modify.findViewById(R.id.btn_smart_door_modify).performClick();
        waitForToast("修改成功");
        assertTrue(modify.isFinishing());
        JsonObject lock = serverLocks().get(0).getAsJsonObject();
        assertEquals("前门", lock.get("name").getAsString());
        assertEquals("888888", lock.get("password").getAsString());
    }

    @Test
    public void deleteLockAfterConfirm() {
        ListView list = rows(openLockList());
        tapRowChild(list, 0, R.id.iv_smart_door_delete);
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        // The server still has the lock while the dialog is up, which proves deletion waits for
        // the confirm tap.
        assertEquals(1, serverLocks().size());
        confirm.findViewById(R.id.dlg_confirm).performClick();
        waitFor(() -> serverLocks().size() == 0);
        // the list reloads: nothing left
        waitForToast("暂无设备");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void openLockWithKeypadPassword() {
        SmartDoorListActivity locks = openLockList();
        ListView list = rows(locks);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        SmartDoorPwdActivity keypad = open(locks, SmartDoorPwdActivity.class);
        GridView keys = keypad.findViewById(R.id.gv_num_keybord);
        TextView entered = keypad.findViewById(R.id.tv_smart_door_pwd);
        // The keypad's 12 cells in grid order: positions 0 to 8 are digits 1 to 9, 9 clears, 10 is
        // zero and 11 confirms.
        String[] labels = new String[12];
        for (int i = 0; i < 12; i++) {
            labels[i] = ((TextView) keys.getAdapter().getView(i, null, keys)).getText().toString();
        }
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "清除", "0", "确定"), Arrays.asList(labels));

        // 21 digits: the 21st is ignored
        for (int i = 0; i < 21; i++) {
            // Item clicks are passed a null view, so the keypad's handling goes by position alone;
            // position 10 enters a zero.
            keys.performItemClick(null, 10, 10);
        }
        // Entry is capped at 20 digits: the 21st zero leaves the length at 20.
        assertEquals(20, entered.getText().length());
        // Twenty zeros do not match the lock's password, so confirming brings the error toast.
        keys.performItemClick(null, 11, 11);
        waitForToast("密码错误");

        keys.performItemClick(null, 9, 9);
        assertEquals("", entered.getText().toString());
        // Positions 0 to 5 enter 1 to 6, giving 123456, which opens the lock and finishes the
        // keypad.
        for (int position : new int[]{0, 1, 2, 3, 4, 5}) {
            keys.performItemClick(null, position, position);
        }
        assertEquals("123456", entered.getText().toString());
        keys.performItemClick(null, 11, 11);
        waitForToast("开锁成功");
        assertTrue(keypad.isFinishing());
    }

    @Test
    public void braceletScreensDoWhatTheirCodeSays() {
        SmartBraceletListActivity bracelets = tapAndOpen(openHub(), R.id.tv_access_bracelet, SmartBraceletListActivity.class);
        assertEquals("智能手环", ((TextView) bracelets.findViewById(R.id.tb_title)).getText().toString());
        ListView list = rows(bracelets);
        // The bracelet list shows 5 rows without any server wait in this test.
        assertEquals(5, list.getAdapter().getCount());

        // delete asks first, then does nothing more
        tapRowChild(list, 0, R.id.iv_smart_bracelet_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        // Confirming a bracelet delete only closes the dialog; nothing else is asserted to change.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        open(bracelets, SmartBraceletActivity.class);

        bracelets.findViewById(R.id.tb_right_iv).performClick();
        ShadowActivity.IntentForResult addIntent = shadowOf(bracelets).getNextStartedActivityForResult();
        // The add screen is started for a result and is built straight from that intent.
        SmartBraceletAddActivity add = track(Robolectric.buildActivity(SmartBraceletAddActivity.class, addIntent.intent).setup()).get();
        add.findViewById(R.id.btn_smart_bracelet_add).performClick();
        // An empty form is refused at once with a toast, with no server round trip, so no wait is
        // needed.
        assertEquals("SN码和昵称不能为空", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_smart_bracelet_add_sn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is not run here: a result carrying the "result" extra is handed back
        // directly, and that value fills the SN field.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "SN0001"));
        assertEquals("SN0001", ((EditText) add.findViewById(R.id.et_smart_bracelet_add_sn)).getText().toString());
    }
}
