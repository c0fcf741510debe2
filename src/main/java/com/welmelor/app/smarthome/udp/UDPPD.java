/*
 * Tracks one outgoing packet to an address and port for resend logic. A sender calls isValid to
 * ask whether a send or resend is due now, which also counts the attempt. It calls isTimeout to
 * learn whether every attempt is used and the overall window has passed. The payload's NetProtocol
 * ID also defines equality, so a reply can be matched against pending entries. An optional
 * callback runs on a new thread.
 */
package com.welmelor.app.smarthome.udp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *<p>Description: UDPPacketAndDestination简称，表示一个本机发往指定机器的包 </p>
 */
public class UDPPD {
    private int DATA_RETRY_INTERVAL = 500;//500毫秒重试一次
    private int DATA_RETRY_TIMES = 3;//数据重做次数

    /**
     * Set when the object is built, not on each send, so isTimeout measures the whole window from
     * construction.
     */
    private long sendTime = System.currentTimeMillis();
    private long lastSendTime;

    private InetAddress mAddress;
    private int mPort;
    private NetProtocol mData;
    private Callback mCallback;

    private int times;
    private int interval;
    private int sendTimes;


    public UDPPD(InetAddress address, int port, NetProtocol data) {
        mAddress = address;
        mPort = port;
        mData = data;
        times = DATA_RETRY_TIMES;
        interval = DATA_RETRY_INTERVAL;
    }

    public UDPPD(String host, int port, NetProtocol data, Callback callback) throws UnknownHostException {
        this(InetAddress.getByName(host), port, data, callback);
    }

    public UDPPD(InetAddress address, int port, NetProtocol data, Callback callback) {
        mAddress = address;
        mPort = port;
        mData = data;
        mCallback = callback;
        times = DATA_RETRY_TIMES;
        interval = DATA_RETRY_INTERVAL;
    }

    public UDPPD(InetAddress address, int port, byte[] data) {
        mAddress = address;
        mPort = port;
        mData = new CommonProtocol(data);
        times = DATA_RETRY_TIMES;
        interval = DATA_RETRY_INTERVAL;
    }


    public UDPPD(InetAddress address, int port, NetProtocol data, int times) {
        mAddress = address;
        mPort = port;
        mData = data;
        this.times = times;
        interval = DATA_RETRY_INTERVAL;
    }

    /**
     * 此方法判断包是否已超时
     * @return true=超时，false=未超时
     */
    public boolean isTimeout() {
        long currentTime = System.currentTimeMillis();

        // Both conditions are needed: every attempt made, and sendTime + interval * times reached.
        // With the defaults of 3 and 500 ms, timeout is reported no earlier than 1500 ms after
        // construction, and only after three isValid successes.
        if (sendTimes >= times && sendTime + interval * times <= currentTime) {
            return true;
        }
        return false;
    }

    public boolean isValid() {
        long currentTime = System.currentTimeMillis();

        // lastSendTime starts at 0, so the first call succeeds at once. Later calls succeed only
        // after more than interval ms have passed, up to times successes in total.
        if (currentTime - lastSendTime > interval && sendTimes < times) {
            sendTimes++;
            lastSendTime = currentTime;
            return true;
        }
        return false;
    }

    public void call() {
        if (mCallback != null) {
            Runnable ca = new CallBackRunnable();
            new Thread(ca).start();
        }
    }

    public CommunicationProtocol getData() {
        return mData;
    }

    public byte[] getArray() {
        return mData.getArray();
    }

    public InetAddress getAddress() {
        return mAddress;
    }

    public String getHost() {
        return mAddress.getHostAddress();
    }

    public int getPort() {
        return mPort;
    }

    public int getDataId() {
        return mData.getID();
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Two UDPPD objects are equal when their payload IDs match, whatever their address or port.
     * Non-UDPPD objects fall through to an identity test.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof UDPPD) {
            UDPPD pd = (UDPPD) o;
            CommunicationProtocol data = pd.getData();
            if (data == null) {
                return false;
            }
            if (data instanceof NetProtocol) {
                if (((NetProtocol) data).getID() == mData.getID()) {
                    return true;
                }
            }
        } else {
            return this == o;
        }
        return false;
    }

    private interface Callback {
        public void call();
    }

    private class CallBackRunnable implements Runnable {
        public void run() {
            if (mCallback != null) {
                mCallback.call();
            }
        }
    }


}
