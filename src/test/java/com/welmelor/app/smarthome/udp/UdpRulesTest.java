package com.welmelor.app.smarthome.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.udp.until.ClassToArray;
import com.welmelor.app.smarthome.udp.until.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The packet rules the gateway jobs rest on: layouts, the enums' values, retries and acks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UdpRulesTest {
    /**
     * Text fields are compared by decoding packet bytes as GBK. In GBK "音量+" is 5 bytes, two for
     * each Chinese character and one for the plus, which is why its terminating zero is checked at
     * 60 + 5 = 65.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Bound to port 0, so the system picks a free port; tests read it back with getLocalPort.
     */
    private DatagramSocket peer;
    private UDPQueue queue;
    /**
     * Written from the dispatcher callback and read by the tests, both inside synchronized
     * (received).
     */
    private final List<ReceiveData> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // With a 300 ms timeout, receive throws SocketTimeoutException instead of blocking
        // forever; countReceived and receiveAck rely on that.
        peer.setSoTimeout(300);
        queue = new UDPQueue(new UDPQueue.Dispatcher() {
            @Override
            public void disposeUdpData(ReceiveData udpReceive) {
                synchronized (received) {
                    received.add(udpReceive);
                }
            }
        }, 0);
    }

    @After
    public void tearDown() {
        queue.release();
        peer.close();
    }

    @Test
    public void enumValuesAreTheirLittleEndianBytesAndDistinct() {
        // Set.add returns false on a repeated value, so two constants sharing a number fail the
        // assertTrue.
        Set<Integer> types = new HashSet<>();
        for (PackType t : PackType.values()) {
            assertEquals(t.getValue(), ByteConvert.getInt(t.getByteValue()));
            assertTrue(types.add(t.getValue()));
        }
        Set<Integer> commands = new HashSet<>();
        for (Gateway g : Gateway.values()) {
            assertEquals(g.getValue(), ByteConvert.getInt(g.getByteValue()));
            assertTrue(commands.add(g.getValue()));
        }
        for (Elec e : Elec.values()) {
            assertEquals(e.getValue(), ByteConvert.getInt(e.getByteValue()));
            // the device and room replies are told apart from a gateway reply's result at 16
            assertTrue(e.getValue() > 0xFF);
        }
        // Worked case: TP_ZNBOX has value 0x11, which is written low byte first as 11 00 00 00.
        assertArrayEquals(new byte[] {0x11, 0, 0, 0}, PackType.TP_ZNBOX.getByteValue());
    }

    @Test
    public void requestsCarryTheirFieldsWhereTheGatewayReadsThem() {
        UDPProtocol p = new UDPProtocol();
        // Search layout: 40 bytes in all, int 0 at offset 0, the total length at 4, the pack type
        // at 8, and the int 8 at 16.
        byte[] search = p.searchEquipment();
        assertEquals(40, search.length);
        assertEquals(0, ByteConvert.getInt(search, 0));
        assertEquals(40, ByteConvert.getInt(search, 4));
        assertEquals(PackType.TP_DEVCHECK.getValue(), ByteConvert.getInt(search, 8));
        assertEquals(8, ByteConvert.getInt(search, 16));

        // learn key 40 of remote 2 as "音量+", on gateway 0102030405060708
        byte[] learn = p.setInfrared("1234", 2, 40, "音量+", 2, "0102030405060708", 0);
        // Offset 4 holds the whole packet's length, whatever the variable parts add up to.
        assertEquals(learn.length, ByteConvert.getInt(learn, 4));
        assertEquals(PackType.TP_ZNBOX.getValue(), ByteConvert.getInt(learn, 8));
        // Bytes 12 to 43 hold the 32-character MD5 text of the password, and a zero byte follows
        // at 44.
        assertEquals(Tools.getMd5("1234"), new String(learn, 12, 32, GBK));
        assertEquals(0, learn[44]);
        // The command sits at 48, the remote at 52 and the key at 56. The name starts at 60 and
        // ends with a zero byte, and the last int argument is written at 88.
        assertEquals(Gateway.CMD_ZNBOX_IR.getValue(), ByteConvert.getInt(learn, 48));
        assertEquals(2, ByteConvert.getInt(learn, 52));
        assertEquals(40, ByteConvert.getInt(learn, 56));
        assertEquals("音量+", new String(learn, 60, 5, GBK));
        assertEquals(0, learn[65]);
        assertEquals(2, ByteConvert.getInt(learn, 88));
        // the gateway id goes last, its hex pairs back to front
        assertArrayEquals(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, java.util.Arrays.copyOfRange(learn, 96, 104));

        // Control packets are a fixed 80 bytes: the Elec command at 52, then the three int
        // arguments at 56, 60 and 64.
        byte[] control = p.ctlDevice("1234", 7, 1, "A1B2C3D4E5F60718", 60, 0);
        assertEquals(80, control.length);
        assertEquals(Elec.ELEC_CTRLDEVICE.getValue(), ByteConvert.getInt(control, 52));
        assertEquals(7, ByteConvert.getInt(control, 56));
        assertEquals(1, ByteConvert.getInt(control, 60));
        assertEquals(60, ByteConvert.getInt(control, 64));
        // Only 8 bytes from offset 72 carry the device id, so the 16-character id appears as just
        // its first 8 characters, "A1B2C3D4".
        assertEquals("A1B2C3D4", new String(control, 72, 8, GBK));

        // Each byte becomes two uppercase hex digits: 0x0A gives "0A" and 0xFF gives "FF".
        assertEquals("0AFF", ClassToArray.byteArrayToHexString(new byte[] {0x0A, (byte) 0xFF}, null));
    }

    @Test
    public void aPacketIsSentThreeTimesUntilAcked() throws Exception {
        int peerPort = peer.getLocalPort();
        queue.addTask(new UDPPD(InetAddress.getByName("127.0.0.1"), peerPort, new UDPProtocol().searchEquipment()));
        // nobody acks a search (id 0): three sends, 500 ms apart, then no more
        assertEquals(3, countReceived(2500));

        // The ack is the request's own first four bytes, sent back to the address it came from.
        // After it, nothing more may arrive within 1.5 s, which spans the two resends that would
        // otherwise follow.
        byte[] request = new UDPProtocol().getir("A1B2C3D4E5F60718", "1234");
        queue.addTask(new UDPPD(InetAddress.getByName("127.0.0.1"), peerPort, request));
        DatagramPacket first = receive();
        // The first datagram must be the request byte for byte, trimmed to its received length.
        assertArrayEquals(request, java.util.Arrays.copyOf(first.getData(), first.getLength()));
        peer.send(new DatagramPacket(java.util.Arrays.copyOf(request, 4), 4, first.getSocketAddress()));
        assertEquals(0, countReceived(1500));
    }

    @Test
    public void aReplyIsAckedAndItsResendDropped() throws Exception {
        // learn a reply address: the queue's port
        queue.addTask(new UDPPD(InetAddress.getByName("127.0.0.1"), peer.getLocalPort(), new UDPProtocol().searchEquipment()));
        DatagramPacket search = receive();
        // A 20-byte reply whose first int is 77; the rest stays zero.
        byte[] reply = new byte[20];
        System.arraycopy(ByteConvert.intTobyte(77), 0, reply, 0, 4);
        peer.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
        // The queue must answer with a 4-byte ack that echoes 77, the first int of the reply.
        DatagramPacket ack = receiveAck();
        assertEquals(4, ack.getLength());
        assertEquals(77, ByteConvert.getInt(ack.getData(), 0));
        // The same reply is sent a second time and must not reach the dispatcher again.
        peer.send(new DatagramPacket(reply, reply.length, search.getSocketAddress()));
        // The 300 ms pause gives a second dispatch, if there were one, time to land in the list
        // before it is counted.
        Thread.sleep(300);
        synchronized (received) {
            assertEquals(1, received.size());
            // The ReceiveData carries the address the reply came from.
            assertEquals("127.0.0.1", received.get(0).getAddress().getHostAddress());
        }
    }

    private DatagramPacket receive() throws Exception {
        // 256 bytes holds every packet these tests send; a longer datagram would be cut to the
        // buffer size.
        DatagramPacket p = new DatagramPacket(new byte[256], 256);
        peer.receive(p);
        return p;
    }

    /** The next 4-byte datagram (the search keeps being resent meanwhile). */
    private DatagramPacket receiveAck() throws Exception {
        // 40-byte search resends are skipped. If nothing arrives within 300 ms, receive's timeout
        // exception ends the loop.
        while (true) {
            DatagramPacket p = receive();
            if (p.getLength() == 4) {
                return p;
            }
        }
    }

    /**
     * Counts datagrams until ms milliseconds have passed. A receive that starts just before the
     * deadline can run up to 300 ms past it.
     */
    private int countReceived(long ms) throws Exception {
        int n = 0;
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                receive();
                n++;
            } catch (SocketTimeoutException e) {
                // keep waiting until ms have passed
            }
        }
        return n;
    }
}
