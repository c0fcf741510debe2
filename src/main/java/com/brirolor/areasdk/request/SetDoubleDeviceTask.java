/*
 * Links a main device with another device ID and maps the reply's state to result codes. validate
 * requires mainDeviceId to be positive and allows a fromDeviceId of 0. buildPacket passes
 * userName, key and both IDs to AddDeviceRequest.encode. Events of type 44 go to parseResponse.
 * The reply has no device ID that is compared, so any type-44 reply ends the task.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DoubleSetCallBack;

public class SetDoubleDeviceTask extends BaseRequest2 implements EventListener {

    private final String userName;

    private final String key ;

    private final int mainDeviceId ;

    private final int fromDeviceId ;

    private DoubleSetCallBack callback;

    public SetDoubleDeviceTask(Connection connection, String host, int port, String userName, String key,int mainDeviceId,int fromDeviceId,long timeout, DoubleSetCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName ;
        this.key = key ;
        this.mainDeviceId = mainDeviceId ;
        this.fromDeviceId = fromDeviceId ;
        this.callback = callback ;
    }


    /**
     * Maps the state at offset 16: -1 becomes -2, 0 stays 0, 2 becomes -13 and 3 becomes -14.
     * Every other value, 1 included, becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {
         //16-19--u4State
         int state = ByteUtil.bytesToInt(data, 16);
         switch (state) {
             case -1:
                 fail(-2);
                 break;
             case 0:
                 fail(0);
                 break;
             case 2:
                 fail(-13);
                 break;
             case 3:
                 fail(-14);
                 break;
             default:
                 fail(-4);
                 break;
         }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 44) {
            parseResponse(((Response2) message.getPayload()).getData());
        }
    }

    @Override
    protected boolean validate() {
        if(callback!=null){
            String message ;
            // Traced cases: main 4 with from 0 passes, main 0 fails, and main 4 with from -1
            // fails, each failure with -3. Valid input returns true directly, without
            // super.validate. A null callback accepts any IDs.
            if(mainDeviceId<=0){
                 message = "mainDeviceID cannot <= 0 ";;
            }else if(fromDeviceId<0){
                message = "fromDeviceID cannot < 0 ";;
            }else{
                return true ;
            }
            callback.onFail(-3, message);
            return false ;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(userName,key,mainDeviceId,fromDeviceId);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
