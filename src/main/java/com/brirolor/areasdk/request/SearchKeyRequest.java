/*
 * Requests the key records for one ID from the device and collects them from one or more type-26
 * reply packets. Each reply carries the total packet count, its own 1-based sequence number, a
 * record count and a run of 40-byte records. handleResponse parses the records into keys and marks
 * the packet's sequence in receivedPackets. When every sequence has been marked, fail(0) ends the
 * request, and onSuccess hands the collected list to the callback.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchKeyRequest extends BaseRequest2 {

    private List<InfraredKey> keys = new ArrayList<>();

    private SearchInfraredKeyCallBack searchCallback;

    private boolean[] receivedPackets;

    private final int keyId;

    private final String deviceSn;

    private final String deviceKey;

    public SearchKeyRequest(Connection sdk, String ip, int port, String deviceSn, String deviceKey,
            int keyId,
            long timeout,
            SearchInfraredKeyCallBack callBack) {
        super(sdk, ip, port, timeout, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.keyId = keyId;
        this.searchCallback = callBack;
    }

    private void handleResponse(byte[] resp) {
        synchronized (this) {
            // The header holds the total packet count at bytes 16..17, this packet's sequence at
            // 18..19 and the status at 20..23, so anything shorter than 24 bytes is ignored.
            if (resp == null || resp.length < 24) {
                return;
            }
            int result = ByteUtil.bytesToInt(resp, 20);
            if (result == -1) {
                fail(-2);
                return;
            }
            // A status of zero or more is used as the number of records in this packet.
            if (result < 0) {
                fail(-4);
                return;
            }
            short totalReceivedKeyPackets = ByteUtil.bytesToShort(resp[16], resp[17]);
            short keyPacketSequence = ByteUtil.bytesToShort(resp[18], resp[19]);
            // Sequences must lie in 1..total. For example, with a total of 3, a sequence of 4 or 0
            // is dropped.
            if (totalReceivedKeyPackets < keyPacketSequence || keyPacketSequence < 1) {
                return;
            }
            // The array is sized from the first accepted packet. A later packet that names a
            // larger total cannot grow it, and its higher sequences are dropped by the next check.
            if (receivedPackets == null) {
                receivedPackets = new boolean[totalReceivedKeyPackets];
            }
            if (keyPacketSequence > receivedPackets.length) {
                return;
            }
            receivedPackets[keyPacketSequence - 1] = true;

            // each key record takes 40 bytes
            for (int i = 0; i < result && i * 40 + 60 <= resp.length; i++) {
                InfraredKey key = new InfraredKey();
                key.setKeyID(ByteUtil.bytesToInt(resp, i * 40 + 24));
                try {
                    // The name is a 16-byte field, decoded with the charset that deviceSn resolves
                    // to. If that charset is unsupported, the key is still added without a name.
                    key.setKeyName(new String(resp, i * 40 + 28, 16, CharsetUtil.getCharsetName(deviceSn))
                            .trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                key.setKeyType(ByteUtil.bytesToInt(resp, i * 40 + 44));
                key.setRemoteID(ByteUtil.bytesToInt(resp, i * 40 + 56));
                keys.add(key);
            }
            Log.d(tag, "dealData: " + keys);
            Log.d(tag, "dealData: " + Arrays.toString(receivedPackets));
            // The request ends with success once every packet has been received, in any order.
            for (boolean packageState : receivedPackets) {
                if (!packageState) {
                    return;
                }
            }
            fail(0);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 26) {
            final Response2 resp = (Response2) message.getPayload();
            handleResponse(resp.getData());
        }
    }

    @Override
    protected boolean validate() {
        if (searchCallback != null) {
            if (keyId <= 0) {
                searchCallback.onFail(-3, "REMOTE_ID cannot <= 0");
                return false;
            }
        }
        // After the key ID check, the base validation runs, and it returns true.
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildInfraredKeySearchPacket(deviceSn, deviceKey, keyId, 0);
    }

    @Override
    public void onSuccess() {
        // keys holds every record parsed from every accepted packet, in the order they arrived.
        searchCallback.onSuccess(keys);
    }
}
