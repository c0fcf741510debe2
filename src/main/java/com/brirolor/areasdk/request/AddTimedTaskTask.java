/*
 * Sends a request to add a timed task to a device and turns the device's reply into a result for
 * an AddTimedTaskCallBack. validate checks the task before anything is built, and buildPacket
 * encodes its fields. onEvent passes replies of message type 12 to dealRespondData, which maps the
 * status word to a code given to fail. The task name is checked by the inherited checkKeyName
 * against a limit this class sets through getCustomNameLength.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.TimedTask;
import com.brirolor.areasdk.sdk.callback.AddTimedTaskCallBack;
import com.brirolor.areasdk.util.ByteUtil;

public class AddTimedTaskTask extends BaseKeyRequest implements EventListener {
    private final String deviceSn;
    private final String deviceKey;
    private final TimedTask timedTask;
    private AddTimedTaskCallBack addCallBack;

    public AddTimedTaskTask(Connection conn, String ip, int port, String deviceSn, String deviceKey, TimedTask timedTask,long timeout,
                            AddTimedTaskCallBack addCallBack) {
        super(conn, ip, port,timeout, addCallBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.timedTask = timedTask;
        this.addCallBack = addCallBack;

    }

    /**
     * Reads a 4-byte int at offset 16 of the reply. Status 0, which the inline comment marks as
     * success, goes to fail with code 0, 1 maps to -4 and -1 maps to -2. Any other status makes no
     * call at all.
     */
    private synchronized void dealRespondData(byte[] receiveData) {
        int status = ByteUtil.toInt(receiveData, 16);
        switch (status) {
            case 0:
                fail(0);
                break;//添加成功
            case 1:
                fail(-4);//数据错误
                break;
            case -1:
                fail(-2);
                break;//数据解析错误
        }
    }

    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 12:
                Response2 res = (Response2) msg.getPayload();
                dealRespondData(res.getData());
                break;

        }
    }

    @Override
    protected boolean validate() {
        // The checks run only when a callback exists, because every failure is reported through
        // it. With no callback this returns true without looking at timedTask.
        if (addCallBack != null) {
            if (timedTask == null) {
                addCallBack.onFail(-3, "timedTask cannot be null");
                return false;
            }
            String taskName = timedTask.getTaskName();
            String cyclic = timedTask.getCyclic();
            int sceneID = timedTask.getSceneID();
            // A bad name fails with -16, and the message quotes maxNameLength, a field of the base
            // class.
            if (!checkKeyName(deviceSn,taskName)) {
                addCallBack.onFail(-16, "taskName's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }
            // cyclic must be exactly 7 characters because buildPacket appends one more character
            // to form the 8-character string given to ByteUtil.bitsToByte.
            if (cyclic == null || cyclic.length() != 7) {
                addCallBack.onFail(-3, "cyclic.length must be 7");
                return false;
            }
            if (sceneID <= 0) {
                addCallBack.onFail(-3, "sceneID cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        // Only the first of the four bytes is set, from cyclic plus a trailing "0" (e.g. "1111100"
        // becomes "11111000"); the other three stay zero.
        byte[] replace = new byte[4];
        replace[0] = ByteUtil.bitsToByte(timedTask.getCyclic() + "0");
        return codec.buildTimedTaskOperate(deviceKey, 0, timedTask.getTaskName(),0, timedTask.getStatus(), timedTask.getH(), timedTask.getM(), timedTask.getS(), replace, timedTask.getSceneID(),deviceSn);
    }

    @Override
    protected int getCustomNameLength() {
        return 36;
    }

    @Override
    public void onSuccess() {
        addCallBack.onSuccess();
    }
}
