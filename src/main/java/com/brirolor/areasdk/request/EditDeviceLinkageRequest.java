/*
 * Edits an existing device linkage. validate checks the linkage ID, devID and sceneID. buildPacket
 * sends a linkage packet with operation 1 and the linkage's own ID. Replies of message type 23 go
 * to dealData. The callback is kept in callback11 for validate and onSuccess.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.DeviceLinkage;
import com.brirolor.areasdk.sdk.callback.EditDeviceLinkageCallBack;

public class EditDeviceLinkageRequest extends BaseKeyRequest implements EventListener {
    /**
     * Typed copy of the constructor's callback. Every validation failure and the success call go
     * through it.
     */
    private EditDeviceLinkageCallBack callback11;

    public EditDeviceLinkageRequest(Connection connection, String ip, int port, String userName, String charsetName, DeviceLinkage linkage, long timeout, EditDeviceLinkageCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.charsetName = charsetName;
        this.linkage = linkage;
        this.callback11 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        // State 2 gives code 0, -1 gives -2, and anything else is logged and gives -4. Add linkage
        // maps 0 to code 0 and delete maps 4.
        int state = ByteUtil.readInt(data, 16);
        switch (state) {
            case 2:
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
        // The checks run only when a callback exists. Each failure reports code -3 and returns at
        // once, so only the first problem is reported.
        EditDeviceLinkageCallBack callBack = callback11;
        if (null != callBack) {
            if (null == linkage) {
                callback11.onFail(-3, "deviceLinkage cannot be null");
                return false;
            }
            // A positive linkage ID is required here, while AddDeviceLinkageRequest always sends
            // 0.
            if (linkage.getLinkageID() <= 0) {
                callback11.onFail(-3, "deviceLinkageID must > 0");
                return false;
            }
            if (linkage.getDevID() <= 0) {
                callback11.onFail(-3, "deviceLinkage's devID must > 0");
                return false;
            }
            if (linkage.getSceneID() <= 0) {
                callback11.onFail(-3, "deviceLinkage's sceneID must > 0");
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Operation 1 with the existing linkage ID. The same builder takes 0 for add and 2 for
        // delete.
        return codec.buildLinkagePacket(charsetName, userName, 1, linkage.getLinkageID(), linkage.getDevID(), linkage.getDevStatus(), linkage.getSceneID());
    }

    @Override
    public void onSuccess() {
        callback11.onSuccess();
    }

    /**
     * Set once in the constructor and read by validate and buildPacket.
     */
    private final String userName;
    private final String charsetName;
    private final DeviceLinkage linkage;
}
