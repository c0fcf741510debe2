/*
 * Sends a delete request for a key ID on a device and maps the reply's state word to a result
 * code. validate decides which ID combinations may be sent, buildPacket passes userName, key,
 * deviceId and keyId to AddDeviceRequest.encodeDelete, and events of type 29 go to parseResponse.
 * The reply carries no device ID that is compared, so any type-29 reply is taken as this task's
 * answer.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.ClearKeyCallBack;

public class ClearKeyTask extends BaseRequest2 implements EventListener {
    private final String userName;

    private final String key;

    private final int deviceId ;

    private final int keyId ;

    private ClearKeyCallBack callback;

    /**
     * Takes userName before key, the reverse order from the door-lock tasks in this package.
     */
    public ClearKeyTask(Connection connection, String host, int port, String userName, String key,int deviceId,int keyId,long timeout, ClearKeyCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName;
        this.key = key;
        this.deviceId = deviceId ;
        this.keyId = keyId ;
        this.callback = callback;
    }



    /**
     * Maps the state at offset 16: -1 becomes -2, 0 stays 0 and -2 becomes -10. Any other state is
     * logged under tag and becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {
        //16-19 u4State

        int state = ByteUtil.bytesToInt(data, 16);

        switch (state) {
            case -1:
                fail(-2);
                break;
            case 0:
                fail(0);
                break;
            case -2:
                fail(-10);
                break;
            default:
                Log.e(tag, "dealData: state = " + state);
                fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 29) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        if(callback!=null){
            String message ;
            // Traced cases: keyId 0 with deviceId 0 fails with -3, and keyId 0 with deviceId 5
            // passes. keyId -1 fails. keyId 3 passes whatever deviceId is. Passing cases return
            // true directly and never reach super.validate.
            if(keyId==0 && deviceId<=0){
                 message =  "remoteID cannot <= 0";
            }else if( keyId<0){
                callback.onFail(-3, "keyID cannot < 0");
                return false ;
            }else{
                return true ;
            }
            callback.onFail(-3, message);
            return false ;
        }
        return true ;
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encodeDelete(userName,key,deviceId,keyId);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
