/*
 * Deletes a scene on a device and reports the result to a DeleteSceneCallBack. buildPacket sends a
 * scene-operation packet with 2 in the slot where EditSceneTask passes 1, plus a fixed name of
 * "1". onEvent hands replies of message type 11 to dealRespondData, which maps the status at
 * offset 16 to a code passed to fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DeleteSceneCallBack;
import com.brirolor.areasdk.util.ByteUtil;

public class DeleteSceneTask extends BaseRequest2 implements EventListener {
    private final String deviceSn;
    private final String deviceKey;
    private final int sceneId;
    private DeleteSceneCallBack deleteCallBack;

    public DeleteSceneTask(Connection conn, String ip, int port, String deviceSn, String deviceKey, int sceneId,long timeout,
                           DeleteSceneCallBack deleteCallBack) {
        super(conn, ip, port,timeout, deleteCallBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.sceneId = sceneId;
        this.deleteCallBack = deleteCallBack;

    }

    private synchronized void dealRespondData(byte[] receiveData) {
        // Only statuses 4, 5 and -1 are handled: 4 goes to fail(0), 5 to -4 and -1 to -2. Anything
        // else makes no call, so a type 11 reply meant for EditSceneTask (status 2 or 3) is left
        // alone here.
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
            case 11:
                Response2 res = (Response2) msg.getPayload();
                dealRespondData(res.getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        // With no callback the sceneId check is skipped and validation passes, since failures are
        // reported only through the callback.
        if (deleteCallBack != null) {
            if (sceneId <= 0) {
                deleteCallBack.onFail(-3, "sceneID  cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSceneOperate(deviceSn, deviceKey, 2, sceneId, "1");
    }

    @Override
    public void onSuccess() {
        deleteCallBack.onSuccess();
    }
}
