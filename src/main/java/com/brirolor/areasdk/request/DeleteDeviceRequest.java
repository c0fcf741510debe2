/*
 * Deletes a device. validate needs a non-null Device with a positive devID or unitCode.
 * buildPacket encodes the whole Device in a device packet with operation 2. Replies of message
 * type 6 go to dealData, which turns the status at offset 16 into a result code for fail.
 * EditDeviceRequest uses the same builder with operation 1 and the same reply type.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceCallBack;

public class DeleteDeviceRequest extends BaseRequest2 implements EventListener {
    private final String charsetName;
    private final String userName;
    private final Device device;
    private DeleteDeviceCallBack callback7;

    public DeleteDeviceRequest(Connection connection, String ip, int port, String charsetName, String userName, Device device, long timeout, DeleteDeviceCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.device = device;
        this.callback7 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        int status = ByteUtil.readInt(data, 16);
        // Only -1, 0 and 1 are mapped, to -2, 0 and -4. Any other status matches no case, and fail
        // is not called from here.
        switch (status) {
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
        // The checks run only when callback7 is set, since they report through it.
        if (callback7 != null) {
            if (device == null) {
                callback7.onFail(-3, "device cannot be null");
                return false;
            }
            int devID = device.getDevID();
            int unitCode = device.getUnitCode();
            // Both identifiers must be non-positive to fail. For example, devID 0 with unitCode 3
            // passes.
            if (devID <= 0 && unitCode <= 0) {
                callback7.onFail(-3, "devID or unitCode cannot <= 0");
                return false;
            }
        }

        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Name, room and type are sent as the Device holds them. Unlike EditDeviceRequest,
        // validate does not check them here.
        return codec.buildDevicePacket(userName, 2, device.getName(), device.getRoomID(), charsetName, device.getDevID(), device.getUnitCode(), device.getDevType());
    }

    @Override
    public void onSuccess() {
        callback7.onSuccess();
    }
}
