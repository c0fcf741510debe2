/*
 * Robolectric tests that drive the infrared gateway screens against StandIns.gateway: searching
 * the LAN, pairing over Wi-Fi, renaming and deleting a saved gateway, switching and dimming its
 * devices, and running its scenes. Each test starts from an empty or freshly written
 * "equipmentInfrared" preference, opens screens through Robolectric controllers and clicks their
 * views. It then polls with Ui.waitFor until the asynchronous replies appear in adapters, toasts,
 * dialogs or the gateway's own device state. Controllers put in the opened list are closed after
 * each test, newest first, and the shared UDP service in SmartConfigs is released along the way.
 */
package com.welmelor.app.smarthome;

import static com.welmelor.app.smarthome.Ui.waitFor;
import static com.welmelor.app.smarthome.Ui.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.smarthome.activity.CtrlInfSceneActivity;
import com.welmelor.app.smarthome.activity.CtrlInfraredActivity;
import com.welmelor.app.smarthome.activity.InfraredModifyActivity;
import com.welmelor.app.smarthome.activity.InfraredSearchActivity;
import com.welmelor.app.smarthome.activity.SmartHomeAddActivity;
import com.welmelor.app.smarthome.activity.SmartUHomeActivity;
import com.welmelor.app.smarthome.activity.WifiConnectionActivity;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.ui.ConfirmDialog;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The infrared gateway over the LAN, against the stand-in gateway; from the test
 * entry's smart-home screen where the app reaches them from a start, else from the orphan family
 * infrared page (FamilyPagerHost) or the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayJobsTest {
    /**
     * Controllers for tearDown to close, kept in opening order; screens a test closes itself are
     * left out of it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Runs before every test, so each one begins with a fresh IRHostManager and no saved
        // gateways from an earlier test.
        AppRun.start();
        SmartConfigs.mIRHostManager = new IRHostManager(RuntimeEnvironment.getApplication());
        // An empty saved list means a pairing assertion can only pass on what this test saved.
        SPUtils.get().putString("equipmentInfrared", "");
    }

    @After
    public void tearDown() {
        // the gateway screens leave a UDP service behind when they close
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Walking backwards closes a screen before the one that opened it, e.g. the search
            // screen before its host.
            opened.get(i).pause().stop().destroy();
            // Checked after every destroy rather than once, so a service a closing screen leaves
            // in SmartConfigs is released before the next screen closes.
            if (SmartConfigs.mUHomeServiceImpl != null) {
                SmartConfigs.mUHomeServiceImpl.release();
            }
        }
        // Also covers tests whose opened list is empty but which still set the shared service.
        if (SmartConfigs.mUHomeServiceImpl != null) {
            SmartConfigs.mUHomeServiceImpl.release();
        }
        // deliver the replies that came after the last wait: Robolectric drops the main looper's queue
        // after a test, which leaves EventBus's main-thread poster stuck for the tests after it
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsTheGatewayOnTheLan() {
        // the host screens start the shared UDP service before the search opens
        SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
        // setup() runs the activity through create, start and resume, so the search is already
        // under way once it returns.
        ActivityController<InfraredSearchActivity> c = Robolectric.buildActivity(InfraredSearchActivity.class).setup();
        opened.add(c);
        final ListView list = c.get().findViewById(R.id.listInfrared);
        // The adapter fills from the UDP reply on another thread, so its count is polled rather
        // than read once; one row means the single gateway answered.
        waitFor("the gateway listed", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Each row puts a fixed label before the gateway's name, IP and ID.
        assertEquals("主机名称：" + GatewayStandIn.NAME, ((TextView) row.findViewById(R.id.txtInfraredName)).getText().toString());
        // The reply comes from the loopback address because the gateway runs in the same process
        // as the test.
        assertEquals("主机IP：127.0.0.1", ((TextView) row.findViewById(R.id.txtInfraredIP)).getText().toString());
        assertEquals("主机ID：" + GatewayStandIn.SN, ((TextView) row.findViewById(R.id.txtInfraredID)).getText().toString());
        // The search also fills the static IRHostManager.udpInfrareds, whose first entry carries
        // the serial number as the gateway ID.
        assertEquals(GatewayStandIn.SN, IRHostManager.udpInfrareds.get(0).getGatewayID());

        // a refresh empties the list and asks again; the list is told before its next layout
        RefreshableView refresh = c.get().findViewById(R.id.refreshable_view);
        Ui.refresh(refresh);
        Ui.layOut(list);
        waitFor("the gateway listed again", () -> list.getAdapter().getCount() == 1);
        // no gateway answers: the refresh ends with the no-device message
        StandIns.gateway.stop();
        // With the gateway stopped, the private startRefresh is called directly to begin a refresh
        // that nothing will answer.
        ReflectionHelpers.callInstanceMethod(refresh, "startRefresh");
        // Waiting on both the no-device toast and the view's private refreshing flag going false
        // ensures the count check below runs only once the refresh has fully ended.
        waitFor("the refresh timed out", () -> c.get().getString(R.string.no_dev_in_local).equals(ShadowToast.getTextOfLatestToast())
                && !(Boolean) ReflectionHelpers.getField(refresh, "refreshing"));
        // The refresh cleared the earlier row and no reply refilled it.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pairingWithWifiSavesTheGatewayAndTheFamilyPageShowsIt() {
        // The faked SSID must equal the gateway's, since the Wi-Fi screen shows it (checked below)
        // and the gateway joins that network.
        onHomeWifi();
        // The host shows its infrared page at once, so page() can read that fragment's view.
        ActivityController<FamilyPagerHost> host = Robolectric.buildActivity(FamilyPagerHost.class).setup();
        opened.add(host);
        // the infrared page holds only the "add" page: tap it
        View add = page(host.get(), "添加红外主机");
        add.performClick();
        // The click only records the intent; nothing is launched, so the next screen is built from
        // it by hand below.
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), next.getComponent().getClassName());
        // A default of 0 makes this fail if the add page leaves out the wifi_type extra.
        assertEquals(1, next.getIntExtra("wifi_type", 0));

        // Not put in opened: this screen finishes and is destroyed by the test itself.
        ActivityController<WifiConnectionActivity> wifi = Robolectric.buildActivity(WifiConnectionActivity.class, next).setup();
        WifiConnectionActivity screen = wifi.get();
        assertEquals(GatewayStandIn.WIFI_SSID, ((TextView) screen.findViewById(R.id.txtWifiName)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtWifiPwd)).setText(GatewayStandIn.WIFI_PASSWORD);
        screen.findViewById(R.id.btnStart).performClick();
        // Polls until this screen has shown an alert dialog, which it does once the gateway's
        // reply arrives.
        waitFor("the gateway's CONNECT_OK", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // joinedSsid holds the network name the gateway received during pairing.
        assertEquals(GatewayStandIn.WIFI_SSID, StandIns.gateway.joinedSsid);
        // The start button's label is back to its start text once pairing ends.
        assertEquals(screen.getString(R.string.start_label), ((Button) screen.findViewById(R.id.btnStart)).getText().toString());

        screen.findViewById(R.id.btnNext).performClick();
        // The next button both saves the gateway and finishes the screen.
        assertTrue(screen.isFinishing());
        wifi.pause().stop().destroy();
        // The saved list is a JSON string, so the serial number and name are checked as
        // substrings; the string itself is the failure message.
        String saved = SPUtils.get().getString("equipmentInfrared");
        assertTrue(saved, saved.contains(GatewayStandIn.SN) && saved.contains(GatewayStandIn.NAME));
        // the family page reloads on the event the pairing posted
        assertNotNull(page(host.get(), GatewayStandIn.NAME));
    }

    @Test
    public void savedGatewayIsRenamedThenDeleted() {
        saveGateway();
        // A TypeToken carries the generic List<Equipment> type that JsonConvert needs to parse the
        // saved array.
        List<Equipment> list = JsonConvert.fromJson(SPUtils.get().getString("equipmentInfrared"),
                new TypeToken<List<Equipment>>() {
                }.getType());
        // The single entry saveGateway wrote.
        Equipment saved = list.get(0);
        // the gateway list hands the saved gateway to the modify screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredModifyActivity.class).putExtra("equipment", saved);
        ActivityController<InfraredModifyActivity> c = Robolectric.buildActivity(InfraredModifyActivity.class, intent).setup();
        // The ID field shows the serial number saved under device_num.
        assertEquals(GatewayStandIn.SN, ((TextView) c.get().findViewById(R.id.txtDevid)).getText().toString());
        ((EditText) c.get().findViewById(R.id.edtDevName)).setText("卧室红外");
        // Confirming stores the new name and finishes the screen.
        c.get().findViewById(R.id.btnConfirm).performClick();
        assertTrue(c.get().isFinishing());
        String renamed = SPUtils.get().getString("equipmentInfrared");
        // The old name being gone shows the entry was replaced rather than a second one appended.
        assertTrue(renamed, renamed.contains("卧室红外") && !renamed.contains(GatewayStandIn.NAME));
        c.pause().stop().destroy();

        // Rebuilt from the same intent, so this screen gets the equipment as first saved, before
        // the rename.
        c = Robolectric.buildActivity(InfraredModifyActivity.class, intent).setup();
        c.get().findViewById(R.id.btnDelete).performClick();
        // Delete asks first; only the confirm button on the latest alert dialog removes the entry.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        // The list is written back as an empty JSON array, not the empty string setUp stored.
        assertEquals("[]", SPUtils.get().getString("equipmentInfrared"));
        c.pause().stop().destroy();
    }

    @Test
    public void pairingFromTheHomeScreenSavesTheGatewayOnItsInfraredTab() {
        onHomeWifi();
        // The home screen path needs a logged-in user.
        AppRun.loginAs("13800000001");
        SmartUHomeActivity home = Ui.smartHome(opened);
        // Switches the home screen to its infrared tab before the toolbar icon opens the add
        // screen.
        home.findViewById(R.id.ll_smart_infrared).performClick();
        home.findViewById(R.id.tb_right_iv).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SmartHomeAddActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, so it carries whatever extras the home screen set.
        ActivityController<SmartHomeAddActivity> c = Robolectric.buildActivity(SmartHomeAddActivity.class, next).setup();
        opened.add(c);
        SmartHomeAddActivity add = c.get();
        // the infrared type: name, the phone's Wi-Fi and its password
        add.findViewById(R.id.item_smart_type).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list)).performItemClick(null, 1, 1);
        ((EditText) add.findViewById(R.id.et_smart_name)).setText("客厅红外");
        ((EditText) add.findViewById(R.id.et_smart_wifi_pwd)).setText(GatewayStandIn.WIFI_PASSWORD);
        // Sends the Wi-Fi name and password to the gateway and waits for its reply.
        add.findViewById(R.id.btn_smart_confirm).performClick();
        // A ConfirmDialog as the latest dialog marks that the gateway's reply arrived.
        waitFor("the gateway's CONNECT_OK", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(GatewayStandIn.WIFI_SSID, StandIns.gateway.joinedSsid);
        // Confirming saves the gateway under the typed name and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        assertTrue(add.isFinishing());
        String saved = SPUtils.get().getString("equipmentInfrared");
        assertTrue(saved, saved.contains(GatewayStandIn.SN) && saved.contains("客厅红外"));
        // the home screen's infrared tab reloads on the event the pairing posted
        ListView list = home.findViewById(R.id.lv_smart_home);
        // The tab reloads asynchronously after the pairing event, so its one row is polled for.
        waitFor("the gateway listed", () -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void theHomeScreensInfraredGatewayShowsDevicesThatSwitchAndDim() {
        saveGateway();
        // Set on the gateway before the screen loads, so the thermostat dialog later opens at 26.
        StandIns.gateway.device("温控器").status = 26;
        AppRun.loginAs("13800000001");
        CtrlInfraredActivity screen = Ui.infraredGateway(opened);
        final ListView list = screen.findViewById(R.id.listControldev);
        // 4 devices (not the door sensor), then the 6 infrared remotes
        waitFor("the gateway's devices", () -> list.getAdapter().getCount() == 10);
        // Rows are found by name because their order comes from the gateway, not from fixed
        // positions.
        int light = position(list, "客厅灯");
        // getView builds a fresh row; its switch click sends the on command, checked both on the
        // gateway and in the list's item.
        list.getAdapter().getView(light, null, list).findViewById(R.id.imgControlSwitch).performClick();
        waitFor("the light on", () -> StandIns.gateway.device("客厅灯").status == 100
                && ((DevInfo) list.getAdapter().getItem(light)).getStatus() == 100);

        int curtain = position(list, "窗帘");
        // A list item click with no view opens the curtain's dialog, read back as the latest alert
        // dialog.
        list.performItemClick(null, curtain, curtain);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_curtain)).setProgress(60);
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor("the curtain at 60 %", () -> StandIns.gateway.device("窗帘").status == 60
                && ((DevInfo) list.getAdapter().getItem(curtain)).getStatus() == 60);

        // the thermostat at 26 C: confirming the dialog unchanged keeps 26
        int thermostat = position(list, "温控器");
        list.performItemClick(null, thermostat, thermostat);
        // Cleared after the dialog has read 26, so any non-zero status afterwards can only come
        // from the confirm command.
        StandIns.gateway.device("温控器").status = 0;
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor("the thermostat set", () -> StandIns.gateway.device("温控器").status != 0);
        // 26 shows the dialog sent its opening value back unchanged.
        assertEquals(26, StandIns.gateway.device("温控器").status);
    }

    @Test
    public void gatewaySceneRunsFromItsDeviceScreen() {
        saveGateway();
        AppRun.loginAs("13800000001");
        CtrlInfraredActivity devices = Ui.infraredGateway(opened);
        // The right-hand toolbar area starts the scene screen for this gateway.
        devices.findViewById(R.id.right_rl).performClick();
        Intent next = shadowOf(devices).getNextStartedActivity();
        assertEquals(CtrlInfSceneActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<CtrlInfSceneActivity> c = Robolectric.buildActivity(CtrlInfSceneActivity.class, next).setup();
        opened.add(c);
        final GridView grid = c.get().findViewById(R.id.gridControlScene);
        // The gateway offers four scenes, filled in asynchronously.
        waitFor("the scenes", () -> grid.getAdapter().getCount() == 4);
        assertEquals("回家", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtSceneName)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // The success toast marks that the scene command was answered.
        waitFor("the scene run", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        // Running the first scene set the light to 100 and the curtain to 80 on the gateway.
        assertEquals(100, StandIns.gateway.device("客厅灯").status);
        assertEquals(80, StandIns.gateway.device("窗帘").status);
    }

    /** The phone on the home Wi-Fi the stand-in gateway joins. */
    private static void onHomeWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network so the screens' connectivity checks see the phone on
        // Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(GatewayStandIn.WIFI_SSID);
        // WifiManager then reports the gateway's SSID as the phone's current network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The gateway as a pairing saves it. */
    private static void saveGateway() {
        // Fields as a pairing writes them; savedGatewayIsRenamedThenDeleted parses this same JSON
        // into Equipment.
        SPUtils.get().putString("equipmentInfrared", "[{\"device_name\":\"" + GatewayStandIn.NAME + "\",\"device_num\":\""
                + GatewayStandIn.SN + "\",\"device_pwd\":\"1234\",\"dtid\":\"4\"}]");
    }

    /** The page of the family infrared pager showing this name, once the pager shows it. */
    private static View page(FamilyPagerHost host, String name) {
        // The inner pager of the infrared fragment FamilyPagerHost shows.
        final ViewPager pager = host.infrared.getView().findViewById(R.id.id_viewpager);
        // A one-element array, because the lambda cannot assign to a local variable.
        final View[] found = new View[1];
        waitFor("the page " + name, () -> {
            // Measuring and laying out on every poll lets the pager add page views for adapter
            // changes, e.g. after the pairing event reloads it.
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 1200);
            View text = withText(pager, name);
            // The parent of the matching text view is returned, which the pairing test clicks as
            // the add page.
            found[0] = text == null ? null : (View) text.getParent();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Linear search over the adapter's DevInfo items by device name.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DevInfo) list.getAdapter().getItem(i)).getDevName())) {
                return i;
            }
        }
        // Fails the test with the missing name instead of returning an index that could hit the
        // wrong row.
        throw new AssertionError(name + " not listed");
    }
}
