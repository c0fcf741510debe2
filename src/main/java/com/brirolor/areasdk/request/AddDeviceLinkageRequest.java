/*
 * Adds a device linkage. validate checks the DeviceLinkage before anything is sent. buildPacket
 * encodes it as a linkage packet with operation 0 and linkage ID 0. onEvent passes replies of
 * message type 23 to dealData, which turns the reply state into a result code for fail. The
 * callback goes to the base class and is also kept in callback9, so onSuccess can call the typed
 * onSuccess with no arguments.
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
import com.brirolor.areasdk.sdk.callback.AddDeviceLinkageCallBack;

/**
 * 新增联动
 */
public class AddDeviceLinkageRequest extends BaseKeyRequest implements EventListener {
    private final String userName;
    private final String charsetName;
    private final DeviceLinkage linkage;
    /**
     * Typed copy of the callback given to the constructor. validate reports through it and
     * onSuccess calls it.
     */
    private AddDeviceLinkageCallBack callback9;

    public AddDeviceLinkageRequest(Connection connection, String ip, int port, String userName, String charsetName, DeviceLinkage linkage, long timeout, AddDeviceLinkageCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.userName = userName;
        this.charsetName = charsetName;
        this.linkage = linkage;
        this.callback9 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        // Reads the four-byte state at offset 16. For example, state 0 gives code 0, state -1
        // gives -2 and state 5 gives -5. Any other value, such as 3, is logged and gives -4.
        int state = ByteUtil.readInt(data, 16);
        switch (state) {

            case 0:
                fail(0);
                break;
            case -1:
                fail(-2);
                break;
            case 5:
                fail(-5);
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
        // The checks run only when a callback is present, because each failure is reported through
        // it. They run in order (null linkage, then devID, then sceneID), and the first failure
        // reports code -3 and returns false.
        AddDeviceLinkageCallBack callBack = callback9;
        if (null != callBack) {
            if (null == linkage) {
                callback9.onFail(-3, "deviceLinkage cannot be null");
                return false;
            }
            if (linkage.getDevID() <= 0) {
                callback9.onFail(-3, "deviceLinkage's devID must > 0");
                return false;
            }
            if (linkage.getSceneID() <= 0) {
                callback9.onFail(-3, "deviceLinkage's sceneID must > 0");
                return false;
            }
            return true;
        }

        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Passes operation 0 and linkage ID 0. EditDeviceLinkageRequest passes 1 with the
        // linkage's own ID, and DeleteDeviceLinkageRequest passes 2. devStatus is sent as given,
        // because validate does not check it.
        return codec.buildLinkagePacket(charsetName, userName, 0, 0, linkage.getDevID(), linkage.getDevStatus(), linkage.getSceneID());
    }

    @Override
    public void onSuccess() {
        callback9.onSuccess();
    }
}
