/*
 * Edits a device. validate checks the ID pair, the name's encoded length, roomID and devType.
 * buildPacket encodes the Device as a device packet with operation 1. Replies of message type 6 go
 * to dealData, which turns the result at offset 16 into a result code for fail. Validation
 * failures go through callback8 with code -3, or -16 for the name.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.EditDeviceCallBack;

public class EditDeviceRequest extends BaseKeyRequest implements EventListener {
    private final String charsetName;
    private final String userName;
    private final Device device;
    private EditDeviceCallBack callback8;

    public EditDeviceRequest(Connection connection, String ip, int port, String charsetName, String userName, Device device, long timeout, EditDeviceCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.device = device;
        this.callback8 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        // Only -1, 0 and 1 are mapped, to -2, 0 and -4. Any other value leaves fail uncalled here.
        int result = ByteUtil.readInt(data, 16);
        switch (result) {
            case -1:
                fail(-2);
                break;
            case 0:
                fail(0);
                break;
            case 1:
                fail(-4);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 6:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        EditDeviceCallBack callBack = callback8;
        if (null != callBack) {
            if (null == device) {
                callback8.onFail(-3, "device cannot be null");
                return false;
            }
            String name = device.getName();
            int devID = device.getDevID();
            short roomID = device.getRoomID();
            int unitCode = device.getUnitCode();
            int devType = device.getDevType();

            // Only exact zeros are rejected. For example, devID -1 with unitCode 0 passes here,
            // though DeleteDeviceRequest would reject it.
            if (devID == 0 && unitCode == 0) {
                callback8.onFail(-3, "devID or unitCode cannot be zero");
                return false;
            }

            // check tests the name against charsetName. When it fails, code -16 is reported, with
            // maxNameLength in the message.
            if (!check(charsetName, name)) {
                callback8.onFail(-16, "deviceName's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }

            // Only 0 is rejected, so a negative room ID passes.
            if (roomID == 0) {
                callback8.onFail(-3, "roomID cannot be zero");
                return false;
            }

            if (devType == 0) {
                callback8.onFail(-3, "devType cannot be zero");
                return false;
            }
            return true;
        }

        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Operation 1, while DeleteDeviceRequest passes 2 to the same builder.
        return codec.buildDevicePacket(userName, 1, device.getName(), device.getRoomID(), charsetName, device.getDevID(), device.getUnitCode(), device.getDevType());
    }

    @Override
    public void onSuccess() {
        callback8.onSuccess();
    }
}
