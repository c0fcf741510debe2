package com.welmelor.app.smarthome;

import static com.welmelor.app.smarthome.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirolor.global.util.SPUtils;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.smarthome.activity.CtrlHostActivity;
import com.welmelor.app.smarthome.activity.EqLinkageActivity;
import com.welmelor.app.smarthome.activity.IndividuationActivity;
import com.welmelor.app.smarthome.activity.InfraredAirCtrlActivity;
import com.welmelor.app.smarthome.activity.InfraredCustom1Activity;
import com.welmelor.app.smarthome.activity.InfraredEditorActivity;
import com.welmelor.app.smarthome.activity.InfraredTVActivity;
import com.welmelor.app.smarthome.activity.PeripheralAddActivity;
import com.welmelor.app.smarthome.activity.SceneEditActivity;
import com.welmelor.app.smarthome.activity.TimeSceneActivity;
import com.welmelor.app.smarthome.activity.TimedTaskActivity;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.Linkage;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.entity.TimeTaskInfo;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.InfraredKeyEdit;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.standin.gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Infrared keys, scenes, timed tasks, linkage and sensors of the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayToolsTest {
    /**
     * Every controller a test opens, in the order it was opened, whether opened here or by the Ui
     * helpers; tearDown walks it backwards so a screen closes before the screen that started it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Taken from StandIns after AppRun.start in each setUp; tests both set its flags and read its
     * records, so each assertion on it depends on what this test's clicks caused.
     */
    private GatewayStandIn gateway;

    @Before
    public void setUp() {
        AppRun.start();
        gateway = StandIns.gateway;
        // SmartConfigs fields are static and outlive a test, so each test starts with a new host
        // manager and empty key, scene and device lists; waits such as keyState.contains(36) would
        // otherwise pass on an earlier test's replies.
        SmartConfigs.mIRHostManager = new IRHostManager(RuntimeEnvironment.getApplication());
        SmartConfigs.keyState.clear();
        SmartConfigs.scenes.clear();
        SmartConfigs.mDevInfos.clear();
        // A fresh UDP service is put in place before any screen opens; tearDown releases whichever
        // service SmartConfigs holds at that point.
        SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
    }

    @After
    public void tearDown() {
        // the gateway screens leave a UDP service behind when they close
        for (int i = opened.size() - 1; i >= 0; i--) {
            // The screen is paused, stopped and destroyed in that order, and the service
            // SmartConfigs holds is released after each one, so a service a closing screen leaves
            // there is released too.
            opened.get(i).pause().stop().destroy();
            SmartConfigs.mUHomeServiceImpl.release();
        }
        // When the test opened nothing the loop is skipped, and this is the only release of the
        // service made in setUp.
        SmartConfigs.mUHomeServiceImpl.release();
        // deliver the replies that came after the last wait: Robolectric drops the main looper's queue
        // after a test, which leaves EventBus's main-thread poster stuck for the tests after it
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void learnedKeysAreSentFromEachRemotePage() {
        // the gateway paired before, opened from the test entry's smart-home screen
        SPUtils.get().putString("equipmentInfrared", "[{\"device_name\":\"" + GatewayStandIn.NAME + "\",\"device_num\":\""
                + GatewayStandIn.SN + "\",\"device_pwd\":\"1234\",\"dtid\":\"4\"}]");
        // Logging in after the saved gateway entry is written means the smart-home screen has that
        // entry in preferences by the time it opens.
        AppRun.loginAs("13800000001");
        Activity devices = Ui.infraredGateway(opened);
        final ListView list = devices.findViewById(R.id.listControldev);
        // The device screen lists ten remotes; devPosition below finds them by name, so their
        // order does not matter.
        waitFor("the remotes", () -> list.getAdapter().getCount() == 10);
        // TV, set-top box, DVD and custom 1: their power key
        String[] remotes = {"电视", "机顶盒", "DVD", "自定义1"};
        // Read pairwise with remotes: the TV's power key is 36, the custom 1 remote's is 114.
        int[] powerKeys = {36, 62, 91, 114};
        for (int i = 0; i < remotes.length; i++) {
            Activity page = tap(devices, list, remotes[i]);
            final int key = powerKeys[i];
            // Waiting until the key is in keyState means the page has the learned keys before the
            // tap; clicked any earlier, the key would count as unlearned.
            waitFor("the learned keys", () -> SmartConfigs.keyState.contains(key));
            page.findViewById(R.id.btnRemoteID1).performClick();
            waitFor(remotes[i] + " power sent", () -> gateway.sentKeys.contains(key)
                    && "控制成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // a key never learned is not sent
        Activity tv = tap(devices, list, "电视");
        tv.findViewById(R.id.btnRemoteID2).performClick();
        waitFor("the key found unlearned", () -> "该按键还没有学习".equals(ShadowToast.getTextOfLatestToast()));
        // Key 37 is the one behind btnRemoteID2 on the TV page; tapping it must give only the
        // unlearned toast and send nothing.
        assertFalse(gateway.sentKeys.contains(37));

        // air conditioner: power, then cooling one degree down from 25 C
        Activity air = tap(devices, list, "空调");
        assertTrue(air instanceof InfraredAirCtrlActivity);
        air.findViewById(R.id.btnRemoteID4).performClick();
        waitFor("the air conditioner off", () -> gateway.sentKeys.contains(1));
        air.findViewById(R.id.btnRefrigeration).performClick();
        // After choosing cooling, btnRemoteID3 lowers the shown temperature from 25 to 24, and the
        // code sent for that state is 10.
        air.findViewById(R.id.btnRemoteID3).performClick();
        assertEquals("24", ((TextView) air.findViewById(R.id.txt_air)).getText().toString());
        waitFor("cooling at 24 C sent", () -> gateway.sentKeys.contains(10));
        // and the worker that waited for the taps to end is gone
        waitFor("the worker ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(InfraredAirCtrlActivity.class.getName() + "$")));
    }

    @Test
    public void theHostsDeviceListLeadsToTheEditorOnTheLan() {
        // the gateway paired before; CtrlHostActivity started by name, as the host (Android) does
        SPUtils.get().putString("equipmentInfrared", "[{\"device_name\":\"" + GatewayStandIn.NAME + "\",\"device_num\":\""
                + GatewayStandIn.SN + "\",\"device_pwd\":\"1234\",\"dtid\":\"4\"}]");
        AppRun.loginAs("13800000001");
        // Started with an empty intent, as the host app would; open sets the component.
        Activity host = open(CtrlHostActivity.class, new Intent());
        // The device list is opened only after the gateway shows up in the LAN list.
        waitFor("the gateway found on the LAN", () -> SmartConfigs.mIRHostManager.isInLocList(GatewayStandIn.SN));
        host.findViewById(R.id.tb_right_tv).performClick(); // 设备管理
        // started takes the class from the intent the host screen fired, so this opens the device
        // management screen whatever its class.
        Activity manage = started(host);
        ListView devices = manage.findViewById(R.id.listEquipment);
        waitFor("the devices", () -> devices.getAdapter().getCount() > 0);
        // row builds the first row through the adapter, and its editor button opens the infrared
        // editor.
        row(devices, 0).findViewById(R.id.ll_devEditor).performClick();
        Activity editor = started(manage);

        // a TV key learned on the LAN
        Activity tv = item(editor, 4);
        waitFor("the learned keys", () -> SmartConfigs.keyState.contains(36));
        tv.findViewById(R.id.btnRemoteID2).performClick();
        waitFor("mute learned", () -> "学习成功".equals(ShadowToast.getTextOfLatestToast()));

        // two timed tasks added one after the other, a scene picked each time
        Activity tasks = item(editor, 1);
        final ListView list = tasks.findViewById(R.id.listTimedTask);
        // One task is listed and four scenes are loaded before the add dialog opens, so its scene
        // spinner has choices.
        waitFor("the task and the scenes", () -> list.getAdapter().getCount() == 1 && SmartConfigs.scenes.size() == 4);
        String[] scenes = {"睡眠", "回家"};
        for (int i = 0; i < scenes.length; i++) {
            tasks.findViewById(R.id.right_rl).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            select(dialog, R.id.spScene, scenes[i]);
            dialog.findViewById(R.id.btnConfirm).performClick();
            // One task was listed already, so after the first add two are expected and after the
            // second three.
            final int count = i + 2;
            waitFor("the task added", () -> gateway.tasks.size() == count && list.getAdapter().getCount() == count);
        }
        // Tasks are numbered 2 and 3 after the existing task 1; field 5 holds the scene number: 3
        // for "睡眠", 1 for "回家".
        assertEquals(3, gateway.tasks.get(2)[5]);
        assertEquals(1, gateway.tasks.get(3)[5]);
    }

    @Test
    public void keysAreLearnedOrFailOrCancelled() {
        Activity editor = open(InfraredEditorActivity.class, gatewayIntent());
        Activity tv = item(editor, 4);
        // Position 4 of the editor grid opens the TV page.
        assertTrue(tv instanceof InfraredTVActivity);
        waitFor("the learned keys", () -> SmartConfigs.keyState.contains(36));
        // mute (key 37) learned
        tv.findViewById(R.id.btnRemoteID2).performClick();
        waitFor("mute learned", () -> "学习成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gateway.learned.contains(37));
        // the remote pointed at the gateway is not read
        gateway.learnFails = true;
        tv.findViewById(R.id.btnRemoteID3).performClick();
        waitFor("learning failed", () -> "学习失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gateway.learned.contains(38));
        // nothing pointed at the gateway: the user cancels
        gateway.learnWaits = true;
        tv.findViewById(R.id.btnRemoteID4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        waitFor("learning quit", () -> "已退出学习".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gateway.learnWaits);

        // custom 1: a key learned under the label the user gave it
        Activity custom = item(editor, 7);
        // Position 7 of the grid is the custom 1 remote.
        assertTrue(custom instanceof InfraredCustom1Activity);
        InfraredKeyEdit key = custom.findViewById(R.id.tnfraredKeyEdit13);
        key.setText("风扇");
        key.button.performClick();
        waitFor("the labelled key learned", () -> "风扇".equals(gateway.keyNames.get(0x7e)));
    }

    @Test
    public void aRemotesKeysAreClearedByLongPress() {
        Activity editor = open(InfraredEditorActivity.class, gatewayIntent());
        GridView grid = editor.findViewById(R.id.gridInfraredEditior);
        // custom remote 2 is labelled as such
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 8, 8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否清除自定义2按键", ((TextView) dialog.findViewById(R.id.txtView)).getText().toString());
        // Cancelling closes the dialog without clearing anything, so the TV clear below is the
        // only clear in this test.
        dialog.findViewById(R.id.btnCancel).performClick();
        // the TV's keys cleared
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 4, 4);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the TV's keys cleared", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the TV drops its key 36 but leaves key 1, so only the long-pressed remote's
        // keys are cleared.
        assertFalse(gateway.learned.contains(36));
        assertTrue(gateway.learned.contains(1));
    }

    @Test
    public void scenesAreListedAddedRenamedAndDeleted() {
        Activity scenes = item(open(InfraredEditorActivity.class, gatewayIntent()), 0);
        final ListView list = scenes.findViewById(R.id.listScene);
        waitFor("the scenes", () -> list.getAdapter().getCount() == 4);

        scenes.findViewById(R.id.right_rl).performClick();
        confirmName("看电影");
        waitFor("the scene added", () -> list.getAdapter().getCount() == 5);
        assertEquals("看电影", gateway.scene("看电影").name);

        // row builds row 4 fresh from the adapter, and its modify button opens the name dialog
        // that confirmName fills.
        row(list, 4).findViewById(R.id.btnModify).performClick();
        confirmName("影院");
        waitFor("the scene renamed", () -> "影院".equals(((Scene) list.getAdapter().getItem(4)).getSceneName()));
        assertTrue(gateway.scene("影院") != null);

        View delete = row(list, 4).findViewById(R.id.btnDelete);
        // The delete button shows on the scene added here.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the scene deleted", () -> list.getAdapter().getCount() == 4);
        assertEquals(4, gateway.scenes.size());

        // with scenes 5 and 6 added and 5 deleted, the next one takes the free number 5
        for (int count : new int[]{5, 6}) {
            scenes.findViewById(R.id.right_rl).performClick();
            confirmName("场景" + count);
            waitFor("a scene added", () -> list.getAdapter().getCount() == count);
        }
        row(list, 4).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the scene deleted", () -> list.getAdapter().getCount() == 5);
        scenes.findViewById(R.id.right_rl).performClick();
        confirmName("看电影");
        // The re-added scene fills a free number, and the list is expected back at six rows.
        waitFor("the scene added", () -> list.getAdapter().getCount() == 6);
    }

    @Test
    public void sceneStepsAreSavedInPacketsAndLostOnesResent() {
        Activity scenes = item(open(InfraredEditorActivity.class, gatewayIntent()), 0);
        final ListView list = scenes.findViewById(R.id.listScene);
        waitFor("the scenes", () -> list.getAdapter().getCount() == 4);
        // Row 3 is the "起床" scene, whose steps open on the next screen.
        list.performItemClick(null, 3, 3);
        Activity steps = next(scenes, TimeSceneActivity.class);
        final ListView stepList = steps.findViewById(R.id.lvTimeScene);
        // The scene has 25 steps, more than one packet carries, so saving sends two.
        waitFor("the 25 steps", () -> stepList.getAdapter().getCount() == 25);

        // the first step waits 5 s
        row(stepList, 0).findViewById(R.id.btn_time).performClick();
        // The name dialog doubles as the delay input; "5" gives a 5 s delay on step 0.
        confirmName("5");
        // the second of the two packets gets lost on the way
        gateway.loseStepPacket = 2;
        steps.findViewById(R.id.btnsave).performClick();
        waitFor("the steps saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        GatewayStandIn.Scene wake = gateway.scene("起床");
        // All 25 steps arrived despite the lost packet, with the new delay on the first and the
        // last step unchanged.
        assertEquals(25, wake.steps.size());
        assertEquals(5, wake.steps.get(0).delay);
        assertEquals(36, wake.steps.get(24).remote);
    }

    @Test
    public void linkagesAreAddedModifiedAndDeleted() {
        Activity scenes = item(open(InfraredEditorActivity.class, gatewayIntent()), 0);
        scenes.findViewById(R.id.btnEqLinkage).performClick();
        Activity linkage = next(scenes, EqLinkageActivity.class);
        final ListView list = linkage.findViewById(R.id.listLinkage);
        // The spinners in the add dialog need the devices and the four scenes to be loaded first.
        waitFor("the linkage", () -> list.getAdapter().getCount() == 1 && SmartConfigs.mDevInfos.size() > 0
                && SmartConfigs.scenes.size() == 4);

        // the light switched on runs "回家"
        linkage.findViewById(R.id.right_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        select(dialog, R.id.spDevName, "客厅灯");
        select(dialog, R.id.spDevState, "开");
        select(dialog, R.id.spSceneName, "回家");
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor("the linkage added", () -> list.getAdapter().getCount() == 2);
        // The new linkage is stored under number 2, after the existing one.
        assertEquals(1, gateway.linkages.get(2)[1]);

        // ... now runs "睡眠"
        list.performItemClick(null, 1, 1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        select(dialog, R.id.spSceneName, "睡眠");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // the gateway holds it and the screen has listed it again
        waitFor("the linkage modified", () -> gateway.linkages.get(2)[2] == 3 && list.getAdapter().getCount() == 2
                && ((Linkage) list.getAdapter().getItem(1)).getSceneID() == 3);

        // A long press on row 1 asks to delete it, leaving only the first linkage on both sides.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the linkage deleted", () -> list.getAdapter().getCount() == 1 && gateway.linkages.size() == 1);
    }

    @Test
    public void timedTasksAreAddedModifiedAndDeleted() {
        Activity tasks = item(open(InfraredEditorActivity.class, gatewayIntent()), 1);
        final ListView list = tasks.findViewById(R.id.listTimedTask);
        waitFor("the task and the scenes", () -> list.getAdapter().getCount() == 1 && SmartConfigs.scenes.size() == 4);

        // the listed task is deleted as it stands
        int first = position(list, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, first), first, first);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the task deleted", () -> !gateway.tasks.containsKey(1)
                && "删除定时任务成功".equals(ShadowToast.getTextOfLatestToast()));

        // a new task at 22:15 on Saturdays and Sundays runs "睡眠"
        tasks.findViewById(R.id.right_rl).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(22);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(15);
        select(dialog, R.id.spScene, "睡眠");
        ((CheckBox) dialog.findViewById(R.id.cbOpen)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cbSaturday)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cbSunday)).setChecked(true);
        dialog.findViewById(R.id.btnConfirm).performClick();
        // The new task is numbered 2, after task 1 that was listed.
        waitFor("the task added", () -> gateway.tasks.containsKey(2));
        // numbered after the tasks listed; its time, days (Sat = bit 6, Sun = bit 0) and scene
        assertEquals(1, gateway.tasks.get(2)[0]);
        assertEquals(22, gateway.tasks.get(2)[1]);
        assertEquals(15, gateway.tasks.get(2)[2]);
        // Saturday is bit 6 (0x40) and Sunday bit 0 (0x01), so the two days together give 0x41.
        assertEquals(0x41, gateway.tasks.get(2)[4]);
        assertEquals(3, gateway.tasks.get(2)[5]);
        // Task 1 was deleted and task 2 added, so the reloaded list has one row.
        waitFor("the list reloaded", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aTimedTaskNeedsAScene() {
        gateway.scenes.clear();
        Activity tasks = item(open(InfraredEditorActivity.class, gatewayIntent()), 1);
        final ListView list = tasks.findViewById(R.id.listTimedTask);
        waitFor("the task", () -> list.getAdapter().getCount() == 1);
        tasks.findViewById(R.id.right_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(1, gateway.tasks.size());
    }

    @Test
    public void sensorsAreRegisteredRenamedWithDelaysAndDeleted() {
        Activity sensors = item(open(InfraredEditorActivity.class, gatewayIntent()), 2);
        final ListView list = sensors.findViewById(R.id.listPeripheral);
        // Six devices are listed, two of them alarm sensors.
        waitFor("the devices", () -> list.getAdapter().getCount() == 6 && SmartConfigs.alarmDevInfos.size() == 2);
        // a refresh empties the list and asks again; the list is told before its next layout
        Ui.refresh(sensors.findViewById(R.id.refreshable_view));
        Ui.layOut(list);
        waitFor("the devices again", () -> list.getAdapter().getCount() == 6 && SmartConfigs.alarmDevInfos.size() == 2);

        // a smoke sensor offers to trigger a scene
        row(list, devPosition(list, "烟感")).findViewById(R.id.btnModify).performClick();
        AlertDialog smoke = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, smoke.findViewById(R.id.llTriggerScene).getVisibility());
        smoke.findViewById(R.id.btnCancel).performClick();

        // the door sensor renamed, its delays 20 s and 5 s
        int door = devPosition(list, "门磁");
        row(list, door).findViewById(R.id.btnModify).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.llArmingDelay).getVisibility());
        // The door sensor's arming delay is shown as 30 before it is edited.
        assertEquals("30", ((EditText) dialog.findViewById(R.id.edtArmingDelay)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edtName)).setText("大门");
        ((EditText) dialog.findViewById(R.id.edtArmingDelay)).setText("20");
        ((EditText) dialog.findViewById(R.id.edtAlarmDelay)).setText("5");
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor("the sensor renamed", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("大门", ((DevInfo) list.getAdapter().getItem(door)).getDevName());
        // Renaming keeps the device's code 15.
        assertEquals(15, gateway.device("大门").code);
        assertEquals(20000, gateway.alarms.get(5)[0]);
        assertEquals(5000, gateway.alarms.get(5)[1]);
        // then a plain device: no delays asked, renamed where it is
        row(list, devPosition(list, "插座")).findViewById(R.id.btnModify).performClick();
        confirmName("书房插座");
        waitFor("the socket renamed", () -> gateway.device("书房插座") != null);
        // The renamed socket keeps its room number 2.
        assertEquals(2, gateway.device("书房插座").room);

        // register mode: a motion sensor joins
        sensors.findViewById(R.id.right_rl).performClick();
        waitFor("the new sensor", () -> list.getAdapter().getCount() == 7);
        int motion = devPosition(list, "红外探测器");
        row(list, motion).findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the sensor deleted", () -> list.getAdapter().getCount() == 6);
        assertEquals(null, gateway.device("红外探测器"));
    }

    @Test
    public void aGatewayWithoutSensorsAnswersAnEmptyList() {
        gateway.devices.clear();
        gateway.alarms.clear();
        Activity sensors = item(open(InfraredEditorActivity.class, gatewayIntent()), 2);
        // The loading dialog closes once the reply is handled.
        waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) sensors.findViewById(R.id.listPeripheral)).getAdapter().getCount());
        // An empty reply must not bring the failure toast.
        assertNotEquals(sensors.getString(R.string.get_peripheral_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listViewSettingIsReadByTheFamilyPage() {
        ActivityController<IndividuationActivity> c = Robolectric.buildActivity(IndividuationActivity.class).setup();
        opened.add(c);
        // Choosing the list mode saves isPressRoom as false in the "cfg" preferences and in the
        // static field.
        c.get().findViewById(R.id.RBtnByList).performClick();
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("cfg", Context.MODE_PRIVATE)
                .getBoolean("isPressRoom", true));
        assertFalse(SmartConfigs.isPressRoom);
        // The static field is set back to true so that the family page, when it opens, is seen to
        // read the saved false back in.
        SmartConfigs.isPressRoom = true;
        ActivityController<FamilyPagerHost> host = Robolectric.buildActivity(FamilyPagerHost.class).setup();
        opened.add(host);
        assertFalse(SmartConfigs.isPressRoom);
    }

    /** The gateway on the LAN, as the family page hands it on. */
    private static Intent gatewayIntent() {
        Infrared infrared = new Infrared();
        infrared.setGatewayID(GatewayStandIn.SN);
        infrared.setGatewayIP(GatewayStandIn.IP);
        infrared.setGatewayName(GatewayStandIn.NAME);
        infrared.setLan(true);
        return new Intent().putExtra("infrared", infrared);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent gets its component here, so callers may pass one without it, as the
        // CtrlHostActivity test does.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup drives the activity through create, start and resume, and the controller is kept
        // so tearDown can close it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Opens the screen the activity just started. */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        // The intent the activity started last, checked against the expected class before it is
        // opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    private Activity item(Activity editor, int position) {
        // Clicking a grid position of the infrared editor starts that position's screen, which
        // started then opens.
        GridView grid = editor.findViewById(R.id.gridInfraredEditior);
        grid.performItemClick(null, position, position);
        return started(editor);
    }

    /** The screen the activity started, created. */
    private Activity started(Activity from) {
        // The activity class is read from the intent's component, so this opens whatever screen
        // was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Taps the device row of this name on the device screen and opens its remote page. */
    private Activity tap(Activity devices, ListView list, String name) {
        // Finds the row by device name, clicks it, then opens the page it started in the same way
        // as started.
        int position = devPosition(list, name);
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(devices).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first row whose device name matches; an absent name fails the test.
     */
    private static int devPosition(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DevInfo) list.getAdapter().getItem(i)).getDevName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Returns the first row whose task ID matches; an absent ID fails the test.
     */
    private static int position(ListView list, int taskId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TimeTaskInfo) list.getAdapter().getItem(i)).getTaskID() == taskId) {
                return i;
            }
        }
        throw new AssertionError("task " + taskId + " not listed");
    }

    /**
     * Builds the row anew from the adapter, with no view to reuse, so clicks reach the listeners
     * the adapter binds to that position.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Types into the open name dialog and confirms it. */
    private static void confirmName(String text) {
        // Uses the dialog opened last, so call this right after the click that opens the name
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtName)).setText(text);
        dialog.findViewById(R.id.btnConfirm).performClick();
    }

    private static void select(AlertDialog dialog, int spinnerId, String text) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // The spinner's choices may be set only after the dialog opens, so this waits until it has
        // an adapter.
        Ui.waitFor("the choices of the spinner", () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // A wait whose condition already holds, so the selection is handled before the
                // next spinner or the confirm button is used.
                Ui.waitFor("the choice", () -> true);
                return;
            }
        }
        // A choice the spinner does not offer fails the test.
        throw new AssertionError(text + " not offered");
    }
}
