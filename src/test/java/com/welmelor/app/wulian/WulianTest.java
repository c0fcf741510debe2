/*
 * Drives the Wulian screens through Robolectric against the gateway NetSDK is seeded with.
 * seedGateway builds one gateway with seven devices. setUp blanks the three saved gateway
 * preferences, so each test starts with no gateway stored. Activities open through start, which
 * records their controllers so tearDown can destroy them. Tests wait for asynchronous gateway
 * answers with waitUntil, and read list rows and icons through helpers that bind the current data.
 * GW, PWD, seedGateway, device and waitUntil are static so WulianRulesTest and WulianTabTest can
 * share them.
 */
package com.welmelor.app.wulian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceInfo;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.MD5Util;

import com.brirolor.global.util.SPUtils;
import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.AppRun;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.wulian.adapter.WulianDeviceAdapter;
import com.welmelor.app.wulian.callback.CallBackDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import timber.log.Timber;

/**
 * The Wulian screens against the SDK stand-in: add a gateway (typed or scanned ID), search, the
 * saved gateways, the live device list, and control from the list and the detail fragments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WulianTest {
    /**
     * The gateway id used throughout; the scan step compares against it after turning the scanned
     * result to upper case.
     */
    static final String GW = "50294D20BBF1";
    /**
     * The plain password; both the SDK and the saved preference receive its MD5Util.encrypt form.
     */
    static final String PWD = "123456";

    /**
     * Every activity opened through start, kept so tearDown can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        StandIns.start();
        seedGateway();
        // Tests treat an empty string as "nothing saved", for example the check that gateway_id is
        // "" after a failed login.
        for (String key : new String[] {"gateway_id", "gateway_pwd", "gateway_map"}) {
            SPUtils.get().putString(key, "");
        }
    }

    /** One gateway with a switch of each width, a socket, a machine hand (valve) and two locks. */
    static void seedGateway() {
        // Resetting first keeps a new seed from stacking on devices left by an earlier test.
        NetSDK.reset();
        NetSDK.addGateway(GW, PWD);
        device("D61", "61", "14", "0");
        device("D62", "62", "14", "0", "15", "0");
        device("D64", "64", "14", "0", "15", "0", "16", "0", "17", "0");
        device("D16", "16", "14", "1");
        device("D25", "25", "14", "02");
        // D70 and DOW are the two locks; D70's seeded "2" shows as locked.
        device("D70", "70", "14", "2");
        device("DOW", "OW", "14", "0102");
    }

    /**
     * epData alternates endpoint id and data: device("D62", "62", "14", "0", "15", "0") adds
     * endpoints 14 and 15, both "0". An odd count would throw at epData[i + 1].
     */
    static void device(String devID, String type, String... epData) {
        NetSDK.addDevice(GW, devID, type, null, "1");
        for (int i = 0; i < epData.length; i += 2) {
            NetSDK.addEndpoint(GW, devID, epData[i], type, epData[i + 1]);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> controller : controllers) {
            // Each activity goes through pause, stop and destroy so none outlives the test.
            controller.pause().stop().destroy();
        }
        // Removes the log tree that searchFindsTheGatewaysOnTheLan plants, so later tests do not
        // keep collecting into it.
        Timber.uprootAll();
        NetSDK.reset();
        // let the last gateway answers through, so EventBus's main poster is not left waiting
        for (int i = 0; i < 5; i++) {
            // Sleeping and then idling, five times, lets answers that arrive late still be
            // delivered on the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addGatewayByScannedIdRefusesWrongPasswordAndSavesRightOne() {
        // WulianFragment's add icon opens the gateway list; its "+" opens the login
        WulianGatewayActivity gateways = start(WulianGatewayActivity.class, new Intent().putExtra("isFromFamily", true));
        // The "+" icon on the gateway list must start WulianLoginActivity, which next() asserts.
        gateways.findViewById(R.id.tb_right_iv).performClick();
        WulianLoginActivity login = start(WulianLoginActivity.class, next(gateways, WulianLoginActivity.class));

        login.findViewById(R.id.iv_smart_scan).performClick();
        // The scan opens CaptureActivity for a result, which the test then answers with the id in
        // lower case.
        ShadowActivity.IntentForResult scan = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", GW.toLowerCase()));
        // The id field must show the scanned id in upper case.
        assertEquals(GW, text(login, R.id.et_smart_id));

        ((EditText) login.findViewById(R.id.et_smart_pwd)).setText("654321");
        login.findViewById(R.id.btn_smart_login).performClick();
        // A wrong password only shows a toast: the login stays open and no gateway id is saved.
        waitUntil(() -> "网关账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.get().getString("gateway_id"));

        ((EditText) login.findViewById(R.id.et_smart_pwd)).setText(PWD);
        login.findViewById(R.id.btn_smart_login).performClick();
        // With the right password the login finishes, after saving the id, the MD5 password and
        // the connection.
        waitUntil(login::isFinishing);
        assertEquals(GW, SPUtils.get().getString("gateway_id"));
        assertEquals(MD5Util.encrypt(PWD), SPUtils.get().getString("gateway_pwd"));
        assertTrue(NetSDK.isConnected(GW));
        ListView list = gateways.findViewById(R.id.lv_smart_gateway);
        // The gateway list that opened the login picks up the new gateway, and gateway_map now
        // holds it.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(GW, list.getAdapter().getItem(0));
        assertTrue(SPUtils.get().getString("gateway_map").contains(GW));
    }

    @Test
    public void searchFindsTheGatewaysOnTheLan() {
        List<String> logs = new CopyOnWriteArrayList<>();
        // Collects every Timber message, since the search reports each gateway it finds only as
        // the log line "run: " plus the id.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(message);
            }
        });
        WulianLoginActivity login = start(WulianLoginActivity.class, new Intent());
        login.findViewById(R.id.btn_smart_search).performClick();
        waitUntil(() -> logs.contains("run: " + GW));
    }

    @Test
    public void savedGatewayOpensItsDevicesAndIsDeleted() {
        // gateway_map is a JSON object from gateway id to MD5 password.
        SPUtils.get().putString("gateway_map", "{\"" + GW + "\":\"" + MD5Util.encrypt(PWD) + "\"}");
        SPUtils.get().putString("gateway_id", GW);
        SPUtils.get().putString("gateway_pwd", MD5Util.encrypt(PWD));
        WulianGatewayActivity gateways = start(WulianGatewayActivity.class, new Intent());
        ListView list = gateways.findViewById(R.id.lv_smart_gateway);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // The device list opens asynchronously, so the test polls for the started intent.
        Intent open = waitForNext(gateways);
        assertEquals(WulianDeviceActivity.class.getName(), open.getComponent().getClassName());
        WulianDeviceActivity devices = start(WulianDeviceActivity.class, open);
        waitUntil(() -> deviceCount(devices) == 7);

        // A long press and then the dialog's confirm delete the gateway: the list empties, the map
        // loses it and gateway_id is cleared.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(SPUtils.get().getString("gateway_map").contains(GW));
        assertEquals("", SPUtils.get().getString("gateway_id"));
    }

    @Test
    public void deviceListFollowsTheGatewayAndRefreshesByPull() throws Exception {
        WulianDeviceActivity devices = openDeviceList();
        // Offline removes the row and online brings it back, with no refresh in between.
        NetSDK.setDeviceOnline(GW, "D70", false);
        waitUntil(() -> deviceCount(devices) == 6);
        NetSDK.setDeviceOnline(GW, "D70", true);
        waitUntil(() -> deviceCount(devices) == 7);

        // a device the gateway gained without reporting comes with the next pull
        device("D02", "02", "14", "0");
        // The pull is simulated by reading SwipeRefreshLayout's private mListener and calling
        // onRefresh directly, which is what a swipe would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(devices.findViewById(R.id.srl_device))).onRefresh();
        waitUntil(() -> deviceCount(devices) == 8);
    }

    @Test
    public void listRowsShowAndControlSwitchesSocketAndValve() {
        WulianDeviceActivity devices = openDeviceList();
        // D16 was seeded with "1", so its row starts on. Gateway data "0" turns it off, and a
        // click turns it on again, writing "1".
        assertEquals(R.drawable.ic_smart_switch_on, switchIcon(devices, "D16"));
        NetSDK.setEndpointData(GW, "D16", "14", "0");
        waitUntil(() -> switchIcon(devices, "D16") == R.drawable.ic_smart_switch_off);
        row(devices, "D16").findViewById(R.id.iv_smart_switch).performClick();
        waitUntil(() -> switchIcon(devices, "D16") == R.drawable.ic_smart_switch_on);
        assertEquals("1", NetSDK.getEndpointData(GW, "D16", "14"));

        // For the two-way D62, one click must leave endpoint 15 at "1" with the row on; the next
        // click must bring endpoint 14 to "0" and the row off.
        row(devices, "D62").findViewById(R.id.iv_smart_switch).performClick();
        waitUntil(() -> switchIcon(devices, "D62") == R.drawable.ic_smart_switch_on);
        assertEquals("1", NetSDK.getEndpointData(GW, "D62", "15"));
        row(devices, "D62").findViewById(R.id.iv_smart_switch).performClick();
        waitUntil(() -> "0".equals(NetSDK.getEndpointData(GW, "D62", "14")));
        waitUntil(() -> switchIcon(devices, "D62") == R.drawable.ic_smart_switch_off);

        // D25 seeded with "02" shows as on; a click closes it, writing "03".
        row(devices, "D25").findViewById(R.id.iv_smart_switch).performClick();
        waitUntil(() -> switchIcon(devices, "D25") == R.drawable.ic_smart_switch_off);
        assertEquals("03", NetSDK.getEndpointData(GW, "D25", "14"));

        // A lock row shows text rather than a switch; D70's "2" reads "上锁".
        assertEquals("上锁", ((TextView) row(devices, "D70").findViewById(R.id.tv_smart_switch)).getText().toString());
    }

    @Test
    public void lightingDetailTogglesEachSwitchOnce() {
        // D64 has four endpoints, so all four switch rows are shown.
        WulianDetailActivity detail = openDetail(openDeviceList(), "D64");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_smart_switch4).getVisibility());
        detail.findViewById(R.id.iv_smart_switch4).performClick();
        // The write to endpoint 17 is checked at once, with no wait, but the icon updates only
        // after the gateway answers; switch 1 stays closed.
        assertEquals("1", NetSDK.getEndpointData(GW, "D64", "17"));
        waitUntil(() -> icon(detail, R.id.iv_smart_switch4) == R.drawable.device_measure_switch_open);
        assertEquals(R.drawable.device_measure_switch_close, icon(detail, R.id.iv_smart_switch1));
    }

    @Test
    public void imageDetailControlsSocketAndValve() {
        WulianDeviceActivity devices = openDeviceList();
        WulianDetailActivity socket = openDetail(devices, "D16");
        // The socket, seeded on, shows the open image; a click closes it and writes "0".
        assertEquals(R.drawable.device_dock_open_big, icon(socket, R.id.iv_smart_device));
        socket.findViewById(R.id.iv_smart_device).performClick();
        waitUntil(() -> icon(socket, R.id.iv_smart_device) == R.drawable.device_dock_close_big);
        assertEquals("0", NetSDK.getEndpointData(GW, "D16", "14"));

        WulianDetailActivity valve = openDetail(devices, "D25");
        // The valve, seeded "02", shows open; a click closes it and writes "03", the same data
        // WulianDeviceTool.controlMachineHand(false) writes.
        assertEquals(R.drawable.device_mechanicalarm_big_open, icon(valve, R.id.iv_smart_device));
        valve.findViewById(R.id.iv_smart_device).performClick();
        waitUntil(() -> icon(valve, R.id.iv_smart_device) == R.drawable.device_mechanicalarm_big_close);
        assertEquals("03", NetSDK.getEndpointData(GW, "D25", "14"));
    }

    @Test
    public void doorDetailSendsThePasswordAndShowsTheLock() {
        WulianDeviceActivity devices = openDeviceList();
        WulianDetailActivity door = openDetail(devices, "D70");
        assertEquals(R.drawable.device_lock_locked_img, icon(door, R.id.iv_pwd_door));
        ((EditText) door.findViewById(R.id.et_pwd_door)).setText("1234");
        door.findViewById(R.id.tv_pwd_door).performClick();
        // Typing "1234" immediately writes "941234" to endpoint 14. The icon changes only once the
        // gateway reports "1", which also hides the password row and shows "开锁".
        assertEquals("941234", NetSDK.getEndpointData(GW, "D70", "14"));
        NetSDK.setEndpointData(GW, "D70", "14", "1");
        waitUntil(() -> icon(door, R.id.iv_pwd_door) == R.drawable.device_door_lock_open_big);
        assertEquals(View.GONE, door.findViewById(R.id.rl_pwd_door).getVisibility());
        assertEquals("开锁", ShadowToast.getTextOfLatestToast());

        WulianDetailActivity smart = openDetail(devices, "DOW");
        ((EditText) smart.findViewById(R.id.et_pwd_door)).setText("12345");
        smart.findViewById(R.id.tv_pwd_door).performClick();
        // For DOW a 5-digit password is refused with a toast and the data stays "0102"; the
        // 6-digit "123456" is written as "56123456".
        assertEquals("新密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0102", NetSDK.getEndpointData(GW, "DOW", "14"));
        ((EditText) smart.findViewById(R.id.et_pwd_door)).setText("123456");
        smart.findViewById(R.id.tv_pwd_door).performClick();
        assertEquals("56123456", NetSDK.getEndpointData(GW, "DOW", "14"));
    }

    // ---- helpers ----

    /** Connected as WulianGatewayActivity leaves it, then the list it opens. */
    private WulianDeviceActivity openDeviceList() {
        // Connects the way WulianGatewayActivity leaves things, then opens the list for GW and
        // waits for all seven rows.
        NetSDK.init(new CallBackDevice());
        NetSDK.connect(GW, MD5Util.encrypt(PWD), new RegisterInfo());
        WulianDeviceActivity devices = start(WulianDeviceActivity.class, new Intent().putExtra("gateway_id", GW));
        waitUntil(() -> deviceCount(devices) == 7);
        return devices;
    }

    private WulianDetailActivity openDetail(WulianDeviceActivity devices, String devID) {
        ListView list = devices.findViewById(R.id.lv_smart);
        // Clicks the row found by devID; next() asserts that the detail screen was the activity
        // started.
        list.performItemClick(null, position(devices, devID), 0);
        return start(WulianDetailActivity.class, next(devices, WulianDetailActivity.class));
    }

    private static int deviceCount(WulianDeviceActivity devices) {
        return ((ListView) devices.findViewById(R.id.lv_smart)).getAdapter().getCount();
    }

    /**
     * A linear search over the adapter. It throws AssertionError when the device has no row, for
     * example while it is offline.
     */
    private static int position(WulianDeviceActivity devices, String devID) {
        WulianDeviceAdapter adapter = (WulianDeviceAdapter) ((ListView) devices.findViewById(R.id.lv_smart)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (devID.equals(((DeviceInfo) adapter.getItem(i)).getDevID())) {
                return i;
            }
        }
        throw new AssertionError("no row " + devID);
    }

    /** The row as the list binds it now. */
    private static View row(WulianDeviceActivity devices, String devID) {
        ListView list = devices.findViewById(R.id.lv_smart);
        // getView with a null convertView binds a fresh row from the adapter's current data, so
        // checks need no layout pass.
        return list.getAdapter().getView(position(devices, devID), null, list);
    }

    private static int switchIcon(WulianDeviceActivity devices, String devID) {
        // getCreatedFromResId gives the drawable's resource id, which is compared with R.drawable
        // constants.
        return shadowOf(((ImageView) row(devices, devID).findViewById(R.id.iv_smart_switch)).getDrawable()).getCreatedFromResId();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idling afterwards runs the
        // work it posted before the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Takes the intent off the shadow's queue of started activities, so each started activity
        // can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent waitForNext(Activity from) {
        // A one-element array because the lambda cannot assign a local; each poll consumes one
        // started intent.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitUntil(BooleanSupplier condition) {
        // Adapts a BooleanSupplier to AppRun.waitFor, so the three Wulian test classes share one
        // way of waiting.
        AppRun.waitFor(condition::getAsBoolean);
    }
}
