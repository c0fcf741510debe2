/*
 * Asks a machine for the IDs of its learned infrared keys. Type-18 replies are parsed by dealData
 * into a list of integers, which onSuccess passes to the callback; every outcome is reported as a
 * code through fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.SearchLearnedKeyCallBack;
import com.brirolor.areasdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取已学习的红外按键 ID.
 */
public class SearchLearnedKeyTask extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private SearchLearnedKeyCallBack callback15;
    private List<Integer> keyIDs = new ArrayList<>();

    public SearchLearnedKeyTask(Connection connection, String ip, int port, String charsetName, String userName, long timeout, SearchLearnedKeyCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.callback15 = callBack;
    }

    /**
     * Count at offset 16 (-1 wrong password), then one int key ID each from 20.
     */
    private void dealData(byte[] data) {
        synchronized (this) {
            int count = ByteUtil.readInt(data, 16);
            // -1 maps to -2 and other negative counts to -4. A count of 0 gives an empty list with
            // code 0.
            if (count == -1) {
                fail(-2);
                return;
            } else if (count < 0) {
                fail(-4);
                return;
            }
            // Cleared first so that a repeated reply does not duplicate IDs.
            keyIDs.clear();
            // Each ID needs bytes 20 + 4i up to 24 + 4i, so a 32-byte reply yields at most three
            // IDs (ending at 24, 28 and 32), whatever the count says.
            for (int i = 0; i < count && 24 + 4 * i <= data.length; i++) {
                keyIDs.add(ByteUtil.readInt(data, 20 + 4 * i));
            }
            fail(0);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 18:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSearchLearnedKey(charsetName, userName);
    }

    @Override
    public void onSuccess() {
        callback15.onSuccess(keyIDs);
    }
}
