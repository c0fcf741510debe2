/*
 * Triggers a scene on a device and reports the outcome to a ControlSceneCallBack. buildPacket
 * draws a fresh tag from PacketBuilder.nextTag, stores it in tag2 and encodes it into the request.
 * dealRespondData then acts on a message type 21 reply only when the tag at offset 12 equals tag2,
 * so replies carrying other tags are ignored.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.PacketBuilder;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.ControlSceneCallBack;
import com.brirolor.areasdk.util.ByteUtil;

public class ControlSceneTask extends BaseRequest2 implements EventListener {
    private final String deviceSn;
    private final int sceneId;
    /**
     * Tag of the last packet built. It is replaced on every buildPacket call, so only the reply to
     * the most recent send is matched.
     */
    private int tag2;
    private ControlSceneCallBack controlCallBack;

    public ControlSceneTask(Connection conn, String ip, int port, String deviceSn, int sceneId,long timeout,
                            ControlSceneCallBack controlCallBack) {
        super(conn, ip, port,timeout, controlCallBack);
        this.deviceSn = deviceSn;
        this.sceneId = sceneId;
        this.controlCallBack = controlCallBack;

    }

    private synchronized void dealRespondData(byte[] receiveData) {
        int receiveTag = ByteUtil.toInt(receiveData, 12);
        // Status is read from offset 20. It is only used after the tag matches: 0 goes to fail(0),
        // -1 maps to -2, -2 maps to -8, and any other value makes no call.
        int status = ByteUtil.toInt(receiveData, 20);
        Log.d(tag, "dealRespondData: tag=" + receiveTag);
        Log.d(tag, "dealRespondData: status=" + status);
        if (receiveTag == tag2) {
            switch (status) {
                case 0:
                    fail(0);
                    break;
                case -1:
                    fail(-2);
                    break;
                case -2:
                    fail(-8);
                    break;
            }
        }
    }

    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 21:
                Response2 res = (Response2) msg.getPayload();
                dealRespondData(res.getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        if (controlCallBack != null) {
            if (sceneId <= 0) {
                controlCallBack.onFail(-3, "sceneID cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        tag2 = PacketBuilder.nextTag();
        Log.d(tag, "sendUdpData: " + sceneId);
        return codec.buildControlScene(deviceSn, sceneId, tag2, tag2);
    }

    @Override
    public void onSuccess() {
        controlCallBack.onSuccess();
    }
}
