/*
 * Exercises machine and room management as a user reaches it from the home page. The covered paths
 * are picking the current machine, the LAN-or-server choice, the machine list, adding a machine
 * over Wi-Fi, renaming and deleting machines, firmware upload, and room editing. Each test opens
 * SmartHomeActivity through SmartHomePages and waits on the looper for replies. Results are
 * checked on screen and also in MachineCacheUtil, ControllingMachineHolder and the server or
 * machine state.
 */
package com.brirolor.smarthome;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_NUM;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.NEW_MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.NEW_MACHINE_NUM;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.WIFI_PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.page.alarminfo.AlarmInfoListFragment;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.DoorLockMainFragment;
import com.brirolor.smarthome.page.machinemanage.linkwifi.GatewayLinkWifiFragment;
import com.brirolor.smarthome.page.machinemanage.machineedit.MachineEditFragment;
import com.brirolor.smarthome.page.machinemanage.machinelist.MachineListFragment;
import com.brirolor.smarthome.page.machinemanage.machinemanage.MachineManageFragment;
import com.brirolor.smarthome.page.machinemanage.machineselect.MachineSelectFragment;
import com.brirolor.smarthome.page.machinemanage.machineversion.MachineVersionFragment;
import com.brirolor.smarthome.page.machinemanage.roommanage.RoomManageFragment;
import com.brirolor.smarthome.page.main.SmartHomeMainFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The machines and rooms, from the family tab's entry into SmartHomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MachineJobsTest extends SmartHomePages {

    @Test
    public void picksTheMachineOnTheHomePageAndKeepsTheChoice() {
        // Stored through MachineCacheUtil, so the home page's chooser lists it next to the
        // server's machines.
        addedMachine(NEW_MACHINE_NUM, "书房网关", "123456");
        open(null, null);
        CustomToolBar bar = homeBar();

        click(bar.getTitle());
        pickInDialog(R.id.lv_select, "书房网关");
        assertShown("书房网关", bar.getTitle());
        // The choice is stored locally, so a freshly opened activity starts on it.
        assertEquals(NEW_MACHINE_NUM, MachineCacheUtil.getLastSelectMachine());

        open(null, null);
        // homeBar cannot be used here, because it waits for the title 客厅主机.
        waitForText(((CustomToolBar) page(SmartHomeMainFragment.class).findView(R.id.toolBal)).getTitle(), "书房网关");
    }

    @Test
    public void findsTheMachineOnTheLanOrGoesThroughTheServer() {
        // Wi-Fi is on but the LAN machines are stopped, so nothing answers and the pages fall back
        // to the server, showing its two rooms.
        setWifi(true);
        StandIns.machines.stop();
        open(null, null);
        homeBar();
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_device_control));
        RcvScrollTabView rooms = page(DeviceControlFragment.class).findView(R.id.scrollTab);
        waitFor("the server's rooms", () -> rooms.getCount() == 2);
        assertEquals(SmartHomeAreaUtil.NET_MODE_WAN, SmartHomeAreaUtil.currentNetMode);

        // After reset the machines answer again: the reopened activity finds the LAN machine, with
        // three rooms and its LAN IP held as the controlling machine.
        StandIns.reset();
        open(null, null);
        homeBar();
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_device_control));
        RcvScrollTabView lanRooms = page(DeviceControlFragment.class).findView(R.id.scrollTab);
        waitFor("the machine's rooms", () -> lanRooms.getCount() == 3);
        assertEquals(SmartHomeAreaUtil.NET_MODE_AREA, SmartHomeAreaUtil.currentNetMode);
        assertEquals(MACHINE_IP, ControllingMachineHolder.getInstance().getEquipment().getAreaIP());
    }

    @Test
    public void listsTheServersAndTheAddedMachines() {
        addedMachine(NEW_MACHINE_NUM, "书房网关", "123456");
        open(null, null);
        click(homeBar().getRightBtn());
        // The server's three machines come first, then the locally added one.
        assertEquals(Arrays.asList("客厅主机", "红外主机", "室内机", "书房网关"),
                rowTexts(machineList(4), R.id.tv_machineName));
    }

    @Test
    public void addsAMachineLinkedToTheWifi() {
        setWifi(true);
        open(null, null);
        click(homeBar().getRightBtn());
        machineList(3);
        click(((CustomToolBar) page(MachineListFragment.class).findView(R.id.toolBal)).getRightBtn());
        click(page(MachineSelectFragment.class).findView(R.id.vg_addGateway));

        GatewayLinkWifiFragment link = page(GatewayLinkWifiFragment.class);
        // The SSID "home" set by setWifi is shown in quotes.
        assertShown("你当前的网络：\"home\"", (TextView) link.findView(R.id.tv_currentWifi));
        ((EditText) link.findView(R.id.edt_wifiPsw)).setText(WIFI_PASSWORD);
        click(link.findView(R.id.btn_link));

        // Linking brings up the edit page for the newly found machine's number.
        MachineEditFragment edit = page(MachineEditFragment.class);
        assertShown(NEW_MACHINE_NUM, (TextView) edit.findView(R.id.tv_machineNum));
        ((EditText) edit.findView(R.id.edt_machineName)).setText("书房网关");
        ((EditText) edit.findView(R.id.edt_machinePsw)).setText("123456");
        click(edit.findView(R.id.btn_save));

        // The saved machine is kept locally with the LAN IP it answered from and the password
        // typed in.
        assertTrue(rowTexts(machineList(4), R.id.tv_machineName).contains("书房网关"));
        List<Equipment> added = MachineCacheUtil.getAddedMachine();
        // Index 0 holds this machine, since no other machine was added in this test.
        assertEquals(NEW_MACHINE_NUM, added.get(0).getDevice_num());
        assertEquals(NEW_MACHINE_IP, added.get(0).getAreaIP());
        assertEquals("123456", added.get(0).getDevice_pwd());
    }

    @Test
    public void renamesAServerMachineAndRemovesAnAddedOne() {
        addedMachine(NEW_MACHINE_NUM, "书房网关", "123456");
        open(null, null);
        click(homeBar().getRightBtn());
        RecyclerView list = machineList(4);

        // 室内机 is a server machine, so renaming it goes to the server.
        click(row(list, R.id.tv_machineName, "室内机").findViewById(R.id.vg_edit));
        MachineEditFragment edit = page(MachineEditFragment.class);
        ((EditText) edit.findView(R.id.edt_machineName)).setText("餐厅终端");
        click(edit.findView(R.id.btn_save));
        waitFor("the new name", () -> rowTexts(machineList(4), R.id.tv_machineName).contains("餐厅终端"));
        // The server state is checked by a plain substring search of its JSON.
        assertTrue(StandIns.server.state().toString().contains("餐厅终端"));

        // The list is looked up again after the edit page closes, not reused.
        click(row(machineList(4), R.id.tv_machineName, "书房网关").findViewById(R.id.vg_edit));
        click(page(MachineEditFragment.class).findView(R.id.btn_delete));
        confirmTip();
        // Deleting the added machine leaves three rows and an empty local list.
        assertFalse(rowTexts(machineList(3), R.id.tv_machineName).contains("书房网关"));
        assertEquals(0, MachineCacheUtil.getAddedMachine().size());
    }

    @Test
    public void updatesTheFirmwareWithProgress() throws Exception {
        MachineManageFragment manage = manageLivingRoomMachine();
        click(((CustomToolBar) manage.findView(R.id.toolBal)).getRightBtn());
        MachineVersionFragment version = page(MachineVersionFragment.class);

        // the file the user picks (three pieces of at most 512 bytes)
        byte[] firmware = new byte[1100];
        // 1100 bytes split as 512 + 512 + 76. Each byte is its index truncated to a byte, so a
        // misplaced or lost piece changes what reaches the machine.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        // The file goes in the app's files directory, so it can be passed back as a file URI.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gw_v2.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        click(version.findView(R.id.btn_selectFile));
        // The file picker is never shown: its result is handed back to the intent the page started
        // for result, with the file's URI as data.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Idling lets the page handle the result before its label is read.
        idle();
        assertShown("gw_v2.bin（1100字节）", (TextView) version.findView(R.id.tv_fileName));

        click(version.findView(R.id.btn_update));
        confirmTip();
        waitForToast("升级成功");
        // After the success toast the progress reads 100%, and the machine holds exactly the bytes
        // written.
        assertShown("100%", (TextView) version.findView(R.id.tv_progress));
        assertArrayEquals(firmware, StandIns.machines.firmware(MACHINE_NUM));
    }

    @Test
    public void managesTheRooms() {
        click(manageLivingRoomMachine().findView(R.id.vg_roomManage));
        RoomManageFragment roomPage = page(RoomManageFragment.class);
        RecyclerView rooms = roomPage.findView(R.id.rcv_roomManage);
        // The machine starts with three rooms, in the order asserted below.
        waitFor("the rooms", () -> rooms.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("客厅", "卧室", "厨房"), rowTexts(rooms, R.id.tv_roomName));

        click(((CustomToolBar) roomPage.findView(R.id.toolBal)).getRightBtn());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_roomName)).setText("书房");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitFor("the new room", () -> rowTexts(rooms, R.id.tv_roomName).contains("书房"));

        click(row(rooms, R.id.tv_roomName, "书房").findViewById(R.id.vg_edit));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_roomName)).setText("阅读室");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitFor("the renamed room", () -> rowTexts(rooms, R.id.tv_roomName).contains("阅读室"));

        click(row(rooms, R.id.tv_roomName, "阅读室").findViewById(R.id.vg_edit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
        confirmTip();
        // Deleting brings the list back to the original three rooms in their original order.
        waitFor("the room gone", () -> rowTexts(rooms, R.id.tv_roomName).equals(Arrays.asList("客厅", "卧室", "厨房")));
    }

    @Test
    public void theHomePagesEntriesOpenTheirScreens() {
        open(null, null);
        CustomToolBar bar = homeBar();
        SmartHomeMainFragment home = page(SmartHomeMainFragment.class);

        click(home.findView(R.id.vg_environment));
        // The environment entry only shows a toast and opens no page.
        waitForToast("室内环境，开发中");

        click(home.findView(R.id.vg_camera));
        // The camera entry starts another activity by action rather than by class.
        assertEquals("com.brirolor.p2pcamera.cameralist", shadowOf(activity).getNextStartedActivity().getAction());

        click(home.findView(R.id.vg_alarm));
        RecyclerView alarms = page(AlarmInfoListFragment.class).findView(R.id.rcv_alarmInfo);
        waitFor("the alarm", () -> rowTexts(alarms, R.id.tv_alarmContent).contains("主卧门磁告警"));
        // Going back leaves the alarm list for the home page, so the lock entry can be tapped
        // next.
        activity.onBackPressed();
        idle();

        click(page(SmartHomeMainFragment.class).findView(R.id.vg_lock));
        TextView lock = ((CustomToolBar) page(DoorLockMainFragment.class).findView(R.id.toolBal)).getTitle();
        waitForText(lock, "入户门锁");
        // The home title still shows 客厅主机 after these trips.
        assertShown("客厅主机", bar.getTitle());
    }
}
