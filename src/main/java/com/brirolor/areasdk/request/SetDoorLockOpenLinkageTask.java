/*
 * Turns the open linkage of a door lock on or off together with a scene ID and reports the lock's
 * reply. validate requires a positive deviceId and sceneId before super.validate. buildPacket
 * sends enabled as 1 or 0 with the scene through AddDeviceRequest.encodeWithFlag. Events of type
 * 42 are read by parseResponse, which accepts only replies naming this device.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.callback.DoorLockOpenLinkageCallBack;

public class SetDoorLockOpenLinkageTask extends BaseKeyRequest {
    private final String userName;
    private final String key;
    private final int deviceId;
    private final boolean enabled;
    private final int sceneId;

    private DoorLockOpenLinkageCallBack callback;

    public SetDoorLockOpenLinkageTask(Connection connection, String host, int port, String key, String userName, int deviceId,
                                      boolean enabled, int sceneId, long timeout, DoorLockOpenLinkageCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName;
        this.key = key;
        this.deviceId = deviceId;
        this.enabled = enabled;
        this.sceneId = sceneId;
        this.callback = callback;
    }


    /**
     * The device ID is at offset 20 and the result word at 24. A reply for another device is
     * ignored. -1 becomes -2, 0 stays 0, and anything else becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {

        //20-23-u4DevID/*设备ID*/
        //24-27-u4IsOk


        int ackDevId = ByteUtil.bytesToInt(data, 20);
        if (ackDevId != deviceId)
            return;

        int nOprt = ByteUtil.bytesToInt(data, 24);
        if (nOprt == -1) {
            fail(-2);
        } else if (nOprt == 0) {
            fail(0);
        } else {
            fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 42) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        if (callback != null) {
            // deviceId is checked before sceneId, so when both are bad only the device message is
            // reported. sceneId must be positive even when enabled is false. A null callback skips
            // both checks.
            String message = "";
            if (deviceId <= 0) {
                message = "devID cannot <= 0";
            } else if (sceneId <= 0) {
                message = "sceneID cannot <= 0";
            } else {
                return super.validate();
            }
            callback.onFail(-3, message);
            return false;
        } else {
            return super.validate();
        }
    }

    @Override
    public byte[] buildPacket() {
        // enabled is sent as the integer 1 or 0, followed by sceneId and a trailing 0.
        return AddDeviceRequest.encodeWithFlag(key, userName, deviceId, enabled ? 1 : 0, sceneId, 0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
