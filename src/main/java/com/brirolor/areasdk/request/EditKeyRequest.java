/*
 * Sends an infrared-key packet with operation code 5 that carries every field of the given key,
 * and reports the device's answer through EditKeyCallBack. send() in the base class first calls
 * validate(), which rejects a key ID of zero or less and a name that is empty or too long in
 * bytes, and then calls buildPacket(). Replies arrive in onEvent as type-28 messages, and
 * handleResponse turns their status word into a result code. A status of 5 ends the request with
 * 0, which the base class reports as onSuccess.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.callback.EditKeyCallBack;

public class EditKeyRequest extends BaseKeyRequest implements EventListener {

    private EditKeyCallBack editCallback;

    private final InfraredKey key;
    private final String deviceSn;
    private final String deviceKey;

    public EditKeyRequest(Connection sdk, String ip, int port, String deviceSn, String deviceKey,
            InfraredKey key, long timeout, EditKeyCallBack callBack) {
        super(sdk, ip, port, timeout, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.key = key;
        this.editCallback = callBack;
    }

    private synchronized void handleResponse(byte[] resp) {
        if (resp == null || resp.length < 20) {
            return;
        }
        // The status is the int at bytes 16..19, so replies shorter than 20 bytes are dropped
        // without ending the request, and the timeout still applies to them.
        int result = ByteUtil.bytesToInt(resp, 16);
        // A status of -1 becomes -2, which is reported as "password err". Any status other than 5
        // is logged and reported as -4.
        if (result == -1) {
            fail(-2);
            return;
        }
        switch (result) {
            case 5:
                fail(0);
                break;
            default:
                Log.e(tag, "dealData: state = " + result);
                fail(-4);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 28) {
            final Response2 resp = (Response2) message.getPayload();
            handleResponse(resp.getData());
        }
    }

    @Override
    protected boolean validate() {
        // Without a callback the request passes validation with no checks.
        if (editCallback != null) {
            int keyID = key.getKeyID();
            if (keyID <= 0) {
                editCallback.onFail(-3, "keyID cannot <= 0");
                return false;
            }
            // The request's deviceSn goes in as the charset argument, and the key's own name is
            // what gets measured. maxNameLength is read after this call because the check may
            // replace it.
            if (!checkKeyName(deviceSn, key.getKeyName())) {
                editCallback
                        .onFail(-16, "keyName's bytes length must > 0 and <= "
                                + maxNameLength);
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildInfraredKeyPacket(deviceSn, deviceKey, 5,
                key.getKeyID(),
                key.getKeyName(),
                key.getKeyType(),
                key.getX(),
                key.getY(),
                key.getRemoteID());
    }

    @Override
    public void onSuccess() {
        editCallback.onSuccess();
    }
}
