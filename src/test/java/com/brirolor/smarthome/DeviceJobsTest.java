/*
 * Exercises the smart home pages for devices, control, scenes and infrared remotes against
 * `StandIns.machines` (the LAN machine) and `StandIns.server`, using the navigation and polling
 * helpers inherited from `SmartHomePages`. Each test reaches a page either from the living-room
 * machine's manage page or through `control`, which picks the LAN or the server with `setWifi` and
 * reopens the app. Results load asynchronously, so every check first waits, through a `waitFor`
 * predicate or a toast, for rows, colours or texts. Outcomes are then read back from the UI, from
 * the server's JSON state or from the machine's learned and sent keys.
 */
package com.brirolor.smarthome;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_NUM;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_PWD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SendKeyCallBack;
import com.brirolor.smarthome.enums.InfraredKey;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredAirControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredBgMusicControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredCustomControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTopBoxControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTvControlFragment;
import com.brirolor.smarthome.page.machinemanage.devicemanage.DeviceManageFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredBgMusicLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredCustomLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredTopBoxLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredTvLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredmanager.InfraredManagerFragment;
import com.brirolor.smarthome.page.machinemanage.machinemanage.MachineManageFragment;
import com.brirolor.smarthome.page.machinemanage.sceneedit.SceneEditFragment;
import com.brirolor.smarthome.page.machinemanage.scenemode.SceneManageFragment;
import com.brirolor.smarthome.page.main.SmartHomeMainFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.ui.scrolltabview.TabViewPager;
import com.google.gson.JsonObject;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Devices, control, scenes and infrared, on the LAN machine and through the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceJobsTest extends SmartHomePages {

    /**
     * Id of the name text in a device row; `row` and `rowTexts` use it to find rows by their shown
     * name.
     */
    private static final int NAME = R.id.tv_deviceName;

    /**
     * Opens device management on the living-room machine and returns only after all three room
     * tabs exist, so `room` can reach any of the indices 0 to 2.
     */
    private DeviceManageFragment deviceManage() {
        click(manageLivingRoomMachine().findView(R.id.vg_deviceManage));
        DeviceManageFragment manage = page(DeviceManageFragment.class);
        RcvScrollTabView tabs = manage.findView(R.id.scrollTab);
        waitFor("the rooms", () -> tabs.getCount() == 3);
        return manage;
    }

    /** The control page of 客厅主机, on the LAN (Wi-Fi) or through the server. */
    private DeviceControlFragment control(boolean wifi, int rooms) {
        // The Wi-Fi flag chooses the path: on the LAN the page shows three rooms, and through the
        // server the tests expect two, so callers pass the matching count.
        setWifi(wifi);
        open(null, null);
        homeBar();
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_device_control));
        DeviceControlFragment control = page(DeviceControlFragment.class);
        RcvScrollTabView tabs = control.findView(R.id.scrollTab);
        waitFor("the rooms", () -> tabs.getCount() == rooms);
        return control;
    }

    /**
     * Returns the list on the pager page for that room index; it is looked up again on each call,
     * so callers get the list as it is now.
     */
    private static RecyclerView room(android.support.v4.app.Fragment page, int index) {
        return tabPage((TabViewPager) page.getView().findViewById(R.id.viewPager), index);
    }

    /**
     * Lays the list out before each read, because rows added since the last layout pass are not
     * bound yet and `rowTexts` would miss them.
     */
    private static void waitForRow(RecyclerView list, String name) {
        waitFor(name, () -> {
            layout(list);
            return rowTexts(list, NAME).contains(name);
        });
    }

    /**
     * Reads a device object from the first host's `devices` array in the server's state JSON, so a
     * test can check what the server stored after a control action.
     */
    private static JsonObject serverDevice(int index) {
        return StandIns.server.state().getAsJsonArray("hosts").get(0).getAsJsonObject()
                .getAsJsonArray("devices").get(index).getAsJsonObject();
    }

    @Test
    public void listsTheDevicesByRoom() {
        DeviceManageFragment manage = deviceManage();
        waitForRow(room(manage, 0), "客厅灯");
        // The exact order of the first room's rows is checked, not only which devices are there.
        assertEquals(Arrays.asList("客厅灯", "双控开关", "空调", "电视", "门磁", "入户门锁"), rowTexts(room(manage, 0), NAME));
        RcvScrollTabView tabs = manage.findView(R.id.scrollTab);
        click(row(tabs, R.id.tv_tabName, "卧室"));
        // Tapping the second tab switches the pager to index 1.
        assertEquals(1, ((TabViewPager) manage.findView(R.id.viewPager)).getCurrentItem());
        assertEquals(Arrays.asList("走廊开关", "窗帘", "新风", "卧室灯", "自定义遥控"), rowTexts(room(manage, 1), NAME));

        // Back leads to the machine's manage page, whose linkage and timed-task entries only show
        // a toast.
        activity.onBackPressed();
        MachineManageFragment machine = page(MachineManageFragment.class);
        click(machine.findView(R.id.vg_deviceLinkage));
        waitForToast("设备联动,开发中...");
        click(machine.findView(R.id.vg_timedTask));
        waitForToast("定时任务,开发中...");
    }

    @Test
    public void addsADeviceInPairingMode() throws Exception {
        DeviceManageFragment manage = deviceManage();
        // The right toolbar button puts the machine into pairing mode and opens the tip dialog,
        // which stays up while devices are added.
        click(((CustomToolBar) manage.findView(R.id.toolBal)).getRightBtn());
        dialogWith(com.brirolor.code.R.id.tip_right);
        // While pairing mode is on, `pairDevice` returns a positive result and the page toasts
        // each added device.
        assertTrue(StandIns.machines.pairDevice(MACHINE_NUM, 9, "阳台灯") > 0);
        waitForToast("添加阳台灯成功");
        assertTrue(StandIns.machines.pairDevice(MACHINE_NUM, 6, "书房开关") > 0);
        waitForToast("添加书房开关成功");

        confirmTip(); // 完成: the machine leaves pairing mode
        // Gives the quit request 300 ms of wall-clock time to reach the machine before checking
        // that pairing now fails with -1.
        long end = System.currentTimeMillis() + 300;
        waitFor("the quit", () -> System.currentTimeMillis() > end);
        assertEquals(-1, StandIns.machines.pairDevice(MACHINE_NUM, 9, "走廊灯"));
        // both on the first room's tab, which the page shows after an add
        waitForRow(room(manage, 0), "阳台灯");
        waitForRow(room(manage, 0), "书房开关");
    }

    @Test
    public void editsDeletesAndPairsDevices() {
        DeviceManageFragment manage = deviceManage();
        RecyclerView living = room(manage, 0);
        waitForRow(living, "客厅灯");
        // Renaming to 吸顶灯 and choosing the second room in the spinner moves the device: it shows
        // in room 1 and is gone from room 0.
        click(row(living, NAME, "客厅灯").findViewById(R.id.vg_edit));
        Dialog edit = dialogWith(R.id.edt_deviceName);
        ((EditText) edit.findViewById(R.id.edt_deviceName)).setText("吸顶灯");
        ((Spinner) edit.findViewById(R.id.spinner_room)).setSelection(1);
        click(edit.findViewById(R.id.btn_confirm));
        waitForRow(room(manage, 1), "吸顶灯");
        assertFalse(rowTexts(room(manage, 0), NAME).contains("客厅灯"));

        // The first room's list is looked up again rather than reusing the earlier reference.
        living = room(manage, 0);
        click(row(living, NAME, "双控开关").findViewById(R.id.vg_edit));
        Dialog pair = dialogWith(R.id.spinner_doubleSet);
        ((Spinner) pair.findViewById(R.id.spinner_doubleSet)).setSelection(2); // 走廊开关
        click(pair.findViewById(R.id.btn_confirm));
        // The double-control dialog closes once the pairing is saved.
        waitFor("the pairing", () -> !pair.isShowing());

        click(row(room(manage, 0), NAME, "门磁").findViewById(R.id.vg_edit));
        // Delete in the edit dialog asks for confirmation in a tip, and the device disappears from
        // the list only after `confirmTip`.
        click(dialogWith(R.id.edt_deviceName).findViewById(R.id.btn_delete));
        confirmTip();
        waitFor("the device gone", () -> !rowTexts(room(manage, 0), NAME).contains("门磁"));
    }

    @Test
    public void editsAndDeletesAnAlarmZone() {
        DeviceManageFragment manage = deviceManage();
        // Room index 2 holds the 烟感 alarm zone, whose edit dialog has a delay field instead of the
        // device fields.
        RecyclerView kitchen = room(manage, 2);
        waitForRow(kitchen, "烟感");
        click(row(kitchen, NAME, "烟感").findViewById(R.id.vg_edit));
        Dialog edit = dialogWith(R.id.edt_intoDelay);
        ((EditText) edit.findViewById(R.id.edt_intoDelay)).setText("30");
        click(edit.findViewById(R.id.btn_confirm));
        waitFor("the saved delays", () -> !edit.isShowing());

        click(row(room(manage, 2), NAME, "烟感").findViewById(R.id.vg_edit));
        Dialog again = dialogWith(R.id.edt_intoDelay);
        // Waits until `dialogWith` returns a dialog other than the dismissed one, so the value
        // checked comes from a fresh dialog that loaded the saved delay.
        waitFor("a new dialog", () -> again != edit);
        assertEquals("30", ((TextView) again.findViewById(R.id.edt_intoDelay)).getText().toString());
        click(again.findViewById(R.id.btn_delete));
        confirmTip();
        waitFor("the zone gone", () -> !rowTexts(room(manage, 2), NAME).contains("烟感"));
    }

    @Test
    public void controlsDevicesOnTheLanAndThroughTheServer() {
        DeviceControlFragment control = control(true, 3);
        RecyclerView living = room(control, 0);
        waitForRow(living, "客厅灯");
        ((Switch) row(living, NAME, "客厅灯").findViewById(R.id.switch_status)).setChecked(true);

        RecyclerView bedroom = room(control, 1);
        waitForRow(bedroom, "窗帘");
        SeekBar curtain = (SeekBar) row(bedroom, NAME, "窗帘").findViewById(R.id.seekBar_percent);
        // The touch point is 47% of the way along the usable track (width minus left and right
        // padding); the assert shows the bar settles on 40 rather than 47.
        float x = curtain.getPaddingLeft() + (curtain.getWidth() - curtain.getPaddingLeft() - curtain.getPaddingRight()) * 0.47f;
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same point acts as a tap on the track.
        curtain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        curtain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(40, curtain.getProgress()); // steps of 20

        // Tapping the fresh-air row opens a list dialog of speeds; picking one sends the command,
        // and the toast confirms it.
        click(row(bedroom, NAME, "新风"));
        pickInDialog(R.id.lv, "中速");
        waitForToast("控制成功");

        // The refresh reads the states back from the machine, so the check below proves that the
        // switch and the curtain position were stored there, not only shown.
        control.onRefresh(); // pulled down: the machine's states
        waitFor("the new states", () -> ((Switch) row(room(control, 0), NAME, "客厅灯").findViewById(R.id.switch_status)).isChecked()
                && ((SeekBar) row(room(control, 1), NAME, "窗帘").findViewById(R.id.seekBar_percent)).getProgress() == 40);

        // The same switch, this time through the server: the server's JSON for device 0 must
        // change to `switchState` 1.
        DeviceControlFragment wan = control(false, 2);
        ((Switch) row(room(wan, 0), NAME, "客厅灯").findViewById(R.id.switch_status)).setChecked(true);
        waitFor("the server's switch", () -> serverDevice(0).get("switchState").getAsInt() == 1);
    }

    @Test
    public void runsAScene() {
        DeviceControlFragment control = control(true, 3);
        // The scene picker is the toolbar's right text view, which then shows the name of the
        // scene last run.
        TextView scene = ((CustomToolBar) control.findView(R.id.toolBal)).getRightTextView();
        click(scene);
        pickInDialog(R.id.lv_select, "离家");
        waitForToast("控制成功");
        assertShown("离家", scene);

        DeviceControlFragment wan = control(false, 2);
        TextView wanScene = ((CustomToolBar) wan.findView(R.id.toolBal)).getRightTextView();
        // Through the server, the scene list may still be loading; until then a click only shows
        // the "无情景，请重新刷新" toast, so the test keeps clicking until another result appears.
        waitFor("the server's scenes", () -> {
            click(wanScene);
            return !"无情景，请重新刷新".equals(ShadowToast.getTextOfLatestToast());
        });
        pickInDialog(R.id.lv_select, "回家");
        waitForText(wanScene, "回家");
        // Running 回家 through the server marks the first scene in the host's `scenes` array as
        // active.
        assertTrue(StandIns.server.state().getAsJsonArray("hosts").get(0).getAsJsonObject()
                .getAsJsonArray("scenes").get(0).getAsJsonObject().get("isActive").getAsBoolean());
    }

    @Test
    public void usesTheInfraredRemotes() {
        DeviceControlFragment control = control(false, 2);
        RecyclerView bedroom = room(control, 1);
        waitForRow(bedroom, "空调");
        click(row(bedroom, NAME, "空调"));
        InfraredAirControlFragment air = page(InfraredAirControlFragment.class);
        // The remote's keys are loaded once a learned key, here the wind flap, is drawn in the
        // theme colour; clicks before that could be refused as unlearned.
        waitFor("the learned keys", () -> ((TextView) air.findView(R.id.btn_windFlap)).getCurrentTextColor()
                == activity.getResources().getColor(R.color.themeColor));
        click(air.findView(R.id.btn_temperatureAdd)); // cooling at 25℃
        waitForToast("发送成功");
        // The server stores the new temperature on the device object, so the click reached it and
        // did not only change the screen.
        assertEquals(25, serverDevice(3).get("coreParamvalue").getAsInt());
        // The left toolbar button leads back to the control page, which is looked up again below.
        click(((CustomToolBar) air.findView(R.id.toolBal)).getLeftBtn());

        click(row(room(page(DeviceControlFragment.class), 0), NAME, "电视"));
        InfraredTvControlFragment tv = page(InfraredTvControlFragment.class);
        waitFor("the learned keys", () -> ((TextView) tv.findView(R.id.btn_switch)).getCurrentTextColor()
                == activity.getResources().getColor(R.color.themeColor));
        click(tv.findView(R.id.btn_channelAdd));
        // A key that was never learned is refused with a toast, and nothing is sent.
        waitForToast("未学习按键不可控制");
        click(tv.findView(R.id.btn_switch));
        waitForToast("发送成功");

        // on the LAN: the custom remote, once a key of it was learned
        learnOnTheMachine(InfraredKey.CUSTOM2_1.getKey());
        DeviceControlFragment lan = control(true, 3);
        RecyclerView lanBedroom = room(lan, 1);
        waitForRow(lanBedroom, "自定义遥控");
        click(row(lanBedroom, NAME, "自定义遥控"));
        InfraredCustomControlFragment custom = page(InfraredCustomControlFragment.class);
        // Waiting for the key's label means the remote's keys have loaded before any click.
        waitForText((TextView) custom.findView(R.id.btn_1), "按键1");
        click(custom.findView(R.id.btn_2));
        waitForToast("未学习按键不可控制");
        click(custom.findView(R.id.btn_1));
        waitForToast("发送成功");
    }

    @Test
    public void sendsLearnedKeysOfTheBackgroundMusicAndSetTopBoxRemotes() {
        // each remote's 开关 learned on its learn page
        click(manageLivingRoomMachine().findView(R.id.vg_infrared));
        // The third room lists the background-music and set-top-box remotes.
        RecyclerView remotes = room(page(InfraredManagerFragment.class), 2);
        waitForRow(remotes, "背景音乐");
        click(row(remotes, NAME, "背景音乐"));
        InfraredBgMusicLearnFragment musicLearn = page(InfraredBgMusicLearnFragment.class);
        waitForLoaded();
        click(musicLearn.findView(R.id.btn_switch));
        waitForToast("学习成功");
        click(((CustomToolBar) musicLearn.findView(R.id.toolBal)).getLeftBtn());
        click(row(room(page(InfraredManagerFragment.class), 2), NAME, "机顶盒"));
        InfraredTopBoxLearnFragment boxLearn = page(InfraredTopBoxLearnFragment.class);
        waitForLoaded();
        click(boxLearn.findView(R.id.btn_switch));
        waitForToast("学习成功");

        // and sent from the control pages, on the LAN
        RecyclerView kitchen = room(control(true, 3), 2);
        waitForRow(kitchen, "背景音乐");
        click(row(kitchen, NAME, "背景音乐"));
        InfraredBgMusicControlFragment music = page(InfraredBgMusicControlFragment.class);
        waitForLoaded();
        click(music.findView(R.id.btn_switch));
        waitForToast("发送成功");
        click(((CustomToolBar) music.findView(R.id.toolBal)).getLeftBtn());
        click(row(room(page(DeviceControlFragment.class), 2), NAME, "机顶盒"));
        InfraredTopBoxControlFragment box = page(InfraredTopBoxControlFragment.class);
        waitForLoaded();
        click(box.findView(R.id.btn_switch));
        waitForToast("发送成功");
        // The machine recorded exactly these two sends, in click order; learning a key alone adds
        // nothing here.
        assertEquals(Arrays.asList(InfraredKey.BG_MUSIC_SWITCH.getKey(), InfraredKey.TOP_BOX_SWITCH.getKey()),
                StandIns.machines.sentKeys(MACHINE_NUM));
    }

    @Test
    public void usesACustomRemoteWithKeysLearnedInTheApp() {
        click(manageLivingRoomMachine().findView(R.id.vg_infrared));
        RecyclerView remotes = room(page(InfraredManagerFragment.class), 1);
        waitForRow(remotes, "自定义遥控");
        click(row(remotes, NAME, "自定义遥控"));
        InfraredCustomLearnFragment learn = page(InfraredCustomLearnFragment.class);
        waitForLoaded();
        click(learn.findView(R.id.btn_4));
        waitForToast("学习成功");
        click(learn.findView(R.id.btn_7));
        waitForToast("学习成功");

        // listed on the LAN control page by those keys alone, and they send
        RecyclerView bedroom = room(control(true, 3), 1);
        waitForRow(bedroom, "自定义遥控");
        click(row(bedroom, NAME, "自定义遥控"));
        InfraredCustomControlFragment custom = page(InfraredCustomControlFragment.class);
        waitForLoaded();
        click(custom.findView(R.id.btn_4));
        waitForToast("发送成功");
        // Only the clicked key was sent; learning keys 4 and 7 sent none.
        assertEquals(Arrays.asList(InfraredKey.CUSTOM2_4.getKey()), StandIns.machines.sentKeys(MACHINE_NUM));

        // cleared on its learn page: the machine keeps none of them
        click(manageLivingRoomMachine().findView(R.id.vg_infrared));
        RecyclerView again = room(page(InfraredManagerFragment.class), 1);
        waitForRow(again, "自定义遥控");
        click(row(again, NAME, "自定义遥控"));
        InfraredCustomLearnFragment clear = page(InfraredCustomLearnFragment.class);
        waitForLoaded();
        click(((CustomToolBar) clear.findView(R.id.toolBal)).getRightBtn());
        confirmTip();
        waitForToast("清除成功");
        // After the clear, sending either key straight to the machine must fail; each loop waits
        // for `onFail`, which shows the machine no longer holds that key.
        for (int key : new int[]{InfraredKey.CUSTOM2_4.getKey(), InfraredKey.CUSTOM2_7.getKey()}) {
            // A one-element array, so the anonymous callback can set a flag that the lambda below
            // reads; local variables it captures must be effectively final.
            final boolean[] failed = new boolean[1];
            AreaNetClient.sendInfraredKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, key, new SendKeyCallBack() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    failed[0] = true;
                }
            });
            waitFor("key " + key + " unlearned", () -> failed[0]);
        }
    }

    /**
     * Learns a key straight on the machine through the SDK and blocks until `onSuccess`; `onFail`
     * does nothing, so a failure shows up as the `waitFor` assertion failing.
     */
    private static void learnOnTheMachine(int key) {
        final boolean[] learned = new boolean[1];
        AreaNetClient.learnInfraredKey(MACHINE_IP, MACHINE_NUM, MACHINE_PWD, key, new LearnKeyCallBack() {
            @Override
            public void onSuccess() {
                learned[0] = true;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        });
        waitFor("the learned key", () -> learned[0]);
    }

    @Test
    public void listsTheRemotesPerRoomOnNewAndOldHosts() {
        click(manageLivingRoomMachine().findView(R.id.vg_infrared));
        InfraredManagerFragment remotes = page(InfraredManagerFragment.class);
        waitForRow(room(remotes, 0), "空调");
        // The first two rooms split the remotes: 空调 and 电视 in room 0, and 自定义遥控 alone in room 1.
        assertEquals(Arrays.asList("空调", "电视"), rowTexts(room(remotes, 0), NAME));
        assertEquals(Arrays.asList("自定义遥控"), rowTexts(room(remotes, 1), NAME));

        // the old host lists its remotes on its own
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        RecyclerView list = machineList(3);
        click(row(list, R.id.tv_machineName, "红外主机").findViewById(R.id.itemView));
        MachineManageFragment old = page(MachineManageFragment.class);
        // The machine's page needs `ControllingMachineHolder` to hold the old host's equipment
        // before the infrared entry can load its remotes.
        waitFor("the old host on the LAN", () -> com.brirolor.util.ControllingMachineHolder.getInstance().getEquipment() != null);
        click(old.findView(R.id.vg_infrared));
        // its two rooms: the first one lists every remote
        InfraredManagerFragment oldRemotes = page(InfraredManagerFragment.class);
        waitForRow(room(oldRemotes, 0), "空调");
        // The old host still has two room tabs, but the first one lists every remote and the
        // second one stays empty.
        assertEquals(2, ((RcvScrollTabView) oldRemotes.findView(R.id.scrollTab)).getCount());
        assertEquals(0, room(oldRemotes, 1).getAdapter().getItemCount());
    }

    @Test
    public void learnsClearsAndRenamesInfraredKeys() {
        click(manageLivingRoomMachine().findView(R.id.vg_infrared));
        InfraredManagerFragment remotes = page(InfraredManagerFragment.class);
        RecyclerView bedroom = room(remotes, 1);
        waitForRow(bedroom, "自定义遥控");
        click(row(bedroom, NAME, "自定义遥控"));
        InfraredCustomLearnFragment custom = page(InfraredCustomLearnFragment.class);
        TextView key1 = custom.findView(R.id.btn_1);
        waitForText(key1, "按键1");

        click(custom.findView(R.id.btn_3));
        waitForToast("学习成功");
        int theme = activity.getResources().getColor(R.color.themeColor);
        // A learned key is drawn in the theme colour; the clear below turns it back to another
        // colour.
        assertEquals(theme, ((TextView) custom.findView(R.id.btn_3)).getCurrentTextColor());

        // A long click on a key opens the rename dialog, and the key's label then shows the new
        // name.
        key1.performLongClick();
        idle();
        Dialog rename = dialogWith(R.id.edt_name);
        ((EditText) rename.findViewById(R.id.edt_name)).setText("灯光");
        click(rename.findViewById(R.id.btn_confirm));
        waitForText(key1, "灯光");

        CustomToolBar bar = custom.findView(R.id.toolBal);
        // The title icon renames the whole remote, and the toolbar title then shows the new name.
        click(bar.getTitleIcon());
        Dialog remoteName = dialogWith(R.id.edt_name);
        ((EditText) remoteName.findViewById(R.id.edt_name)).setText("投影仪");
        click(remoteName.findViewById(R.id.btn_confirm));
        waitForText(bar.getTitle(), "投影仪");

        // The right toolbar button clears every learned key of this remote after confirmation.
        click(bar.getRightBtn());
        confirmTip();
        waitForToast("清除成功");
        assertFalse(theme == ((TextView) custom.findView(R.id.btn_3)).getCurrentTextColor());

        // a TV remote's page
        click(bar.getLeftBtn());
        waitForRow(room(page(InfraredManagerFragment.class), 0), "电视");
        click(row(room(page(InfraredManagerFragment.class), 0), NAME, "电视"));
        InfraredTvLearnFragment tv = page(InfraredTvLearnFragment.class);
        waitForLoaded();
        click(tv.findView(R.id.btn_mute));
        waitForToast("学习成功");
        assertEquals(theme, ((TextView) tv.findView(R.id.btn_mute)).getCurrentTextColor());
    }

    @Test
    public void listsAddsEditsAndDeletesScenes() {
        click(manageLivingRoomMachine().findView(R.id.vg_scene));
        SceneManageFragment scenes = page(SceneManageFragment.class);
        RecyclerView list = scenes.findView(R.id.rcv_sceneManage);
        // The machine starts with four scenes, in this order; the end of the test expects exactly
        // this list again.
        waitFor("the scenes", () -> rowTexts(list, R.id.tv_sceneName).equals(Arrays.asList("回家", "离家", "睡眠", "起床")));

        click(((CustomToolBar) scenes.findView(R.id.toolBal)).getRightBtn());
        Dialog add = dialogWith(R.id.edt_sceneName);
        ((EditText) add.findViewById(R.id.edt_sceneName)).setText("观影");
        click(add.findViewById(R.id.btn_confirm));
        waitFor("the new scene", () -> rowTexts(list, R.id.tv_sceneName).contains("观影"));

        click(row(list, R.id.tv_sceneName, "观影"));
        SceneEditFragment edit = page(SceneEditFragment.class);
        RecyclerView rows = edit.findView(R.id.rcv_sceneEdit);
        waitFor("the devices", () -> rowTexts(rows, R.id.tv_name).contains("客厅灯"));
        Spinner light = (Spinner) row(rows, R.id.tv_name, "客厅灯").findViewById(R.id.spinner_operation);
        light.setSelection(2); // 开
        // The list is laid out after the spinner change and before the save.
        layout(rows);
        click(edit.findView(R.id.btn_saveScene));
        waitForToast("保存成功");

        CustomToolBar bar = edit.findView(R.id.toolBal);
        // The title icon renames the scene being edited, and the toolbar title follows.
        click(bar.getTitleIcon());
        Dialog name = dialogWith(R.id.edt_name);
        ((EditText) name.findViewById(R.id.edt_name)).setText("影院");
        click(name.findViewById(R.id.btn_confirm));
        waitForText(bar.getTitle(), "影院");

        // Deleting after confirmation returns to scene management, whose list goes back to the
        // original four scenes.
        click(edit.findView(R.id.btn_deleteScene));
        confirmTip();
        waitForToast("删除成功");
        waitFor("the scene gone", () -> rowTexts(page(SceneManageFragment.class).findView(R.id.rcv_sceneManage),
                R.id.tv_sceneName).equals(Arrays.asList("回家", "离家", "睡眠", "起床")));
    }
}
