/*
 * Asks a machine for its infrared remotes and turns the reply into a list of Remote objects.
 * buildPacket sends the learned-only flag, and onEvent passes only type-17 messages to dealData.
 * dealData parses the fixed-size records and reports a result code through fail, and onSuccess
 * hands the parsed list to the callback.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.SearchInfraredCallBack;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取红外遥控器：全部，或只有已学习按键的遥控器.
 */
public class SearchInfraredTask extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private final boolean learnedOnly;
    private SearchInfraredCallBack callback14;
    /**
     * Filled by dealData and read by onSuccess. It is cleared before each parse, so a repeated
     * reply replaces the list rather than appending to it.
     */
    private List<Remote> remotes = new ArrayList<>();

    public SearchInfraredTask(Connection connection, String ip, int port, String charsetName, String userName, boolean learnedOnly, long timeout, SearchInfraredCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.learnedOnly = learnedOnly;
        this.callback14 = callBack;
    }

    /**
     * Count at offset 16 (-1 wrong password), then 36-byte records from 20: remote ID, device ID,
     * unit code, type, name[16], u16 room ID, u16 status.
     */
    private void dealData(byte[] data) {
        synchronized (this) {
            int count = ByteUtil.readInt(data, 16);
            // -1 and other negative counts give different codes. A count of 0 leaves an empty list
            // and still reports code 0.
            if (count == -1) {
                fail(-2);
                return;
            } else if (count < 0) {
                fail(-4);
                return;
            }
            remotes.clear();
            // Stops early if the reply is shorter than count says. Record i ends at 20 + 36i + 36
            // = 56 + 36i, so with 100 bytes i = 0 (ends at 56) and i = 1 (ends at 92) are read,
            // and i = 2 (ends at 128) is not.
            for (int i = 0; i < count && 56 + 36 * i <= data.length; i++) {
                int start = 20 + 36 * i;
                Remote remote = new Remote();
                remote.setRemoteID(ByteUtil.readInt(data, start));
                remote.setDevID(ByteUtil.readInt(data, start + 4));
                remote.setUnitCode(ByteUtil.readInt(data, start + 8));
                remote.setDevType(ByteUtil.readInt(data, start + 12));
                // If the charset is not supported, the stack trace is printed and the remote is
                // still added with no name set. trim drops the padding spaces and NUL bytes of the
                // 16-byte name field.
                try {
                    remote.setName(new String(data, start + 16, 16, CharsetUtil.getCharsetName(charsetName)).trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                remote.setRoomID(ByteUtil.readShort(data, start + 32));
                remote.setStatus(ByteUtil.readShort(data, start + 34));
                remotes.add(remote);
            }
            fail(0);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 17:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        // learnedOnly goes into the packet as 1 for true and 0 for false.
        return codec.buildSearchInfrared(charsetName, userName, learnedOnly ? 1 : 0);
    }

    @Override
    public void onSuccess() {
        callback14.onSuccess(remotes);
    }
}
