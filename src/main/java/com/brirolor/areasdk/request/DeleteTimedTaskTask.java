/*
 * Deletes a timed task by id and reports the result to a DeleteTimedTaskCallBack. It reuses the
 * timed-task packet that AddTimedTaskTask builds, passing the id and 2 where that task passes 0
 * and 0, with zero time, status and scene and four zero schedule bytes. onEvent hands replies of
 * message type 12 to dealRespondData, which reads the status at offset 16.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DeleteTimedTaskCallBack;
import com.brirolor.areasdk.util.ByteUtil;

public class DeleteTimedTaskTask extends BaseRequest2 implements EventListener {
    private final String deviceSn;
    private final String deviceKey;
    private final int timedTaskId;
    private DeleteTimedTaskCallBack deleteCallBack;

    public DeleteTimedTaskTask(Connection conn, String ip, int port, String deviceSn, String deviceKey, int timedTaskId,long timeout,
                               DeleteTimedTaskCallBack deleteCallBack) {
        super(conn, ip, port,timeout, deleteCallBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.timedTaskId = timedTaskId;
        this.deleteCallBack = deleteCallBack;
    }

    private synchronized void dealRespondData(byte[] receiveData) {
        // Statuses 4, 5 and -1 map to codes 0, -4 and -2. Message type 12 is also the type
        // AddTimedTaskTask listens for, where statuses 0 and 1 are used instead, so each task acts
        // only on its own status values.
        int status = ByteUtil.toInt(receiveData, 16);
        switch (status) {
            case 4:
                fail(0);
                break;//删除成功
            case 5:
                fail(-4);
                break;//数据错误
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
        if (deleteCallBack != null) {
            // An id of 0 or below fails with -3 before any packet is built, but only when a
            // callback exists to receive it.
            if (timedTaskId <= 0) {
                deleteCallBack.onFail(-3, "timedTaskID  cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildTimedTaskOperate(deviceKey, timedTaskId, "1", 2,0,0,0,0,new byte[4],0,deviceSn);
    }

    @Override
    public void onSuccess() {
        deleteCallBack.onSuccess();
    }
}
