package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.event.MessageDispatcher;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.AddDeviceCallBack;

import java.io.UnsupportedEncodingException;

/**
 * This request only listens. send does nothing and buildPacket returns an empty array, so a device
 * arrives only through type-7 messages after register().
 */
public class AddDeviceRequest extends BaseRequest2 implements EventListener {
    private AddDeviceCallBack callback5;

    public AddDeviceRequest(Connection connection, AddDeviceCallBack callBack) {
        // Built with no address, port 0 and timeout 0.
        super(connection, null, 0, 0, callBack);
        this.callback5 = callBack;
    }

    private Device device;

    private synchronized void dealData(byte[] data) {
        // A device is built only when the ID at offset 16 is positive. Otherwise device keeps its
        // earlier value, possibly null, and finish still runs.
        if (data.length > 16) {
            int devID = ByteUtil.readInt(data, 16);
            if (devID > 0) {
                int unitCode = ByteUtil.readInt(data, 20);
                int devType = ByteUtil.readInt(data, 24);
                String name = null;
                try {
                    // 16-byte name field decoded with the default charset, not a per-request one.
                    name = new String(data, 28, 16, CharsetUtil.DEFAULT_CHARSET).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                int roomID = ByteUtil.readInt(data, 44);

                device = new Device();
                // The cast keeps only the low 16 bits, so 70000 becomes 4464.
                device.setRoomID((short) roomID);
                device.setName(name);
                device.setDevType(devType);
                device.setDevID(devID);
                device.setUnitCode(unitCode);
            }
        }
        finish(0, false);
    }

    @Override
    public void onMessage(Message2 message) {
        switch (message.type) {
            case 7:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    public void setCallback(AddDeviceCallBack callBack) {
        // Both fields are set because onSuccess reports through callback5.
        this.callback = callBack;
        this.callback5 = callBack;
    }

    public void register() {
        MessageDispatcher.register(this);
    }

    @Override
    public byte[] buildPacket() {
        byte[] result = new byte[0];
        return result;
    }

    @Override
    public void send() {

    }

    public void isBusy() {
        // Only unregisters the listener added by register().
        MessageDispatcher.unregister(this);
    }

    @Override
    public void onSuccess() {
        callback5.onSuccess(device);
    }
}
