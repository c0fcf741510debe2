/*
 * Sends a device control command and matches the reply to it by tag. buildPacket takes a fresh tag
 * from PacketBuilder.nextTag, keeps it in tag2 and writes it into the packet. dealData reads the
 * tag at offset 12 of each type-20 reply and drops the reply if the tag differs. For a matching
 * reply, the status at offset 28 becomes a result code for fail, and onSuccess passes that raw
 * status to the callback.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.PacketBuilder;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;

public class ControlDeviceRequest extends BaseRequest2 implements EventListener {
    private final String userName;
    private final String password;
    private final int devID;
    private final int unitCode;
    private int devType;
    private ControlDeviceCallBack callback6;

    public ControlDeviceRequest(Connection connection, String ip, int port, String userName, String password, int devID, int unitCode, int devType, long timeout, ControlDeviceCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.password = password;
        this.devID = devID;
        this.unitCode = unitCode;
        this.devType = devType;
        this.callback6 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        int packetTag = ByteUtil.readInt(data, 12);
        int packetDevID = ByteUtil.readInt(data, 20);
        // status is assigned here, before the tag check below, so every type-20 reply updates it,
        // matching or not.
        int packetStatus = status = ByteUtil.readInt(data, 28);

        Log.d(tag, "dealRespondData: tag=" + packetTag);
        Log.d(tag, "dealRespondData: devID=" + packetDevID);
        Log.d(tag, "dealRespondData: status=" + packetStatus);
        // Replies to other control requests carry other tags and are left alone here.
        if (packetTag != tag2) {
            return;
        }
        // Only -3, -2 and -1 are errors, giving -2, -7 and -6. Any other status, such as 1, gives
        // code 0.
        switch (packetStatus) {
            case -3:
                fail(-2);
                break;
            case -2:
                fail(-7);
                break;
            case -1:
                fail(-6);
                break;
            default:
                fail(0);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 20:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        ControlDeviceCallBack callBack = callback6;
        if (null != callBack) {
            // Fails only when both identifiers are non-positive. For example, devID 0 with
            // unitCode 5 passes.
            if (devID <= 0 && unitCode <= 0) {
                callback6.onFail(-3, "devID or unitCode cannot <= 0");
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        // A new tag is taken on every build, so building the packet again changes which reply will
        // be accepted.
        tag2 = PacketBuilder.nextTag();
        Log.d(tag, "sendUdpData: tag=" + tag2);
        return codec.buildControlDevicePacket(password, devID, unitCode, userName, devType, tag2, tag2);
    }

    @Override
    public void onSuccess() {
        callback6.onSuccess(status);
    }

    /**
     * Tag of the last built packet. It stays 0 until buildPacket runs.
     */
    private int tag2;
    private int status;
}
