/*
 * Tells a machine to send one learned infrared key. validate rejects a non-positive key ID,
 * buildPacket carries the key ID, dealData maps the single result code of the type-19 reply onto
 * fail, and onSuccess calls the callback with no data.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.SendKeyCallBack;
import com.brirolor.areasdk.util.ByteUtil;

/**
 * 发送一个已学习的红外按键.
 */
public class SendKeyTask extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private final int keyID;
    private SendKeyCallBack callback16;

    public SendKeyTask(Connection connection, String ip, int port, String charsetName, String userName, int keyID, long timeout, SendKeyCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.keyID = keyID;
        this.callback16 = callBack;
    }

    /**
     * Result at offset 16: 0 sent, -1 wrong password (-2), anything else (key not learned) -4.
     */
    private synchronized void dealData(byte[] data) {
        // Only the int at offset 16 is read; the rest of the reply is ignored.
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
        switch (message.type) {
            case 19:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        // A key ID of 0 or less fails with -3 through the callback and returns false. With no
        // callback set, the check is skipped and true is returned.
        if (callback16 != null && keyID <= 0) {
            callback16.onFail(-3, "keyID cannot <= 0");
            return false;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        // The key ID is placed in the packet exactly as given.
        return codec.buildSendInfraredKey(charsetName, userName, keyID);
    }

    @Override
    public void onSuccess() {
        callback16.onSuccess();
    }
}
