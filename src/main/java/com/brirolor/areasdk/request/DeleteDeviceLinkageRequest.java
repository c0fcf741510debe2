/*
 * Deletes a device linkage by its ID. validate requires a positive linkageID. buildPacket sends a
 * linkage packet with operation 2 and zeros for device, status and scene. Replies of message type
 * 23 go to dealData, which turns the state at offset 16 into a result code for fail.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceLinkageCallBack;

public class DeleteDeviceLinkageRequest extends BaseRequest2 implements EventListener {
    private final String userName;
    private final String charsetName;
    private final int linkageID;

    public DeleteDeviceLinkageRequest(Connection connection, String ip, int port, String userName, String charsetName, int linkageID, long timeout, DeleteDeviceLinkageCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.charsetName = charsetName;
        this.linkageID = linkageID;
        // callback10 is declared at the end of the class. It holds the typed callback that
        // validate and onSuccess use.
        this.callback10 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        // State 4 gives code 0, -1 gives -2, and anything else is logged and gives -4. Add and
        // edit linkage requests listen on the same type 23 but map 0 and 2 to code 0.
        int state = ByteUtil.readInt(data, 16);
        switch (state) {
            case 4:
                fail(0);
                break;
            case -1:
                fail(-2);
                break;
            default:
                Log.e(tag, "dealData: state = " + state);
                fail(-4);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 23:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        // With no callback there is nothing to report through, so the ID check is skipped and true
        // is returned.
        DeleteDeviceLinkageCallBack callBack = callback10;
        if (null != callBack) {
            if (linkageID <= 0) {
                callback10.onFail(-3, "deviceLinkageID  cannot <= 0");
                return false;
            }
            return true;
        }

        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Only operation 2 and the linkage ID are filled in. Device, status and scene are sent as
        // 0.
        return codec.buildLinkagePacket(charsetName, userName, 2, linkageID, 0, 0, 0);
    }

    @Override
    public void onSuccess() {
        callback10.onSuccess();
    }

    private DeleteDeviceLinkageCallBack callback10;
}
