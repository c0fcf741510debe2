/*
 * Checks the rules the Wulian screens depend on, using NetSDK with CallBackDevice as its callback
 * and EventBus. Each test seeds gateway GW with seven devices, registers an Events subscriber, and
 * looks up DeviceEvents by action code. The tests cover: connect results becoming 311 or 302
 * events, device events driving SmartRotatePagerAdapter, and WulianDeviceTool's readings of
 * endpoint data. tearDown unregisters the subscriber, resets NetSDK and idles the main looper so
 * posts still pending do not reach the next test.
 */
package com.welmelor.app.wulian;

import static com.welmelor.app.wulian.WulianTest.GW;
import static com.welmelor.app.wulian.WulianTest.PWD;
import static com.welmelor.app.wulian.WulianTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceInfo;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.MD5Util;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.StandIns;
import com.welmelor.app.adapter.SmartRotatePagerAdapter;
import com.welmelor.app.wulian.callback.CallBackDevice;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules the Wulian jobs rest on: connect results, gateway reports as DeviceEvents and on the
 * family tab's pager, and WulianDeviceTool's readings of what the gateway holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WulianRulesTest {

    public static class Events {
        /**
         * A CopyOnWriteArrayList lets the tests stream the list while further events are still
         * being added.
         */
        final List<DeviceEvent> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DeviceEvent event) {
            got.add(event);
        }

        /**
         * Waits until an event with that action has arrived, then returns the latest one, since
         * reduce keeps the second of each pair.
         */
        DeviceEvent last(int action) {
            waitUntil(() -> got.stream().anyMatch(e -> e.action == action));
            return got.stream().filter(e -> e.action == action).reduce((a, b) -> b).get();
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        StandIns.start();
        WulianTest.seedGateway();
        // The callback is installed before the subscriber registers and before any connect, so
        // every event from a test's calls is caught.
        NetSDK.init(new CallBackDevice());
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        NetSDK.reset();
        // Runs whatever was posted to the main thread, so no event delivery is left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectResultsBecomeLoginEvents() {
        NetSDK.connect("UNKNOWN", MD5Util.encrypt(PWD), new RegisterInfo());   // 12 wrong id
        events.last(311);
        // Clearing the list makes the next last(311) wait for a fresh failure instead of returning
        // the first one again.
        events.got.clear();
        NetSDK.connect(GW, MD5Util.encrypt("000000"), new RegisterInfo());     // 13 wrong password
        events.last(311);
        // A wrong password leaves the gateway unconnected.
        assertFalse(NetSDK.isConnected(GW));
        NetSDK.connect(GW, MD5Util.encrypt(PWD), new RegisterInfo());          // 0
        events.last(302);
        assertTrue(NetSDK.isConnected(GW));
        // A successful connect records the gateway in CallBackDevice.currentGatewayInfo.
        assertEquals(GW, CallBackDevice.currentGatewayInfo.getGwID());
    }

    @Test
    public void deviceReportsMapOntoTheFamilyPager() {
        NetSDK.connect(GW, MD5Util.encrypt(PWD), new RegisterInfo());
        events.last(302);
        // The refresh reports each seeded device as a 303 event; seven distinct ids match the
        // seven devices seedGateway adds.
        NetSDK.sendRefreshDevListMsg(GW, null);
        // a screen an earlier test left open may ask for the list again: each device counts once
        waitUntil(() -> events.got.stream().filter(e -> e.action == 303).map(e -> e.deviceInfo.getDevID())
                .distinct().count() == 7);

        // as WulianFragment: 303 adds a page, 305 updates it, 304 removes it
        SmartRotatePagerAdapter pager = new SmartRotatePagerAdapter(RuntimeEnvironment.getApplication());
        // Duplicate 303 events for one device must still leave seven pages, because pages are
        // keyed by devID.
        for (DeviceEvent e : events.got) {
            if (e.action == 303) {
                pager.addDeviceInfo(e.deviceInfo.getDevID(), e.deviceInfo);
            }
        }
        assertEquals(7, pager.getCount());
        // Setting D62's endpoint 15 to "1" must produce a 305 event whose endpoint info carries
        // that data.
        NetSDK.setEndpointData(GW, "D62", "15", "1");
        DeviceEvent data = events.last(305);
        assertEquals("D62", data.deviceInfo.getDevID());
        assertEquals("1", data.deviceInfo.getDevEPInfo().getEpData());
        pager.setDeviceInfo(data.deviceInfo.getDevID(), data.deviceInfo);
        // Taking D70 offline must produce a 304 event naming it, and removing that page leaves 6.
        NetSDK.setDeviceOnline(GW, "D70", false);
        pager.removeDeviceInfo(events.last(304).devID);
        assertEquals(6, pager.getCount());

        // a page opens the detail with the device as it stands now
        int d62 = 1;
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        pager.instantiateItem(container, d62);
        // instantiateItem added the page's view as the container's first child; clicking its item
        // opens the detail screen.
        container.getChildAt(0).findViewById(R.id.ll_item_rotate).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WulianDetailActivity.class.getName(), open.getComponent().getClassName());
        DeviceInfo shown = JsonConvert.fromJson(open.getStringExtra("device_info"), DeviceInfo.class);
        assertEquals("D62", shown.getDevID());
        // Endpoint 14 keeps its seeded "0" and endpoint 15 shows the "1" passed in through
        // setDeviceInfo, so the detail gets the updated device.
        assertEquals("0", shown.getDeviceEPInfoMap().get("14").getEpData());
        assertEquals("1", shown.getDeviceEPInfoMap().get("15").getEpData());
    }

    @Test
    public void deviceToolReadsWhatItsControlsLeaveOnTheGateway() {
        NetSDK.connect(GW, MD5Util.encrypt(PWD), new RegisterInfo());
        // Each controlSwitch call flips the switch: the first leaves endpoint 14 reading on, the
        // second off.
        WulianDeviceTool.controlSwitch(GW, "D61", "14", "61");
        assertTrue(WulianDeviceTool.getSwitchStatus(NetSDK.getEndpointData(GW, "D61", "14")));
        WulianDeviceTool.controlSwitch(GW, "D61", "14", "61");
        assertFalse(WulianDeviceTool.getSwitchStatus(NetSDK.getEndpointData(GW, "D61", "14")));

        // Closing the machine hand writes "03", which getMachineHandStatus reads as off. Opening
        // it writes data that reads as on. D25 was seeded with "02".
        WulianDeviceTool.controlMachineHand(GW, "D25", false);
        assertEquals("03", NetSDK.getEndpointData(GW, "D25", "14"));
        assertFalse(WulianDeviceTool.getMachineHandStatus(null, "03"));
        WulianDeviceTool.controlMachineHand(GW, "D25", true);
        assertTrue(WulianDeviceTool.getMachineHandStatus(null, NetSDK.getEndpointData(GW, "D25", "14")));

        // data that is neither on nor off keeps the caller's default
        assertTrue(WulianDeviceTool.getDeviceStatus("941234", "70", null, true));
        // Null data with default false gives false.
        assertFalse(WulianDeviceTool.getDeviceStatus(null, "16", null, false));
        // Types 61 and 64 count as multi-way switches; type 16 does not.
        assertTrue(WulianDeviceTool.isMutiDeviceByType("61"));
        assertTrue(WulianDeviceTool.isMutiDeviceByType("64"));
        assertFalse(WulianDeviceTool.isMutiDeviceByType("16"));
    }
}
