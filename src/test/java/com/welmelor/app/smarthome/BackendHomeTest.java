/*
 * Walks the smart-home screens from AppFlow.testEntry down to gateways, rooms, devices, remotes
 * and the door lock. After each action it checks both the screens and the server state in
 * StandIns.server. The helpers under "the way there" open each level by clicking, then build the
 * started activity through open(), which records its controller; tearDown closes those controllers
 * newest first. The helpers under "the server's state" find hosts, devices, the lock and the last
 * control command in that JSON state, and fail the test when one is missing. Most steps wait with
 * waitFor until a list count, a toast or a server value reaches the expected state.
 */
package com.welmelor.app.smarthome;

import static com.welmelor.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolor.global.zxing.CaptureActivity;
import com.brirolor.smarthome.bean.ControlDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmelor.app.AppFlow;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.smarthome.activity.CtrlRoomActivity;
import com.welmelor.app.smarthome.activity.CtrlSceneActivity;
import com.welmelor.app.smarthome.activity.SmartDeviceActivity;
import com.welmelor.app.smarthome.activity.SmartDoorAddTempKeyActivity;
import com.welmelor.app.smarthome.activity.SmartDoorKeyActivity;
import com.welmelor.app.smarthome.activity.SmartDoorMsgActivity;
import com.welmelor.app.smarthome.activity.SmartDoorTempKeyActivity;
import com.welmelor.app.smarthome.activity.SmartHomeAddActivity;
import com.welmelor.app.smarthome.activity.SmartHomeModifyActivity;
import com.welmelor.app.smarthome.activity.SmartInfraredAirActivity;
import com.welmelor.app.smarthome.activity.SmartInfraredCustomActivity;
import com.welmelor.app.smarthome.activity.SmartInfraredDVDActivity;
import com.welmelor.app.smarthome.activity.SmartInfraredTVActivity;
import com.welmelor.app.smarthome.activity.SmartInfraredTopBoxActivity;
import com.welmelor.app.smarthome.activity.SmartUHomeActivity;
import com.welmelor.app.smarthome.activity.SmartWarnMsgActivity;
import com.welmelor.app.smarthome.until.SmartConfigs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The smart home over the backend, from the test entry (TestActivity, the second
 * launcher) through its "smart home" button, against the stand-in server, logged in as 13800000001.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendHomeTest {
    /**
     * Device number of the first listed gateway, whose rooms, devices and lock the room tests use.
     */
    private static final String HOST = "1000000001";
    /**
     * Controllers of every activity opened through open(), in opening order, so that tearDown can
     * close them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppRun.start();
        AppRun.loginAs("13800000001");
    }

    @After
    public void tearDown() {
        // the gateway screens leave a UDP service behind when they close
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Each controller goes through pause, stop and destroy, newest first. The service is
            // released after every screen, not once at the end.
            opened.get(i).pause().stop().destroy();
            if (SmartConfigs.mUHomeServiceImpl != null) {
                SmartConfigs.mUHomeServiceImpl.release();
            }
        }
    }

    @Test
    public void aGatewayAddedByItsScannedNumberAndCodeIsListed() {
        SmartUHomeActivity home = home();
        home.findViewById(R.id.tb_right_iv).performClick();
        // next() checks that the started intent names this class before building the activity.
        SmartHomeAddActivity add = next(SmartHomeAddActivity.class);
        add.findViewById(R.id.iv_smart_scan).performClick();
        Intent scan = AppFlow.nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's "number/code" result is handed back by hand. The code part C10003 fills
        // the code field, and the number is what host() finds the new gateway by on the server.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "1000000003/C10003"));
        assertEquals("C10003", text(add, R.id.et_smart_code));
        ((EditText) add.findViewById(R.id.et_smart_name)).setText("书房主机");
        add.findViewById(R.id.btn_smart_confirm).performClick();
        waitFor(add::isFinishing);
        JsonObject host = host("1000000003");
        assertEquals("13800000001", host.get("owner").getAsString());
        assertEquals(3, host.get("dtid").getAsInt());
        ListView list = home.findViewById(R.id.lv_smart_home);
        // The list grows from the three seeded gateways to four once it reloads.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void aGatewayIsRenamedThenDeleted() {
        SmartUHomeActivity home = home();
        ListView list = home.findViewById(R.id.lv_smart_home);
        // row() asks the adapter for a new view of position 0, and the icon's click runs on that
        // view.
        row(list, 0).findViewById(R.id.iv_smart_home_modify).performClick();
        SmartHomeModifyActivity modify = next(SmartHomeModifyActivity.class);
        ((EditText) modify.findViewById(R.id.et_smart_name)).setText("一楼主机");
        modify.findViewById(R.id.btn_smart_confirm).performClick();
        waitFor(modify::isFinishing);
        assertEquals("一楼主机", host(HOST).get("device_name").getAsString());
        // The row shows the new name only after the list reloads, hence the wait after the server
        // check.
        waitFor(() -> "一楼主机".equals(((TextView) row(list, 0).findViewById(R.id.tv_smart_home_name)).getText().toString()));

        row(list, 0).findViewById(R.id.iv_smart_home_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting leaves the host on the server with an empty owner, and the list drops to two.
        assertEquals("", host(HOST).get("owner").getAsString());
    }

    @Test
    public void roomDevicesAreSwitchedDimmedAndSetToTheServersState() {
        // a fresh-air unit in the living room too
        host(HOST).getAsJsonArray("devices").add(new JsonParser().parse(
                "{id:'20',name:'新风',roomId:1,unitCode:0,type:31,switchState:0,coreParamType:0,coreParamvalue:0}"));
        ListView devices = devices(room(home()), 0).findViewById(R.id.lv_smart_device);
        assertEquals(5, devices.getAdapter().getCount());
        // the living-room light on
        row(devices, 0).findViewById(R.id.imgControlSwitch).performClick();
        // The adapter's item changes only after the server has answered, so waiting on it shows
        // that the round trip finished; the server copy is then checked.
        waitFor(() -> ((ControlDevice) devices.getAdapter().getItem(0)).getSwitchState() == 1);
        assertEquals(1, device("1").get("switchState").getAsInt());
        // the dimmer to 40 %
        devices.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_curtain)).setProgress(40);
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ((ControlDevice) devices.getAdapter().getItem(1)).getCoreParamvalue() == 40);
        // The dimmer's level reaches the server in switchState, while the app's item shows it in
        // coreParamvalue; 40 on the seek bar is 40 in both.
        assertEquals(40, device("2").get("switchState").getAsInt());
        // the fresh air at high speed (the item's position is the command)
        devices.performItemClick(null, 4, 4);
        menu(4);
        waitFor(() -> ((ControlDevice) devices.getAdapter().getItem(4)).getSwitchState() == 4);
        // Both the item and the server must end with switch state 4.
        assertEquals(4, device("20").get("switchState").getAsInt());
    }

    @Test
    public void aSceneRunsOnTheServer() {
        CtrlRoomActivity room = room(home());
        room.findViewById(R.id.iv_title_scene).performClick();
        CtrlSceneActivity scenes = next(CtrlSceneActivity.class);
        AdapterView<?> grid = scenes.findViewById(R.id.gridControlScene);
        // Two scenes are listed, and the first one is run by a click.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("回家", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        grid.performItemClick(null, 0, 0);
        waitFor(() -> "场景已启动".equals(ShadowToast.getTextOfLatestToast()));
        // Running the scene switched device 1 on and set device 3 to 100 on the server; both are
        // checked after the toast.
        assertEquals(1, device("1").get("switchState").getAsInt());
        assertEquals(100, device("3").get("switchState").getAsInt());
    }

    @Test
    public void learnedRemoteKeysAreSentThroughTheControlUrl() {
        // remotes of the other kinds, learned on the bedroom's infrared
        JsonArray all = host(HOST).getAsJsonArray("devices");
        // The three arrays run in parallel: device 10 + i is named names[i], has type types[i] and
        // a single learned key learned[i].
        String[] names = {"DVD", "机顶盒", "风扇", "音响"};
        int[] types = {42, 43, 44, 45}, learned = {91, 62, 114, 138};
        for (int i = 0; i < 4; i++) {
            all.add(new JsonParser().parse("{id:'" + (10 + i) + "',name:'" + names[i] + "',roomId:2,unitCode:0,type:" + types[i]
                    + ",switchState:0,coreParamType:0,coreParamvalue:0,learned:[" + learned[i] + "]}"));
        }
        CtrlRoomActivity room = room(home());
        SmartDeviceActivity bedroom = devices(room, 1);
        ListView list = bedroom.findViewById(R.id.lv_smart_device);
        // the air conditioner at 26 C: one down (cooling 25 C, key 11, learned), up twice (27 C, key 13, not)
        SmartInfraredAirActivity air = remote(bedroom, list, "空调", SmartInfraredAirActivity.class);
        // The screen opens at the server's 26. Each press moves the shown temperature, but a key
        // that was never learned only brings a toast.
        assertEquals("26", text(air, R.id.tv_air_control_temperature));
        air.findViewById(R.id.btn_air_control_minus).performClick();
        waitFor(() -> device("4").get("coreParamvalue").getAsInt() == 25);
        air.findViewById(R.id.btn_air_control_plus).performClick();
        waitFor(() -> device("4").get("coreParamvalue").getAsInt() == 26);
        air.findViewById(R.id.btn_air_control_plus).performClick();
        assertEquals("该按键还没有学习", ShadowToast.getTextOfLatestToast());
        assertEquals("27", text(air, R.id.tv_air_control_temperature));
        // each other remote's power key (the custom remotes fetch their keys on the first press)
        Class<?>[] pages = {SmartInfraredDVDActivity.class, SmartInfraredTopBoxActivity.class,
                SmartInfraredCustomActivity.class, SmartInfraredCustomActivity.class};
        int[] power = {R.id.btn_dvd_switch, R.id.btn_topbox_switch, R.id.btn_custom_switch, R.id.btn_custom_switch};
        for (int i = 0; i < 4; i++) {
            // For i = 0 and 1 the first press sends at once. The two custom remotes, i = 2 and 3,
            // need a second press once their key fetch has ended.
            Activity page = remote(bedroom, list, names[i], pages[i]);
            page.findViewById(power[i]).performClick();
            if (i >= 2) {
                waitFor(() -> !((com.welmelor.app.base.BaseActivity) page).getDialog().isShowing());
                page.findViewById(power[i]).performClick();
            }
            // Copied to finals for the lambda. The expected command is "10 + i/learned[i]", for
            // example "12/114" for i = 2.
            final String key = String.valueOf(learned[i]), id = String.valueOf(10 + i);
            waitFor(() -> lastControl().equals(id + "/" + key));
        }
        // the living-room TV's power key
        SmartDeviceActivity living = devices(room, 0);
        Activity tv = remote(living, living.findViewById(R.id.lv_smart_device), "电视", SmartInfraredTVActivity.class);
        tv.findViewById(R.id.btn_tv_switch).performClick();
        // the answer is shown here, not in the next test
        waitFor(() -> lastControl().equals("5/36")
                && !((com.welmelor.app.base.BaseActivity) tv).getDialog().isShowing());
    }

    @Test
    public void lockKeysAreListedAndRelabelled() {
        SmartDoorKeyActivity keys = lockPage(room(home()), 1, SmartDoorKeyActivity.class);
        ListView list = keys.findViewById(R.id.lv_smart_door);
        // Two keys are seeded on the lock. The first is relabelled through the rename dialog, and
        // both the row and the server's lockKeys entry must carry the new label.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("指纹-爸爸", ((TextView) row(list, 0).findViewById(R.id.tv_key_label)).getText().toString());
        row(list, 0).findViewById(R.id.iv_key_modify).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_rename)).setText("指纹-爷爷");
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        waitFor(() -> "指纹-爷爷".equals(((TextView) row(list, 0).findViewById(R.id.tv_key_label)).getText().toString()));
        assertEquals("指纹-爷爷", lock().getAsJsonArray("lockKeys").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void aTempKeyIsAddedForALaterStartThenDeleted() {
        // Menu item 2 of the lock opens the temp-key list, which holds one seeded key.
        SmartDoorTempKeyActivity temp = lockPage(room(home()), 2, SmartDoorTempKeyActivity.class);
        ListView list = temp.findViewById(R.id.lv_smart_door);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the seeded key has expired: it cannot be deleted
        assertEquals("状态：已失效", ((TextView) row(list, 0).findViewById(R.id.tv_temp_key_state)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_temp_key_delete).getVisibility());

        temp.findViewById(R.id.tb_right_iv).performClick();
        Intent addIntent = AppFlow.nextStarted();
        // The intent is kept so that the result can be delivered to temp with it later.
        SmartDoorAddTempKeyActivity add = open(SmartDoorAddTempKeyActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.et_temp_pwd)).setText("135790");
        // The returned text is what the screen shows, in the yyyy/MM/dd HH:mm:ss form that time()
        // parses.
        String start = pickLaterStart(add);
        pick(add, R.id.item_effective_time, 1);   // 1 hour
        pick(add, R.id.item_effective_count, 2);  // 3 uses
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(add::isFinishing);
        // Index 1 is the key just added, after the seeded one at index 0.
        JsonObject saved = lock().getAsJsonArray("tempPwds").get(1).getAsJsonObject();
        assertEquals("135790", saved.get("tempPWD").getAsString());
        // sent as seconds from now
        assertTrue(Math.abs(time(start) - time(saved.get("start").getAsString())) < 5000);
        // Choice 1 became 60 minutes and choice 2 became three uses.
        assertEquals(60, saved.get("minutes").getAsInt());
        assertEquals(3, saved.get("effectiveNum").getAsInt());

        // Returning RESULT_OK to the list makes it reload. The new key shows as pending, and its
        // delete icon can be clicked.
        shadowOf(temp).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("状态：待生效", ((TextView) row(list, 1).findViewById(R.id.tv_temp_key_state)).getText().toString());
        row(list, 1).findViewById(R.id.iv_temp_key_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        // Both the list and the server must drop back to the one seeded key.
        waitFor(() -> list.getAdapter().getCount() == 1 && lock().getAsJsonArray("tempPwds").size() == 1);
    }

    @Test
    public void aTappedTempKeyIsEditedWithThePickedStart() {
        SmartDoorTempKeyActivity temp = lockPage(room(home()), 2, SmartDoorTempKeyActivity.class);
        ListView list = temp.findViewById(R.id.lv_smart_door);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // a tap on the row opens the key in edit mode
        row(list, 0).performClick();
        SmartDoorAddTempKeyActivity edit = next(SmartDoorAddTempKeyActivity.class);
        assertEquals("246810", text(edit, R.id.et_temp_pwd));
        assertEquals("确认修改", ((Button) edit.findViewById(R.id.btn_confirm)).getText().toString());
        // a later start picked there is the one saved (not replaced by now)
        String start = pickLaterStart(edit);
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject saved = lock().getAsJsonArray("tempPwds").get(0).getAsJsonObject();
        // Here the saved start must equal the shown text exactly, not only within a tolerance as
        // when adding.
        assertEquals(start, saved.get("start").getAsString());
        // The key keeps the 60 minutes it already had.
        assertEquals(60, saved.get("minutes").getAsInt());
    }

    @Test
    public void oneKeyOpeningShowsFirstInTheDoorLogAndWarningsAreListed() {
        CtrlRoomActivity room = room(home());
        SmartDeviceActivity living = devices(room, 0);
        ListView devices = living.findViewById(R.id.lv_smart_device);
        // Position 3 of the living room is the lock. Its menu item 0 opens the door with one key,
        // and the server's door log reaching three entries shows that the opening was logged.
        devices.performItemClick(null, 3, 3);
        menu(0);
        waitFor(() -> lock().getAsJsonArray("doorLog").size() == 3);

        devices.performItemClick(null, 3, 3);
        menu(3);
        // Menu item 3 opens the door log, whose first row must be the one-key opening.
        SmartDoorMsgActivity log = next(SmartDoorMsgActivity.class);
        ListView entries = log.findViewById(R.id.lv_smart_door_msg);
        waitFor(() -> entries.getAdapter().getCount() == 3);
        assertEquals("开锁方式：一键开锁", ((TextView) row(entries, 0).findViewById(R.id.tv_smart_warn_content)).getText().toString());

        room.findViewById(R.id.iv_title_warn).performClick();
        SmartWarnMsgActivity warnings = next(SmartWarnMsgActivity.class);
        ListView warns = warnings.findViewById(R.id.lv_smart_warn);
        waitFor(() -> warns.getAdapter().getCount() == 1);
        assertEquals("内容：主卧门磁告警", ((TextView) row(warns, 0).findViewById(R.id.tv_smart_warn_content)).getText().toString());
        assertEquals("时间：2024-05-02 02:13:05", ((TextView) row(warns, 0).findViewById(R.id.tv_smart_warn_time)).getText().toString());
    }

    @Test
    public void badInputIsRefusedBeforeSending() {
        // a scanned text that is not "number/code"; a gateway without its number
        SmartUHomeActivity home = home();
        home.findViewById(R.id.tb_right_iv).performClick();
        SmartHomeAddActivity add = next(SmartHomeAddActivity.class);
        add.findViewById(R.id.iv_smart_scan).performClick();
        // "1000000003" has no slash and "1000000003/" has an empty code; both are refused with the
        // same toast.
        shadowOf(add).receiveResult(AppFlow.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("result", "1000000003"));
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_smart_scan).performClick();
        // The toast is reset so that the second check cannot pass on the first refusal's toast.
        ShadowToast.reset();
        shadowOf(add).receiveResult(AppFlow.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("result", "1000000003/"));
        assertEquals("二维码格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_smart_name)).setText("书房主机");
        add.findViewById(R.id.btn_smart_confirm).performClick();
        // Neither scan filled the number, so confirming with only a name is refused too.
        assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());

        // an offline device is not switched; a temp key needs 6 digits, a duration and a count
        CtrlRoomActivity room = room(home);
        ListView devices = devices(room, 1).findViewById(R.id.lv_smart_device);
        // Row 2 of the bedroom is offline in the server state, so its switch is refused with a
        // toast.
        row(devices, 2).findViewById(R.id.imgControlSwitch).performClick();
        assertEquals("该设备不在线", ShadowToast.getTextOfLatestToast());
        SmartDoorTempKeyActivity temp = lockPage(room, 2, SmartDoorTempKeyActivity.class);
        temp.findViewById(R.id.tb_right_iv).performClick();
        SmartDoorAddTempKeyActivity key = next(SmartDoorAddTempKeyActivity.class);
        ((EditText) key.findViewById(R.id.et_temp_pwd)).setText("12345");
        key.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        ((EditText) key.findViewById(R.id.et_temp_pwd)).setText("123456");
        key.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择有效时长", ShadowToast.getTextOfLatestToast());
        // The missing fields are refused in turn: five digits, then no duration, then no count.
        // The server still holds only the seeded key.
        pick(key, R.id.item_effective_time, 0);
        key.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择有效次数", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lock().getAsJsonArray("tempPwds").size());
    }

    // ---- the way there ----

    /** The test entry's "smart home" button: the gateway list, loaded from the server. */
    private SmartUHomeActivity home() {
        // btn_8 of the test entry opens the gateway list, which is ready once its three seeded
        // gateways are listed.
        AppFlow.testEntry().findViewById(R.id.btn_8).performClick();
        SmartUHomeActivity home = next(SmartUHomeActivity.class);
        ListView list = home.findViewById(R.id.lv_smart_home);
        waitFor(() -> list.getAdapter().getCount() == 3);
        return home;
    }

    /** The first gateway's rooms. */
    private CtrlRoomActivity room(SmartUHomeActivity home) {
        ListView list = home.findViewById(R.id.lv_smart_home);
        // Position 0 is the gateway numbered HOST; its room grid is ready once both rooms are
        // listed.
        list.performItemClick(null, 0, 0);
        CtrlRoomActivity room = next(CtrlRoomActivity.class);
        AdapterView<?> grid = room.findViewById(R.id.gridControlRoom);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        return room;
    }

    /** The devices of the room at this position. */
    private SmartDeviceActivity devices(CtrlRoomActivity room, int position) {
        AdapterView<?> grid = room.findViewById(R.id.gridControlRoom);
        // The tests use position 0 as the living room and position 1 as the bedroom.
        grid.performItemClick(null, position, position);
        return next(SmartDeviceActivity.class);
    }

    /** The remote page of the device of this name, its keys loaded. */
    private <T extends Activity> T remote(Activity devices, ListView list, String name, Class<?> page) {
        // Searches the adapter by device name, opens the first match and waits for its loading
        // dialog to close; no match fails the test. T is fixed by the caller's assignment, so page
        // must fit that type or the cast fails in the caller.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ControlDevice) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                @SuppressWarnings("unchecked")
                T screen = (T) next(page.asSubclass(Activity.class));
                waitFor(() -> !((com.welmelor.app.base.BaseActivity) screen).getDialog().isShowing());
                return screen;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The living-room door lock's menu item at this position, and the page it opens. */
    private <T extends Activity> T lockPage(CtrlRoomActivity room, int item, Class<T> page) {
        // Reopens the living room on every call; position 3 there is the lock.
        ListView devices = devices(room, 0).findViewById(R.id.lv_smart_device);
        devices.performItemClick(null, 3, 3);
        menu(item);
        return next(page);
    }

    private static void menu(int item) {
        // Always acts on the newest dialog, so the menu must be the last one shown.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list);
        items.performItemClick(null, item, item);
    }

    /** Picks this choice from the list an item of the temp-key screen offers. */
    private static void pick(Activity screen, int itemId, int position) {
        // The item opens a list dialog, and menu() picks the position from it.
        screen.findViewById(itemId).performClick();
        menu(position);
    }

    /** Picks a start one day (or month) after now; returns it as the screen shows it. */
    private static String pickLaterStart(Activity screen) {
        screen.findViewById(R.id.item_effective_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // collect() walks the picker's views, gathering NumberPickers in tree order and the
        // confirm button by its label.
        List<NumberPicker> wheels = new ArrayList<>();
        // A one-element array lets the recursion hand the button back.
        Button[] submit = new Button[1];
        collect(picker.getWindow().getDecorView(), wheels, submit);
        // month, day, hour, minute
        NumberPicker day = wheels.get(1), month = wheels.get(0);
        // Steps the day by one unless it is already the last value of its wheel, in which case the
        // month steps instead. For example, day 31 of 31 moves to the next month and keeps the
        // day.
        if (day.getValue() < day.getMaxValue()) {
            day.setValue(day.getValue() + 1);
        } else {
            month.setValue(month.getValue() + 1);
        }
        submit[0].performClick();
        // The chosen start is read from the right-hand text of the date item.
        return ((TextView) screen.findViewById(R.id.item_effective_date).findViewById(R.id.irg_right)).getText().toString();
    }

    private static void collect(View view, List<NumberPicker> wheels, Button[] submit) {
        // NumberPicker is tested before ViewGroup; since NumberPicker is itself a ViewGroup, its
        // own children are never searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof Button && "确定".equals(((Button) view).getText().toString())) {
            submit[0] = (Button) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, submit);
            }
        }
    }

    private <T extends Activity> T next(Class<T> type) {
        return open(type, AppFlow.nextStarted());
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once when the started intent is for another screen, before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, and the controller is kept
        // for tearDown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static long time(String text) {
        try {
            // Parsed with Locale.US and the default time zone; text of another form fails the test
            // with an AssertionError.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---- the server's state ----

    private static JsonObject host(String num) {
        // Reads StandIns.server.state() on every call, so changes made by the app or by the test
        // show at once.
        for (JsonElement e : StandIns.server.state().getAsJsonArray("hosts")) {
            if (num.equals(e.getAsJsonObject().get("device_num").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(num);
    }

    private static JsonObject device(String id) {
        // Only the devices of HOST are searched.
        for (JsonElement e : host(HOST).getAsJsonArray("devices")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private static JsonObject lock() {
        // The lock is device 9 of HOST; its lockKeys, tempPwds and doorLog arrays hold the lock's
        // data.
        return device("9");
    }

    /** The last command the control_url took: "device id/key". */
    private static String lastControl() {
        JsonArray log = StandIns.server.state().getAsJsonArray("controlLog");
        // An empty log yields "", so a wait that compares against "id/key" keeps waiting instead
        // of failing on a missing entry.
        JsonObject last = log.size() == 0 ? null : log.get(log.size() - 1).getAsJsonObject();
        return last == null ? "" : last.get("opid").getAsString() + "/" + last.get("command").getAsString();
    }
}
