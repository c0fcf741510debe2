/*
 * Checks the result codes and packet handling that the requests share. It tests the wrong-password
 * and timeout codes through AreaNetClient and through a task run directly, then reassembles lists
 * from packets built in deliver(). deliver() hands each packet to MessageDispatcher instead of the
 * network, so each test controls packet order, loss and repeats. Each task runs on a new
 * Connection that is never opened, so only delivered packets can finish it.
 */
package com.brirolor.areasdk;

import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_IP;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_NUM;
import static com.brirolor.areasdk.standin.AreaMachineStandIn.MACHINE_PWD;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.CheckPasswordTask;
import com.brirolor.areasdk.request.SearchDeviceAndRoomListTask;
import com.brirolor.areasdk.request.SearchSceneLinkageTask;
import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.AddDoorLockKeyCallBack;
import com.brirolor.areasdk.sdk.callback.CheckPasswordCallBack;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneLinkageCallBack;
import com.brirolor.areasdk.standin.AreaMachineStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/** The rules the requests rest on: result codes, timeout, replies in several packets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestRulesTest {
    /**
     * A password the machines reject; every call made with it below expects -2.
     */
    private static final String WRONG_PWD = "000000";
    private AreaMachineStandIn machines;

    @Before
    public void setUp() throws Exception {
        machines = AreaMachineStandIn.start(0);
        AreaNetClient.init(RuntimeEnvironment.getApplication(), 7800, 300L);
        AreaNetClient.setSearchAddress(MACHINE_IP);
        AreaNetClient.setPort(machines.getPort());
        AreaNetClient.start();
    }

    @After
    public void tearDown() {
        AreaNetClient.stop();
        machines.stop();
    }

    @Test
    public void wrongPasswordGivesMinusTwo() throws Exception {
        Reply scenes = new Reply();
        AreaNetClient.searchScene(MACHINE_IP, MACHINE_NUM, WRONG_PWD, scenes.as(SearchSceneCallBack.class));
        scenes.assertFail(-2);
        Reply control = new Reply();
        AreaNetClient.controlDevice(MACHINE_IP, MACHINE_NUM, WRONG_PWD, 1, 1, 1, control.as(ControlDeviceCallBack.class));
        control.assertFail(-2);
        Reply learn = new Reply();
        AreaNetClient.learnInfraredKey(MACHINE_IP, MACHINE_NUM, WRONG_PWD, 150, learn.as(LearnKeyCallBack.class));
        learn.assertFail(-2);
        DoorLockPassword password = new DoorLockPassword();
        password.setPsw("135790");
        password.setPswHour(1f);
        password.setPswNum(1);
        password.setPswData("2024-05-01 08:00");
        Reply lock = new Reply();
        AreaNetClient.addDoorLockPassword(MACHINE_IP, MACHINE_NUM, WRONG_PWD, 9, password, lock.as(AddDoorLockKeyCallBack.class));
        lock.assertFail(-2);

        // The password check reads its state from the header: 1 right, 0 wrong.
        Connection connection = new Connection();
        // The UDP client is opened before the task sends and closed at the end, because the task
        // is used without AreaNetClient managing it.
        connection.getUdpClient().open();
        Reply right = new Reply();
        // Sent straight to the machines' port; the same check must succeed with MACHINE_PWD and
        // fail with -2 with WRONG_PWD.
        new CheckPasswordTask(connection, MACHINE_IP, machines.getPort(), MACHINE_NUM, MACHINE_PWD, 300,
                right.as(CheckPasswordCallBack.class)).send();
        right.ok();
        Reply wrong = new Reply();
        new CheckPasswordTask(connection, MACHINE_IP, machines.getPort(), MACHINE_NUM, WRONG_PWD, 300,
                wrong.as(CheckPasswordCallBack.class)).send();
        wrong.assertFail(-2);
        connection.getUdpClient().close();
    }

    @Test
    public void noReplyTimesOut() {
        // The machine not yet on Wi-Fi stays silent.
        Reply silent = new Reply();
        // The machine at NEW_MACHINE_IP never replies, so the request can only end in the timeout
        // code -1.
        AreaNetClient.searchScene(AreaMachineStandIn.NEW_MACHINE_IP, MACHINE_NUM, MACHINE_PWD, silent.as(SearchSceneCallBack.class));
        silent.assertFail(-1);

        // Searching where no machine answers also ends in -1 rather than an empty success.
        AreaNetClient.setSearchAddress("127.0.0.9");
        Reply none = new Reply();
        AreaNetClient.searchMachine(200, none.as(SearchMachineCallBack.class));
        none.assertFail(-1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsComeInSegmentsInAnyOrder() throws Exception {
        Reply reply = new Reply();
        new SearchDeviceAndRoomListTask(new Connection(), MACHINE_IP, 1, MACHINE_NUM, MACHINE_PWD, 300,
                reply.as(SearchDeviceAndRoomListCallBack.class)).send();
        // Device packet 2 of 2 arrives first (IDs 7, 8), then one packet of the other type, then
        // device packet 1 (IDs 1, 2, 3). 3 + 2 = 5 devices, whatever the order.
        deliver(2, 20, 2, 2, 7, 8);
        deliver(3, 20, 1, 1);
        deliver(2, 20, 2, 1, 1, 2, 3);
        List<Device> devices = (List<Device>) reply.ok()[0];
        assertEquals(5, devices.size());
    }

    @Test
    public void aDroppedSegmentEndsInTimeout() throws Exception {
        Reply reply = new Reply();
        new SearchDeviceAndRoomListTask(new Connection(), MACHINE_IP, 1, MACHINE_NUM, MACHINE_PWD, 300,
                reply.as(SearchDeviceAndRoomListCallBack.class)).send();
        // Device packet 1 of 2 never comes, so the list stays incomplete and the request ends in
        // -1.
        deliver(3, 20, 1, 1);
        deliver(2, 20, 2, 2, 7, 8);
        reply.assertFail(-1);
    }

    @Test
    public void aRepeatedSegmentCountsOnce() throws Exception {
        Reply reply = new Reply();
        new SearchSceneLinkageTask(new Connection(), MACHINE_IP, 1, MACHINE_NUM, MACHINE_PWD, 2, 300,
                reply.as(SearchSceneLinkageCallBack.class)).send();
        // Segment 1 of 2 arrives twice; the repeat must not add rows, giving 2 + 1 = 3, with the
        // last row from segment 2.
        deliver(15, 16, 2, 1, 1, 2);
        deliver(15, 16, 2, 1, 1, 2);
        deliver(15, 16, 2, 2, 3);
        List<SceneLinkage> rows = reply.first();
        assertEquals(3, rows.size());
        assertEquals(3, rows.get(2).getDeviceID());
    }

    /**
     * A reply as the machine sends it: the packet count and index at countAt (u16 each), the
     * number of rows after them, then one ID per row (device lists: 32-byte rows from 28; scene
     * linkage: 20-byte rows from 28).
     */
    private static void deliver(int type, int countAt, int count, int index, int... ids) throws Exception {
        // Type 2 packets use 32-byte rows and every other type uses 20. For example, type 2 with
        // IDs 7 and 8 makes a buffer of 28 + 2 × 32 = 92 bytes.
        int row = type == 2 ? 32 : 20;
        ByteBuffer b = ByteBuffer.allocate(28 + row * ids.length).order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts: type at 8, count and index at countAt and countAt + 2, row count at 24,
        // all little-endian.
        b.putInt(8, type).putShort(countAt, (short) count).putShort(countAt + 2, (short) index).putInt(24, ids.length);
        for (int k = 0; k < ids.length; k++) {
            b.putInt(28 + row * k, ids[k]);
        }
        // Dispatched as if received from the loopback address, bypassing the socket.
        MessageDispatcher.dispatch(new Message2(type, new Response2(b.array(), InetAddress.getLoopbackAddress())));
    }
}
