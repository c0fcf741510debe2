/*
 * Base for packet types. It holds a retry count and timeout for sending, which default to 3 and
 * 500. It also holds a packet counter shared across all instances, and either an ArrayToClass
 * reader over received bytes or a ClassToArray writer. The writer is created lazily, and
 * subclasses append to it after calling getArray.
 */
package com.welmelor.app.smarthome.udp;

import com.welmelor.app.smarthome.udp.until.ArrayToClass;
import com.welmelor.app.smarthome.udp.until.ClassToArray;

import java.io.Serializable;

/**
 * This class defines a communication protocol between client and server.
 */
public class CommunicationProtocol implements Serializable {
    /**
     * 用于序列化标示
     */
    private static final long serialVersionUID = 297269616349067438L;

    private static int packetID = 1;//用于包标示
    protected ClassToArray ctoa;
    protected ArrayToClass atoc;

    protected final int DEFAULT_TIME = 3;
    protected final int DEFAULT_TIMEOUT = 500;
    private int mTimes = DEFAULT_TIME;
    private int mTimeout = DEFAULT_TIMEOUT;

    protected CommunicationProtocol() {
    }

    protected CommunicationProtocol(int times, int timeout) {
        mTimes = times;
        mTimeout = timeout;
    }

    protected CommunicationProtocol(byte[] b) {
        if (b == null || b.length < 0) {
            throw new RuntimeException("array is empty!");
        }
        atoc = new ArrayToClass(b);
    }

    public byte[] getArray() {
        if (ctoa == null) {
            ctoa = new ClassToArray();
        }
        return null;
    }


    /**
     * Returns the counter, then increments it. When the counter reaches Integer.MAX_VALUE it is
     * reset first, so IDs run ..., MAX_VALUE - 1, 0, 1, and MAX_VALUE itself is never handed out.
     */
    protected static int generateID() {
        if (packetID == Integer.MAX_VALUE) { //如果包ID超出范围，归零处理
            packetID = 0;
        }
        return packetID++;
    }

    public int getTimes() {
        return mTimes;
    }

    public int getTimeout() {
        return mTimeout;
    }

}
