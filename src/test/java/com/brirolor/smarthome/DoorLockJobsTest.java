/*
 * Drives the door-lock pages of the first server host and checks both the screens and the server's
 * JSON state afterwards. Each test uses Wi-Fi on, so the machine answers on the LAN, or Wi-Fi off,
 * so requests go through the server. Every test reaches the lock page through lockPage, which
 * reopens SmartHomeActivity each time, so a test can switch between LAN and WAN part-way through.
 * serverLock reads the server state afresh on each call, so it is called only after the awaited
 * toast or row change.
 */
package com.brirolor.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolor.smarthome.page.alarminfo.AlarmInfoListFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.DoorLockMainFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorkeymanage.DoorKeyManageFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorlinkage.DoorLockLinkageFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorpassword.DoorLockPswFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.openlog.DoorLockOpenLogFragment;
import com.brirolor.smarthome.page.main.SmartHomeMainFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.google.gson.JsonObject;
import com.welmelor.app.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The door locks of 客厅主机, on the LAN machine and through the server; its alarm messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorLockJobsTest extends SmartHomePages {

    /** The door-lock page from the home page, on the LAN (Wi-Fi) or through the server. */
    private DoorLockMainFragment lockPage(boolean wifi) {
        // Wi-Fi is set before open, so the new activity starts with that network state.
        setWifi(wifi);
        open(null, null);
        homeBar();
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_lock));
        DoorLockMainFragment lock = page(DoorLockMainFragment.class);
        // Returning only once the title reads 入户门锁 lets callers tap the page's views without
        // racing its load.
        waitForText(((CustomToolBar) lock.findView(R.id.toolBal)).getTitle(), "入户门锁");
        return lock;
    }

    /**
     * Follows a fixed index path: the first entry of "hosts", then the entry at index 5 of its
     * "devices". The tests read "doorLog" and "lockKeys" from this object, so reordering the
     * seeded devices breaks them.
     */
    private static JsonObject serverLock() {
        return StandIns.server.state().getAsJsonArray("hosts").get(0).getAsJsonObject()
                .getAsJsonArray("devices").get(5).getAsJsonObject();
    }

    /**
     * Needs the page's view to exist already. It waits until the adapter reports exactly rows
     * items; if the count settles on another value, for example 1 when 2 were expected, waitFor
     * fails after its deadline.
     */
    private static RecyclerView list(android.support.v4.app.Fragment page, int id, int rows) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(id);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void choosesADoorLockAndUnlocksIt() {
        // Tapping the title opens the lock chooser dialog, and 入户门锁 is picked there before
        // unlocking on the LAN.
        DoorLockMainFragment lan = lockPage(true);
        click(((CustomToolBar) lan.findView(R.id.toolBal)).getTitle());
        pickInDialog(R.id.lv_select, "入户门锁");
        click(lan.findView(R.id.imv_unlock));
        waitForToast("开锁成功");

        DoorLockMainFragment wan = lockPage(false);
        click(wan.findView(R.id.imv_unlock));
        waitForToast("开锁成功");
        // The remote unlock is the entry at index 0 of doorLog, so the newest entry comes first.
        assertEquals("远程开锁", serverLock().getAsJsonArray("doorLog").get(0).getAsJsonObject().get("openTypeStr").getAsString());
    }

    @Test
    public void addsListsAndDeletesTemporaryPasswords() {
        click(lockPage(false).findView(R.id.vg_doorPsw));
        DoorLockPswFragment passwords = page(DoorLockPswFragment.class);
        // On the WAN the lock starts with the single seeded password 246810.
        assertEquals(Arrays.asList("246810"), rowTexts(list(passwords, R.id.rcv_doorPsw, 1), R.id.tv_psw));

        click(((CustomToolBar) passwords.findView(R.id.toolBal)).getRightBtn());
        Dialog add = dialogWith(R.id.tv_psw);
        String psw = ((TextView) add.findViewById(R.id.tv_psw)).getText().toString();
        // The add dialog proposes a six-digit password of its own. The test keeps it to find its
        // row later.
        assertTrue(psw.matches("\\d{6}"));
        click(add.findViewById(R.id.btn_confirm));
        waitForToast("添加成功");
        RecyclerView rows = list(passwords, R.id.rcv_doorPsw, 2);
        // The new password is listed after the seeded one.
        assertEquals(Arrays.asList("246810", psw), rowTexts(rows, R.id.tv_psw));

        // The row is found by its text, not its position, so deleting does not depend on the list
        // order.
        click(row(rows, R.id.tv_psw, "246810").findViewById(R.id.btn_delete));
        confirmTip();
        waitForToast("删除成功");
        assertEquals(Arrays.asList(psw), rowTexts(list(passwords, R.id.rcv_doorPsw, 1), R.id.tv_psw));

        // the machine's own passwords on the LAN
        click(lockPage(true).findView(R.id.vg_doorPsw));
        DoorLockPswFragment lan = page(DoorLockPswFragment.class);
        // The LAN list starts empty, because the machine's passwords are kept apart from the
        // server's.
        list(lan, R.id.rcv_doorPsw, 0);
        click(((CustomToolBar) lan.findView(R.id.toolBal)).getRightBtn());
        Dialog lanAdd = dialogWith(R.id.tv_psw);
        String lanPsw = ((TextView) lanAdd.findViewById(R.id.tv_psw)).getText().toString();
        click(lanAdd.findViewById(R.id.btn_confirm));
        RecyclerView lanRows = list(lan, R.id.rcv_doorPsw, 1);
        assertEquals(Arrays.asList(lanPsw), rowTexts(lanRows, R.id.tv_psw));
        click(row(lanRows, R.id.tv_psw, lanPsw).findViewById(R.id.btn_delete));
        confirmTip();
        // No toast is checked on the LAN delete; waiting for 0 rows is what confirms it.
        list(lan, R.id.rcv_doorPsw, 0);
    }

    @Test
    public void listsAndRelabelsTheDoorLockKeys() {
        // On the LAN the lock has two keys, 指纹1 and 门卡.
        click(lockPage(true).findView(R.id.vg_keyManage));
        DoorKeyManageFragment keys = page(DoorKeyManageFragment.class);
        RecyclerView rows = list(keys, R.id.rcv_doorKey, 2);
        assertEquals(Arrays.asList("指纹1", "门卡"), rowTexts(rows, R.id.tv_keyLabel));
        click(row(rows, R.id.tv_keyLabel, "门卡"));
        Dialog label = dialogWith(R.id.edt_name);
        ((EditText) label.findViewById(R.id.edt_name)).setText("大门卡");
        click(label.findViewById(R.id.btn_confirm));
        // The same rows view is polled; rowTexts lays it out again on each poll, so rebound rows
        // show the new label.
        waitFor("the new label", () -> rowTexts(rows, R.id.tv_keyLabel).contains("大门卡"));

        click(lockPage(false).findView(R.id.vg_keyManage));
        RecyclerView wanRows = list(page(DoorKeyManageFragment.class), R.id.rcv_doorKey, 2);
        // The server's key list differs from the machine's: here the key to relabel is 密码-妈妈.
        click(row(wanRows, R.id.tv_keyLabel, "密码-妈妈"));
        Dialog wanLabel = dialogWith(R.id.edt_name);
        ((EditText) wanLabel.findViewById(R.id.edt_name)).setText("密码-奶奶");
        click(wanLabel.findViewById(R.id.btn_confirm));
        waitFor("the new label", () -> rowTexts(wanRows, R.id.tv_keyLabel).contains("密码-奶奶"));
        // The relabelled key sits at index 1 of the server's lockKeys.
        assertEquals("密码-奶奶", serverLock().getAsJsonArray("lockKeys").get(1).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void showsTheDoorOpenLog() {
        click(lockPage(false).findView(R.id.vg_openRecord));
        // Through the server the open log holds two entries, fingerprint first.
        RecyclerView log = list(page(DoorLockOpenLogFragment.class), R.id.rcv_openLog, 2);
        assertEquals(Arrays.asList("指纹开锁", "密码开锁"), rowTexts(log, R.id.tv_alarmContent));

        // the same lock on the LAN, by the machine's id, after a remote unlock
        click(lockPage(false).findView(R.id.imv_unlock));
        // The unlock must finish before the LAN log is opened, or the log would still show two
        // rows.
        waitForToast("开锁成功");
        click(lockPage(true).findView(R.id.vg_openRecord));
        // Three rows: the remote unlock made through the server shows on the machine's log, newest
        // first.
        RecyclerView lan = list(page(DoorLockOpenLogFragment.class), R.id.rcv_openLog, 3);
        assertEquals(Arrays.asList("远程开锁", "指纹开锁", "密码开锁"), rowTexts(lan, R.id.tv_alarmContent));
    }

    @Test
    public void theAlarmEntryListsTheMachinesWarnings() {
        open(null, null);
        homeBar();
        click(page(SmartHomeMainFragment.class).findView(R.id.vg_alarm));
        // The alarm list is reached from the home page directly, not through lockPage, so Wi-Fi
        // stays off from the setup.
        RecyclerView alarms = list(page(AlarmInfoListFragment.class), R.id.rcv_alarmInfo, 1);
        assertEquals(Arrays.asList("主卧门磁告警"), rowTexts(alarms, R.id.tv_alarmContent));
        // The empty-state text is hidden once a row is present.
        assertEquals(View.GONE, page(AlarmInfoListFragment.class).findView(R.id.tv_empty).getVisibility());
    }

    @Test
    public void setsTheDoorLockLinkageOnTheLanOnly() {
        // Through the server the linkage entry is GONE, so it cannot be tapped.
        assertEquals(View.GONE, lockPage(false).findView(R.id.vg_linkageSetting).getVisibility());

        click(lockPage(true).findView(R.id.vg_linkageSetting));
        DoorLockLinkageFragment linkage = page(DoorLockLinkageFragment.class);
        Spinner scenes = linkage.findView(R.id.spinner_scene);
        // The scenes arrive asynchronously, so setSelection(1) waits for all four to load.
        waitFor("the scenes", () -> scenes.getAdapter() != null && scenes.getAdapter().getCount() == 4);
        ((CheckBox) linkage.findView(R.id.cb_tamper)).setChecked(true);
        ((CheckBox) linkage.findView(R.id.cb_lowElec)).setChecked(true);
        ((RadioButton) linkage.findView(R.id.rdb_open)).setChecked(true);
        // Index 1 is the second of the four scenes.
        scenes.setSelection(1);
        click(linkage.findView(R.id.btn_save));
        waitForToast("保存成功");
        // Saving returns to the lock's main page; page() fails if that page does not come back on
        // top.
        page(DoorLockMainFragment.class);
    }
}
