/*
 * Runs the shared lifecycle of one request to a device over UDP. send() validates, registers the
 * request with MessageDispatcher, and then, on a new thread, starts a timeout timer and sends
 * either the packets from buildPackets() or the single packet from buildPacket(). Subclasses
 * receive replies in onEvent and end the request through fail(code). finish unregisters the
 * request, cancels the timer and posts the result to the session's main handler, where code 0
 * calls onSuccess and any other code calls the callback's onFail with a text. The flag helpers
 * track which 1-based sequence numbers of a multi-packet reply have arrived.
 */
package com.brirolor.areasdk.request.base;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.queue.ObservableQueue;
import com.brirolor.areasdk.queue.QueueItem;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.PacketBuilder;
import com.brirolor.areasdk.packet.UdpPacket;
import com.brirolor.areasdk.sdk.callback.BaseCallBack;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRequest2 implements EventListener {
    /**
     * Common Log tag.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * 设备通信协议编解码器.
     */
    protected PacketBuilder codec;
    /**
     * 请求对应的回调函数
     */
    protected BaseCallBack callback;
    /**
     * Holds one flag per expected packet at index sequence - 1, and stays null until initAckFlags
     * sizes it.
     */
    protected boolean[] packetReceivedFlags;
    protected Connection session;
    private final String host;
    private final int port;
    private final long timeout;
    private Timer timer;
    private ObservableQueue<QueueItem> pendingTask;
    private final int protocolVersion = 1;

    protected BaseRequest2(Connection session, final String ip, final int port,
            final long timeout, BaseCallBack back) {
        this.host = ip;
        this.port = port;
        this.timeout = timeout;
        this.session = session;
        this.codec = this.session.getPacketBuilder();
        this.callback = back;
    }

    protected void initAckFlags(int size) {
        // Only the first call sizes the array; later calls with a different size keep the existing
        // flags.
        if (packetReceivedFlags == null) {
            packetReceivedFlags = new boolean[size];
        }
    }

    private void notifyFailure(int ackState) {
        // Codes not listed below are reported with an empty message.
        String msg = "";
        switch (ackState) {
            case -2:
                msg = "password err";
                break;
            case -1:
                msg = "TimeOut";
                break;
            case -4:
                msg = "other err";
                break;
            case -5:
                msg = "Is Exist";
                break;
            case -6:
                msg = "No Device";
                break;
            case -7:
                msg = "Device Offline";
                break;
            case -9:
                msg = "Package Lost";
                break;
            case -8:
                msg = "No This Scene";
                break;
            case -10:
                msg = "DeviceNum Err";
                break;
            case -11:
                msg = "Receiver Data Length Err";
                break;
            case -13:
                msg = "主设备已被其他设备关联成从设备";
                break;
            case -14:
                msg = "从设备已被其他设备关联";
                break;
            case -15:
                msg = "临时密码数量达到上限";
                break;
            default:
        }
        this.callback.onFail(ackState, msg);
    }

    private boolean isBusy() {
        // With no queue, the request is never busy.
        return pendingTask == null ? false : !pendingTask.isEmpty();
    }

    protected void dispatchResult(int ackState) {
        if (ackState == 0) {
            onSuccess();
        } else {
            notifyFailure(ackState);
        }
    }

    protected void finish(final int ackState, boolean isRegister) {
        if (isRegister) {
            MessageDispatcher.unregister(this);
        }
        // Cancelling the timer keeps the timeout from reporting -1 after a reply has already ended
        // the request. The field is set to null so that a second finish skips this step.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


        // With no callback, or while pendingTask holds items, the timer is still cancelled but no
        // result is reported.
        if (callback == null) {
            return;
        }
        if (isBusy()) {
            return;
        }
        // The result is delivered on the session's mainHandler rather than on the reply thread or
        // the timer thread.
        session.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(ackState);
            }
        });
    }

    /**
     * 结束请求并上报结果
     *
     * @param ackState 结果码，0 表示成功
     */
    protected void fail(final int ackState) {
        finish(ackState, true);
    }

    protected boolean checkReceivedAllPackage() {
        if (packetReceivedFlags != null) {
            Log.d(tag, "checkReceivedAllPackage: " + Arrays.toString(packetReceivedFlags));
            for (boolean receivedFlag : packetReceivedFlags) {
                if (!receivedFlag) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    protected boolean checkReceivedOnePackage() {
        // Returns true as soon as any flag is set, and false when the flags are null or none is
        // set.
        if (packetReceivedFlags != null) {
            for (boolean receivedFlag : packetReceivedFlags) {
                if (!receivedFlag) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    protected void sendUdp(InetAddress inetAddress, int port, byte[] ob) {
        // A single pass, so the packet goes out once with no resend.
        for (int times = 0; times < 1; times++) {
            Log.d(tag, "sendUDPData ");
            UdpPacket udpPacket = new UdpPacket(inetAddress, port, ob);
            session.getUdpClient().send(udpPacket);
        }
    }

    /**
     * 校验 Request 请求参数是否有效.
     *
     * @return 验证通过返回 true，其他返回 false
     */
    protected boolean validate() {
        return true;
    }

    /**
     * 返回此 Request 请求要发送的数据包，注意, 子类必须实现。
     *
     * @return 根据实际的业务逻辑所构建的请求包
     */
    protected abstract byte[] buildPacket();

    protected void markReceivedFlag(int packetSequence) {
        // Sequence 3 sets index 2. A sequence beyond the array length is ignored, while a sequence
        // below 1 would index out of range, so callers must pass 1-based numbers.
        if (packetReceivedFlags == null || packetReceivedFlags.length < packetSequence) {
            return;
        }
        packetReceivedFlags[packetSequence - 1] = true;
    }

    /**
     * Same as checkReceivedOnePackage.
     */
    protected boolean anyReceived() {
        return checkReceivedOnePackage();
    }

    /**
     * Same as markReceivedFlag: the sequence is 1-based.
     */
    protected void markReceived(int packetSequence) {
        markReceivedFlag(packetSequence);
    }

    /**
     * Same as checkReceivedAllPackage.
     */
    protected boolean allReceived() {
        return checkReceivedAllPackage();
    }

    /**
     * Returns null by default, so send() falls back to buildPacket(). A subclass returns a list
     * here to send several packets in order.
     */
    protected List<byte[]> buildPackets() {
        return null;
    }

    public abstract void onSuccess();

    public void send() {
        // An invalid request is neither registered nor sent, and only the subclass's own validate
        // reports the reason.
        if (!validate()) {
            return;
        }
        MessageDispatcher.register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timer starts before sending, so that a reply coming at once finds it to cancel.
                // If no reply ends the request within timeout ms, it reports -1.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fail(-1);
                    }
                }, timeout);
                try {
                    // If the host cannot be resolved, the error is only printed, and the timer
                    // later ends the request with -1.
                    List<byte[]> packets = buildPackets();
                    if (packets != null && packets.size() > 0) {
                        for (byte[] packet : packets) {
                            sendUdp(InetAddress.getByName(host), port, packet);
                        }
                    } else {
                        byte[] packet = buildPacket();
                        if (packet != null) {
                            sendUdp(InetAddress.getByName(host), port, packet);
                        }
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
