/*
 * Renames a key stored on a door lock. validate checks the device ID, the key ID and the label.
 * buildPacket encodes key, userName, deviceId, keyId and keyLabel with a trailing 0. Events of
 * type 38 are read by parseResponse. Only a reply naming this task's device ID ends the task, and
 * its result word decides the code given to fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.callback.EditDoorLockKeyCallBack;

/**
 * 设置门锁钥匙名称
 */
public class EditDoorLockKeyTask extends BaseKeyRequest {
    private final String userName;
    private final String key;
    private final int deviceId;
    private final int keyId;
    private final String keyLabel;

    private EditDoorLockKeyCallBack callback;

    public EditDoorLockKeyTask(Connection connection, String host, int port, String key, String userName, int deviceId, int keyId, String keyLabel,long timeout, EditDoorLockKeyCallBack callback) {
        super(connection, host, port,timeout, callback);
        this.userName = userName;
        this.key = key;
        this.deviceId = deviceId;
        this.keyId = keyId;
        this.keyLabel = keyLabel;
        this.callback = callback;
    }


    /**
     * A different device ID at offset 20 returns quietly, and the task waits for a matching reply.
     * The result at offset 24 maps as follows: -1 becomes -2, 0 stays 0, and anything else becomes
     * -4.
     */
    private synchronized void parseResponse(byte[] data) {

        //20-23 u4DevID / * 设备ID * /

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
        if (message.type == 38) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // Checks run in order, device ID first, then key ID, then label, and only the first
        // failure is reported. A null callback skips them all.
        if (callback != null) {
            if (deviceId <= 0) {
                callback.onFail(-3, "devID cannot <= 0");
                return false;
            }
            if (keyId <= 0) {
                callback.onFail(-3, "keyID cannot <= 0");
                return false;
            }

            // A bad label gets -16, the same code EditInfraredTask uses for a bad name, while bad
            // IDs get -3.
            if (!checkKeyName(key,keyLabel)) {
                callback.onFail(-16, "keyLabel's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(key, userName, deviceId, keyId,keyLabel,0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
