/*
 * Sends the request that puts the machine into add mode or takes it out of it, and turns the
 * reply's result into a code for fail. The constructor used fixes the direction. The enter
 * constructor keeps a ToAddDeviceStatusCallBack, the quit one a ToQuitAddDeviceStatusCallBack, and
 * onSuccess calls the one that was set.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.ToAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.ToQuitAddDeviceStatusCallBack;
import com.brirolor.areasdk.util.ByteUtil;

/**
 * 进入 / 退出添加设备状态. While in add mode the machine sends each device that joins as a type-7
 * message, which AddDeviceRequest listens for.
 */
public class AddDeviceStatusTask extends BaseRequest2 {
    private final String userName;
    private final String password;
    private final boolean enter;
    private ToAddDeviceStatusCallBack enterCallBack;
    private ToQuitAddDeviceStatusCallBack quitCallBack;

    public AddDeviceStatusTask(Connection connection, String ip, int port, String userName, String password, long timeout, ToAddDeviceStatusCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.password = password;
        this.enter = true;
        this.enterCallBack = callBack;
    }

    public AddDeviceStatusTask(Connection connection, String ip, int port, String userName, String password, long timeout, ToQuitAddDeviceStatusCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.password = password;
        this.enter = false;
        this.quitCallBack = callBack;
    }

    /**
     * Result at offset 16: 0 ok, -1 wrong password (-2), anything else -4.
     */
    private synchronized void dealData(byte[] data) {
        int result = ByteUtil.readInt(data, 16);
        switch (result) {
            case 0:
                fail(0);
                break;
            case -1:
                fail(-2);
                break;
            default:
                fail(-4);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        // Every dispatched message reaches this listener. Only type 13 is handled, the
        // ADD_DEVICE_STATUS code that the reply carries back; type-7 join messages and all others
        // are ignored here.
        switch (message.type) {
            case 13:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        // userName goes out as the machine number (bytes 32-55) and password as bytes 16-31; enter
        // becomes the int 1 or 0 at offset 56.
        return codec.buildAddDeviceStatus(userName, password, enter ? 1 : 0);
    }

    @Override
    public void onSuccess() {
        // Only the callback matching the constructor is non-null, and enter was set by that same
        // constructor, so this picks the one that exists.
        if (enter) {
            enterCallBack.onSuccess();
        } else {
            quitCallBack.onSuccess();
        }
    }
}
