/*
 * Renames a scene on a device and reports the result to an EditSceneCallBack. validate checks the
 * Scene, and buildPacket sends a scene operation with 1 as its operation argument plus the scene's
 * id and name. dealRespondData maps the status of a message type 11 reply to a code passed to
 * fail. DeleteSceneTask shares message type 11, and the two handle separate status values: 2 and 3
 * here, 4 and 5 there.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.EditSceneCallBack;
import com.brirolor.areasdk.util.ByteUtil;

public class EditSceneTask extends BaseKeyRequest implements EventListener {
    private final String deviceSn;
    private final String deviceKey;
    private final Scene scene;
    private EditSceneCallBack editCallBack;

    public EditSceneTask(Connection conn, String ip, int port, String deviceSn, String deviceKey, Scene scene,long timeout,
                         EditSceneCallBack editCallBack) {
        super(conn, ip, port, timeout,editCallBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.scene = scene;
        this.editCallBack = editCallBack;
    }

    private synchronized void dealRespondData(byte[] receiveData) {
        // Status 2 goes to fail(0), 3 to -4 and -1 to -2. Other values make no call.
        int status = ByteUtil.toInt(receiveData, 16);
        switch (status) {
            case 2:
                fail(0);
                break;//编辑成功
            case 3:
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
        if (editCallBack != null) {
            if(scene==null){
                editCallBack.onFail(-3, "room cannot be null");
                return false;
            }
            // The id is checked before the name, so a scene with both a bad id and a bad name
            // fails with -3, not -16.
            String name=scene.getName();
            if(scene.getSceneID()<=0){
                editCallBack.onFail(-3, "sceneID cannot <= 0");
                return false;
            }
            if (!checkKeyName(deviceSn,name)) {
                editCallBack.onFail(-16, "sceneName's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSceneOperate(deviceSn,deviceKey, 1, scene.getSceneID(), scene.getName());
    }

    @Override
    public void onSuccess() {
        editCallBack.onSuccess();
    }
}
