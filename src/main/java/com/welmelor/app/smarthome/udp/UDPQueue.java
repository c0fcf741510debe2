/*
 * Runs one broadcast-enabled datagram socket with two threads that the constructor starts: a send
 * thread that rescans the queue, and a receive thread that handles acks, filters repeats and
 * dispatches. The queue list is the lock and wait monitor shared by addTask, acked and the send
 * loop. The volatile mRunning stops both threads; release() clears it before closing the socket,
 * so the errors the close causes end the loops quietly.
 */
package com.welmelor.app.smarthome.udp;

import android.util.Log;

import com.welmelor.app.smarthome.udp.until.ByteConvert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The UDP socket of the gateway protocol: a send queue and a receive loop.
 * <p>
 * Each queued UDPPD is sent up to its retry count, its interval apart, until the peer acks it (a
 * 4-byte datagram echoing the packet id) or it times out. Each other datagram received is acked
 * when its id is not 0, dropped when the same sender sent that id a moment ago (a resend), and
 * otherwise handed to the Dispatcher on the receive thread.
 */
public class UDPQueue {
    private static final String TAG = "UDPQueue";
    /** A resend of a received id within this time is dropped. */
    private static final long DUPLICATE_WINDOW = 3000;

    public interface Dispatcher {
        void disposeUdpData(ReceiveData udpReceive);
    }

    private final Dispatcher mDispatcher;
    private final DatagramSocket mSocket;
    private final List<UDPPD> mQueue = new LinkedList<>();
    /**
     * Recent ids per sender; only the receive thread touches this list, so it takes no lock.
     */
    private final List<Received> mReceived = new ArrayList<>();
    private volatile boolean mRunning = true;

    /**
     * @param localPort the local port to bind, 0 for any free port
     */
    public UDPQueue(Dispatcher dispatcher, int localPort) throws SocketException {
        mDispatcher = dispatcher;
        mSocket = new DatagramSocket(localPort);
        mSocket.setBroadcast(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        }, "udp-receive-" + mSocket.getLocalPort()).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        }, "udp-send-" + mSocket.getLocalPort()).start();
    }

    public void addTask(UDPPD pd) {
        synchronized (mQueue) {
            mQueue.add(pd);
            // Wakes the send thread, which may be waiting with no timeout on an empty queue, so
            // the new packet goes out at once.
            mQueue.notifyAll();
        }
    }

    /** Stops both loops and closes the socket; queued packets are dropped. */
    public void release() {
        mRunning = false;
        // Closing the socket makes a blocked receive throw; because mRunning is already false, the
        // receive loop returns without logging.
        mSocket.close();
        synchronized (mQueue) {
            mQueue.clear();
            mQueue.notifyAll();
        }
    }

    private void sendLoop() {
        while (mRunning) {
            List<UDPPD> due = new ArrayList<>();
            synchronized (mQueue) {
                Iterator<UDPPD> it = mQueue.iterator();
                while (it.hasNext()) {
                    UDPPD pd = it.next();
                    // A packet that is neither due nor timed out stays queued. Due packets are
                    // copied out so the sends below run outside the lock.
                    if (pd.isValid()) {
                        due.add(pd);
                    } else if (pd.isTimeout()) {
                        it.remove();
                    }
                }
            }
            for (UDPPD pd : due) {
                byte[] data = pd.getArray();
                try {
                    mSocket.send(new DatagramPacket(data, data.length, pd.getAddress(), pd.getPort()));
                } catch (IOException e) {
                    if (!mRunning) {
                        return;
                    }
                    Log.w(TAG, "send to " + pd.getHost() + ":" + pd.getPort() + " failed", e);
                }
            }
            synchronized (mQueue) {
                try {
                    // With nothing queued the thread waits until addTask or release notifies it.
                    // Otherwise it polls every 50 ms, which limits how late a due resend goes out.
                    mQueue.wait(mQueue.isEmpty() ? 0 : 50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void receiveLoop() {
        byte[] buffer = new byte[10240];
        while (mRunning) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSocket.receive(packet);
            } catch (IOException e) {
                if (mRunning) {
                    Log.w(TAG, "receive failed", e);
                }
                return;
            }
            // The buffer is reused for every receive, so each payload is copied out at its offset
            // and length before it is dispatched.
            byte[] data = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
            // A datagram too short to hold the 4-byte id is skipped.
            if (data.length < 4) {
                continue;
            }
            int id = ByteConvert.getInt(data, 0);
            // A datagram of exactly 4 bytes is an ack: every queued packet with that id is removed
            // from the queue.
            if (data.length == 4) {
                acked(id);
                continue;
            }
            // Id 0 asks for no ack, so such a packet is neither acked nor checked for repeats, and
            // every copy is dispatched. The ack goes out before the repeat check, so a resend is
            // acked again and the peer can stop.
            if (id != 0) {
                ack(id, packet.getAddress(), packet.getPort());
                if (isResend(id, packet.getAddress())) {
                    continue;
                }
            }
            try {
                mDispatcher.disposeUdpData(new ReceiveData(packet.getAddress(), data));
            } catch (RuntimeException e) {
                Log.w(TAG, "dispatch failed", e);
            }
        }
    }

    private void acked(int id) {
        synchronized (mQueue) {
            Iterator<UDPPD> it = mQueue.iterator();
            while (it.hasNext()) {
                if (it.next().getDataId() == id) {
                    it.remove();
                }
            }
        }
    }

    private void ack(int id, InetAddress address, int port) {
        try {
            mSocket.send(new DatagramPacket(ByteConvert.intTobyte(id), 4, address, port));
        } catch (IOException e) {
            Log.w(TAG, "ack failed", e);
        }
    }

    private boolean isResend(int id, InetAddress address) {
        long now = System.currentTimeMillis();
        Iterator<Received> it = mReceived.iterator();
        while (it.hasNext()) {
            Received r = it.next();
            // Expired entries are pruned during the scan. For example, id 7 from one sender at 0
            // ms and again at 2500 ms: the second is dropped. A third copy at 3500 ms finds the
            // old entry expired and counts as new.
            if (now - r.time > DUPLICATE_WINDOW) {
                it.remove();
            } else if (r.id == id && r.address.equals(address)) {
                return true;
            }
        }
        mReceived.add(new Received(id, address, now));
        return false;
    }

    private static class Received {
        final int id;
        final InetAddress address;
        final long time;

        Received(int id, InetAddress address, long time) {
            this.id = id;
            this.address = address;
            this.time = time;
        }
    }
}
