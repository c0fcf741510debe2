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
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.smarthome.activity.CtrlInfSceneActivity;
import com.welmelor.app.smarthome.activity.CtrlInfraredActivity;
import com.welmelor.app.smarthome.activity.InfraredModifyActivity;
import com.welmelor.app.smarthome.activity.InfraredSearchActivity;
import com.welmelor.app.smarthome.activity.WifiConnectionActivity;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/** Issue 12's jobs: the infrared gateway over the LAN, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GatewayJobsTest {
    private ActivityController<?> opened;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
        SmartConfigs.mIRHostManager = new IRHostManager(RuntimeEnvironment.getApplication());
        SPUtils.get().putString("equipmentInfrared", "");
    }

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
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
        ActivityController<InfraredSearchActivity> c = Robolectric.buildActivity(InfraredSearchActivity.class).setup();
        opened = c;
        final ListView list = c.get().findViewById(R.id.listInfrared);
        waitFor("the gateway listed", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("主机名称：" + GatewayStandIn.NAME, ((TextView) row.findViewById(R.id.txtInfraredName)).getText().toString());
        assertEquals("主机IP：127.0.0.1", ((TextView) row.findViewById(R.id.txtInfraredIP)).getText().toString());
        assertEquals("主机ID：" + GatewayStandIn.SN, ((TextView) row.findViewById(R.id.txtInfraredID)).getText().toString());
        assertEquals(GatewayStandIn.SN, IRHostManager.udpInfrareds.get(0).getGatewayID());
    }

    @Test
    public void pairingWithWifiSavesTheGatewayAndTheFamilyPageShowsIt() {
        onHomeWifi();
        ActivityController<FamilyPagerHost> host = Robolectric.buildActivity(FamilyPagerHost.class).setup();
        opened = host;
        // the infrared page holds only the "add" page: tap it
        View add = page(host.get(), "添加红外主机");
        add.performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(WifiConnectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("wifi_type", 0));

        ActivityController<WifiConnectionActivity> wifi = Robolectric.buildActivity(WifiConnectionActivity.class, next).setup();
        WifiConnectionActivity screen = wifi.get();
        assertEquals(GatewayStandIn.WIFI_SSID, ((TextView) screen.findViewById(R.id.txtWifiName)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtWifiPwd)).setText(GatewayStandIn.WIFI_PASSWORD);
        screen.findViewById(R.id.btnStart).performClick();
        waitFor("the gateway's CONNECT_OK", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(GatewayStandIn.WIFI_SSID, StandIns.gateway.joinedSsid);
        assertEquals(screen.getString(R.string.start_label), ((Button) screen.findViewById(R.id.btnStart)).getText().toString());

        screen.findViewById(R.id.btnNext).performClick();
        assertTrue(screen.isFinishing());
        wifi.pause().stop().destroy();
        String saved = SPUtils.get().getString("equipmentInfrared");
        assertTrue(saved, saved.contains(GatewayStandIn.SN) && saved.contains(GatewayStandIn.NAME));
        // the family page reloads on the event the pairing posted
        assertNotNull(page(host.get(), GatewayStandIn.NAME));
    }

    @Test
    public void savedGatewayIsRenamedThenDeleted() {
        saveGateway();
        List<Equipment> list = JsonConvert.fromJson(SPUtils.get().getString("equipmentInfrared"),
                new TypeToken<List<Equipment>>() {
                }.getType());
        Equipment saved = list.get(0);
        // the gateway list hands the saved gateway to the modify screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfraredModifyActivity.class).putExtra("equipment", saved);
        ActivityController<InfraredModifyActivity> c = Robolectric.buildActivity(InfraredModifyActivity.class, intent).setup();
        assertEquals(GatewayStandIn.SN, ((TextView) c.get().findViewById(R.id.txtDevid)).getText().toString());
        ((EditText) c.get().findViewById(R.id.edtDevName)).setText("卧室红外");
        c.get().findViewById(R.id.btnConfirm).performClick();
        assertTrue(c.get().isFinishing());
        String renamed = SPUtils.get().getString("equipmentInfrared");
        assertTrue(renamed, renamed.contains("卧室红外") && !renamed.contains(GatewayStandIn.NAME));
        c.pause().stop().destroy();

        c = Robolectric.buildActivity(InfraredModifyActivity.class, intent).setup();
        c.get().findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals("[]", SPUtils.get().getString("equipmentInfrared"));
        c.pause().stop().destroy();
    }

    @Test
    public void familyPageOpensTheGatewayWhoseDevicesSwitchAndDim() {
        saveGateway();
        ActivityController<FamilyPagerHost> host = Robolectric.buildActivity(FamilyPagerHost.class).setup();
        waitFor("the gateway found on the LAN", () -> SmartConfigs.mIRHostManager.isInLocList(GatewayStandIn.SN));
        page(host.get(), GatewayStandIn.NAME).performClick();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CtrlInfraredActivity.class.getName(), next.getComponent().getClassName());
        host.pause().stop().destroy();

        ActivityController<CtrlInfraredActivity> c = Robolectric.buildActivity(CtrlInfraredActivity.class, next).setup();
        opened = c;
        final ListView list = c.get().findViewById(R.id.listControldev);
        // 4 devices (not the door sensor), then the 6 infrared remotes
        waitFor("the gateway's devices", () -> list.getAdapter().getCount() == 10);
        int light = position(list, "客厅灯");
        list.getAdapter().getView(light, null, list).findViewById(R.id.imgControlSwitch).performClick();
        waitFor("the light on", () -> StandIns.gateway.device("客厅灯").status == 100
                && ((DevInfo) list.getAdapter().getItem(light)).getStatus() == 100);

        int curtain = position(list, "窗帘");
        list.performItemClick(null, curtain, curtain);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_curtain)).setProgress(60);
        dialog.findViewById(R.id.btnConfirm).performClick();
        waitFor("the curtain at 60 %", () -> StandIns.gateway.device("窗帘").status == 60
                && ((DevInfo) list.getAdapter().getItem(curtain)).getStatus() == 60);
    }

    @Test
    public void gatewaySceneRunsFromItsDeviceScreen() {
        Infrared infrared = new Infrared();
        infrared.setGatewayID(GatewayStandIn.SN);
        infrared.setGatewayIP(GatewayStandIn.IP);
        infrared.setGatewayName(GatewayStandIn.NAME);
        infrared.setLan(true);
        SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CtrlInfraredActivity.class).putExtra("infrared", infrared);
        ActivityController<CtrlInfraredActivity> devices = Robolectric.buildActivity(CtrlInfraredActivity.class, intent).setup();
        opened = devices;
        devices.get().findViewById(R.id.right_rl).performClick();
        Intent next = shadowOf(devices.get()).getNextStartedActivity();
        assertEquals(CtrlInfSceneActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<CtrlInfSceneActivity> c = Robolectric.buildActivity(CtrlInfSceneActivity.class, next).setup();
        final GridView grid = c.get().findViewById(R.id.gridControlScene);
        waitFor("the scenes", () -> grid.getAdapter().getCount() == 4);
        assertEquals("回家", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txtSceneName)).getText().toString());
        grid.performItemClick(null, 0, 0);
        waitFor("the scene run", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, StandIns.gateway.device("客厅灯").status);
        assertEquals(80, StandIns.gateway.device("窗帘").status);
        c.pause().stop().destroy();
    }

    /** The phone on the home Wi-Fi the stand-in gateway joins. */
    private static void onHomeWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(GatewayStandIn.WIFI_SSID);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The gateway as a pairing saves it. */
    private static void saveGateway() {
        SPUtils.get().putString("equipmentInfrared", "[{\"device_name\":\"" + GatewayStandIn.NAME + "\",\"device_num\":\""
                + GatewayStandIn.SN + "\",\"device_pwd\":\"1234\",\"dtid\":\"4\"}]");
    }

    /** The page of the family infrared pager showing this name, once the pager shows it. */
    private static View page(FamilyPagerHost host, String name) {
        final ViewPager pager = host.infrared.getView().findViewById(R.id.id_viewpager);
        final View[] found = new View[1];
        waitFor("the page " + name, () -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 720, 1200);
            View text = withText(pager, name);
            found[0] = text == null ? null : (View) text.getParent();
            return found[0] != null;
        });
        return found[0];
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DevInfo) list.getAdapter().getItem(i)).getDevName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
