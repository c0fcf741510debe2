/*
 * Sends one device's entry delay, alarm delay and alarm type as an ALARM_DEVICE request after
 * checking the AlarmDevice, and turns the reply's result into a code for fail. The
 * EditAlarmDeviceCallBack gets the check failures directly through onFail and success through
 * onSuccess.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.callback.EditAlarmDeviceCallBack;
import com.brirolor.areasdk.util.ByteUtil;

/**
 * 编辑防区：进入延时、报警延时、报警类型.
 */
public class EditAlarmDeviceRequest extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private final AlarmDevice device;
    private EditAlarmDeviceCallBack callback13;

    public EditAlarmDeviceRequest(Connection connection, String ip, int port, String charsetName, String userName, AlarmDevice device, long timeout, EditAlarmDeviceCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.device = device;
        this.callback13 = callBack;
    }

    /**
     * Result at offset 16: 0 ok, -1 wrong password (-2), 1 -4.
     */
    private synchronized void dealData(byte[] data) {
        int result = ByteUtil.readInt(data, 16);
        // Only -1, 0 and 1 are mapped. Any other result returns from here without calling fail, so
        // the request gets no outcome from that reply.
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
        // Type 9 is the ALARM_DEVICE command code the reply carries back. Other messages,
        // including replies to other requests, are ignored.
        switch (message.type) {
            case 9:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        // The checks run only when there is a callback to report to; with a null callback,
        // validate returns true whatever the device holds.
        if (callback13 != null) {
            if (device == null) {
                callback13.onFail(-3, "alarmDevice cannot be null");
                return false;
            }
            // For example, devID 0 or -5 fails with -3 "devID cannot <= 0".
            if (device.getDevID() <= 0) {
                callback13.onFail(-3, "devID cannot <= 0");
                return false;
            }
            // Zero delays pass; only negative ones fail. alarmType is not checked here. Each
            // failure goes to onFail with -3 and makes validate return false.
            if (device.getIntoDelay() < 0 || device.getAlarmDelay() < 0) {
                callback13.onFail(-3, "delay cannot < 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildEditAlarmDevicePacket(charsetName, userName, device.getDevID(), device.getIntoDelay(), device.getAlarmDelay(), device.getAlarmType());
    }

    @Override
    public void onSuccess() {
        callback13.onSuccess();
    }
}
