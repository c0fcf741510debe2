/*
 * Removes one stored password from a door lock and reports the lock's answer. deviceId and
 * passwordId must both be positive before super.validate is consulted. The request goes out
 * through the five-argument AddDeviceRequest.encodeDelete with a trailing 0. Replies arrive as
 * events of type 41 and are matched to this task by the device ID they carry.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.callback.DeleteDoorLockPasswordCallBack;

/**
 * 删除门锁密码
 */
public class DeleteDoorLockPasswordTask extends BaseKeyRequest {
    private final String userName;

    private final String key ;

    private final int deviceId ;

    private final int passwordId;

    private DeleteDoorLockPasswordCallBack callback;

    public DeleteDoorLockPasswordTask(Connection connection, String host, int port, String key, String userName,int deviceId,int passwordId,
                                      long timeout, DeleteDoorLockPasswordCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName ;
        this.key = key ;
        this.deviceId = deviceId ;
        this.passwordId = passwordId ;
        this.callback = callback ;
    }


    /**
     * A reply whose device ID at offset 20 differs is dropped without ending the task. The result
     * at offset 24 maps as follows: -1 becomes -2, 0 stays 0, and anything else becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {
        //20--23---u4DevID/*设备ID*/
        //24--27---u4Pwd/*删除密码结果*/

        int ackDevId = ByteUtil.bytesToInt(data, 20);
        if(ackDevId!=deviceId)
            return;

        int nPwdID = ByteUtil.bytesToInt(data, 24);
        if(nPwdID==-1) {
            fail(-2);
        }else if(nPwdID==0){
            fail(0);
        }else{
            fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 41) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // With a null callback both checks are skipped, and super.validate decides alone.
        if(callback!=null){
            String message ;
            if(deviceId<=0){
                message = "devID cannot <= 0";
                callback.onFail(-3,message);
                return false;
            }

            // 0 is rejected along with negative values, so only IDs of 1 or more are sent.
            if(passwordId<=0){
                message = "pswID cannot <= 0";
                callback.onFail(-3,message);
                return false;
            }
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        // key comes before userName here, unlike the argument order ClearKeyTask uses for its
        // four-argument overload.
        return AddDeviceRequest.encodeDelete(key,userName,deviceId,passwordId,0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
