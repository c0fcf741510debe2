/*
 * Updates the stored ID, device type and name of an infrared remote. validate checks the Remote
 * object field by field, buildPacket passes the constant 1 with the remote's ID, type and name to
 * AddDeviceRequest.encode, and events of type 25 are mapped by parseResponse. No device ID is
 * compared in the reply, so any type-25 reply ends the task.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.callback.EditInfraredCallBack;

public class EditInfraredTask extends BaseKeyRequest implements EventListener {
    private final String key;
    private final String userName;
    private final Remote remote;

    private EditInfraredCallBack callback;

    public EditInfraredTask(Connection connection, String host, int port, String key, String userName, Remote remote, long timeout, EditInfraredCallBack callback) {
        super(connection, host, port,timeout, callback);
        this.key = key;
        this.userName = userName;
        this.remote = remote;
        this.callback = callback;
    }

    /**
     * Here the expected state is 2, not 0. A state of -1 becomes -2 and 2 becomes 0. Anything
     * else, 0 included, is logged and becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {
        //16-19 u4State
        int state = ByteUtil.bytesToInt(data, 16);
        if(state==-1){
            fail(-2);
        }else if(state==2){
            fail(0);
        }else{
            Log.e(tag,"dealData: state = " + state);
            fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 25) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // The null check must come first because every later branch dereferences remote. The
        // checks stop at the first failure: remoteID must be at least 1, then the name must pass
        // checkKeyName, then devType must be between 0 and 5 inclusive (5 passes, 6 fails).
        if(this.callback!=null){
            if(this.remote==null){
                callback.onFail(-3,"infrared cannot be null");
                return false ;
            }else if(remote.getRemoteID()<=0){
                callback.onFail(-3, "remoteID cannot <= 0");
                return false ;
            }else if(!checkKeyName(key,remote.getName())){
                callback.onFail(-16, "remoteName's bytes length must > 0 and <= " + maxNameLength);
                return false ;
            }else if(remote.getDevType()<0 || remote.getDevType()>5){
                callback.onFail(-3, "devType cannot < 0 or > 5");
                return false ;
            }
        }
        // Valid input returns true directly, without super.validate.
        return true ;
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(key,userName,1,remote.getRemoteID(),remote.getDevType(),remote.getName());
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
