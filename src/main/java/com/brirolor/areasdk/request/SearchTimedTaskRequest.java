/*
 * Reads the timed task list. buildPacket asks for it for userName. A reply of message type 5 goes
 * to dealData, which checks the count at offset 16, reads 64-byte records into tasks and ends with
 * fail(0). Records whose hour is -1 are skipped. Each cyclic byte is turned back into the
 * 7-character form that EditTimedTaskRequest sends.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.TimedTask;
import com.brirolor.areasdk.sdk.callback.SearchTimedTaskCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SearchTimedTaskRequest extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private SearchTimedTaskCallBack callback3;

    public SearchTimedTaskRequest(Connection connection, String ip, int port, String charsetName, String userName, long timeout, SearchTimedTaskCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.callback3 = callBack;
    }

    private void dealData(byte[] data) {
        synchronized (this) {
            int len = ByteUtil.readInt(data, 16);
            // -1 gives -2 and any other negative gives -4, with no tasks added. A count of 0 leads
            // straight to fail(0).
            if (len == -1) {
                fail(-2);
                return;
            } else if (len < 0) {
                fail(-4);
                return;
            }
            // Records start at offset 20 and are 64 bytes each. Record i is read only if 84 + 64*i
            // fits in the data. For example, 148 bytes hold 2 records: i=1 needs 148 ≤ 148.
            for (int i = 0; i < len && 84 + i * 64 <= data.length; i++) {
                TimedTask timedTask = new TimedTask();
                int taskId = ByteUtil.readInt(data, 20 + i * 64);
                String taskName = null;
                try {
                    // The 36-byte name at offset 24 of the record is decoded with charsetName and
                    // trimmed. If the charset is unsupported, the name stays null.
                    taskName = new String(data, 24 + i * 64, 36, CharsetUtil.getCharset(charsetName)).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                int status = ByteUtil.readInt(data, 60 + i * 64);
                int h = ByteUtil.readInt(data, 64 + i * 64);
                // An hour of -1 drops the record. Its ID, name and status have been read but are
                // not added.
                if (h == -1) {
                    continue;
                }
                int m = ByteUtil.readInt(data, 68 + i * 64);
                int s = ByteUtil.readInt(data, 72 + i * 64);
                // Only the byte at offset 76 holds the cycle. Dropping its last bit character
                // undoes the "0" that EditTimedTaskRequest appends. For example, "11111000"
                // becomes "1111100".
                String cyclic1 = ByteUtil.byteToBitString(data[76 + i * 64]);
                String cyclic = cyclic1.substring(0, cyclic1.length() - 1);
                int sceneID = ByteUtil.readInt(data, 80 + i * 64);

                timedTask.setTaskId(taskId);
                timedTask.setTaskName(taskName);
                timedTask.setStatus(status);
                timedTask.setH(h);
                timedTask.setM(m);
                timedTask.setS(s);
                timedTask.setCyclic(cyclic);
                timedTask.setSceneID(sceneID);

                tasks.add(timedTask);
            }

            fail(0);
        }
    }

    /**
     * Not cleared in dealData, so further type-5 replies add to the tasks already held.
     */
    private List<TimedTask> tasks = new ArrayList<>();

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 5:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSearchTimedTaskPacket(userName, charsetName);
    }

    @Override
    public void onSuccess() {
        callback3.onSuccess(tasks);
    }
}
