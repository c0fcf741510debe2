/*
 * Asks the device to learn an infrared key for one key ID and reports the outcome through
 * LearnKeyCallBack. The packet uses operation code 2 with only the key ID filled in, and the
 * request waits up to a fixed 60000 ms. Type-28 replies are mapped to result codes: status 2
 * succeeds, 4 ends as -1 ("TimeOut"), -1 ends as -2, and anything else ends as -4.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.sdk.callback.LearnKeyCallBack;

public class LearnKeyRequest extends BaseRequest2 implements EventListener {

    private LearnKeyCallBack learnCallback;

    private final int keyId;

    private final String deviceSn;

    private final String deviceKey;

    public LearnKeyRequest(Connection sdk, String ip, int port, String deviceSn, String deviceKey,
            int keyId,
            LearnKeyCallBack callBack) {
        super(sdk, ip, port, 60000, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.keyId = keyId;
        this.learnCallback = callBack;
    }

    private synchronized void handleResponse(byte[] resp) {
        if (resp == null || resp.length < 20) {
            return;
        }
        // As in the edit request, the status int sits at bytes 16..19. Shorter replies are ignored
        // and leave the request waiting for another reply or the timeout.
        int result = ByteUtil.bytesToInt(resp, 16);
        if (result == -1) {
            fail(-2);
            return;
        }
        switch (result) {
            case 2:
                fail(0);
                break;
            case 4:
                fail(-1);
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
        if (learnCallback != null) {
            if (keyId <= 0) {
                learnCallback.onFail(-3, "keyID cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Name, type, x, y and remote ID are sent as an empty string and zeros. Only deviceSn,
        // deviceKey and keyId vary from one request to the next.
        return codec.buildInfraredKeyPacket(deviceSn, deviceKey, 2, keyId, "", 0, 0, 0, 0);
    }

    @Override
    public void onSuccess() {
        learnCallback.onSuccess();
    }
}
