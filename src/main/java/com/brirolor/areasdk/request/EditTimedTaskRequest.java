/*
 * Edits a timed task. validate checks the task name, the 7-character cyclic string and sceneID.
 * buildPacket packs the cyclic string into one byte and sends the task with operation 1. Replies
 * of message type 12 go to dealData. getCustomNameLength supplies 36 as this request's name
 * length.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.TimedTask;
import com.brirolor.areasdk.sdk.callback.EditTimedTaskCallBack;

public class EditTimedTaskRequest extends BaseKeyRequest implements EventListener {
    private final String charsetName;
    private final String userName;
    private final TimedTask timedTask;
    private EditTimedTaskCallBack callback2;

    public EditTimedTaskRequest(Connection connection, String ip, int port, String charsetName, String userName, TimedTask timedTask, long timeout, EditTimedTaskCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.timedTask = timedTask;
        this.callback2 = callBack;
    }

    private synchronized void dealData(byte[] data) {
        // Results 0 and 2 give code 0, 1 and 3 give -4, and -1 gives -2. Any other value leaves
        // fail uncalled.
        int result = ByteUtil.readInt(data, 16);
        switch (result) {
            case -1:
                fail(-2);
                break;
            case 0:
            case 2:
                fail(0);
                break;
            case 1:
            case 3:
                fail(-4);
                break;
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 12:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        EditTimedTaskCallBack callBack = callback2;
        if (null != callBack) {
            if (null == timedTask) {
                callback2.onFail(-3, "timedTask cannot be null");
                return false;
            }
            String name = timedTask.getTaskName();
            String cyclic = timedTask.getCyclic();
            int sceneId = timedTask.getSceneID();

            if (!check(charsetName, name)) {
                callback2.onFail(-16, "taskName's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }

            // Only the length is checked here. buildPacket treats the seven characters as bits.
            if (null == cyclic || cyclic.length() != 7) {
                callback2.onFail(-3, "cyclic.length must be 7");
                return false;
            }

            if (sceneId <= 0) {
                callback2.onFail(-3, "sceneID cannot <= 0");
                return false;
            }
        }

        return true;
    }

    @Override
    public byte[] buildPacket() {
        byte[] cyclicByte = new byte[4];
        // Appending "0" gives eight characters for bitStringToByte. For example, "1111100" becomes
        // "11111000". Only byte 0 of the 4-byte field is filled, and bytes 1 to 3 stay 0.
        String cyclicStr = timedTask.getCyclic() + "0";
        cyclicByte[0] = ByteUtil.bitStringToByte(cyclicStr);
        // Operation 1. taskId, status and the hour, minute and second are sent as the TimedTask
        // holds them, unchecked by validate.
        return codec.buildEditTimedTaskPacket(userName, timedTask.getTaskId(), timedTask.getTaskName(), 1, timedTask.getStatus(), timedTask.getH(), timedTask.getM(), timedTask.getS(), cyclicByte, timedTask.getSceneID(), charsetName);
    }

    @Override
    protected int getCustomNameLength() {
        // Returns 36. SearchTimedTaskRequest reads task names from a 36-byte field.
        return 36;
    }

    @Override
    public void onSuccess() {
        callback2.onSuccess();
    }
}
