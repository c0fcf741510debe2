/*
 * Sends four on/off linkage options for one door lock and reports the lock's reply. Only deviceId
 * is checked before super.validate. buildPacket passes key, userName, deviceId, option1 to option4
 * in order, and a trailing 0 to AddDeviceRequest.encode. Events of type 43 are parsed, and only a
 * reply naming this device ends the task.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.callback.DoorLockAlarmLinkageCallBack;

public class SetDoorLockAlarmLinkageTask extends BaseRequest2 {

    private final String userName;

    private final String key ;

    private final int deviceId ;

    /**
     * The four flags are not checked. They reach the packet only through their position in the
     * encode call.
     */
    private final boolean option1 ;
    private final boolean option2 ;
    private final boolean option3 ;
    private final boolean option4 ;

    private DoorLockAlarmLinkageCallBack callback ;

    public SetDoorLockAlarmLinkageTask(Connection connection, String host, int port, String key, String userName,int deviceId,
                                       boolean option1,boolean option2,boolean option3,boolean option4,
                                       long timeout, DoorLockAlarmLinkageCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName ;
        this.key = key ;
        this.deviceId = deviceId ;
        this.option1 = option1 ;
        this.option2 = option2 ;
        this.option3 = option3 ;
        this.option4 = option4 ;
        this.callback = callback ;
    }


    /**
     * The device ID is at offset 20 and the result at 24. A different device ID returns without a
     * result. -1 becomes -2, 0 is passed on as 0, and anything else becomes -4.
     */
    private synchronized void parseResponse(byte[] data) {
        //20-23 u4DevID/*设备ID*/

        int ackDevId = ByteUtil.bytesToInt(data, 20);
        if(ackDevId!=deviceId)
            return;

        int nPwdID = ByteUtil.bytesToInt(data, 24);
        if(nPwdID==-1){
            fail(-2);
        }else if(nPwdID==0){
            //成功
            fail(nPwdID);
        }else{
            fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 43) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // With a null callback, a non-positive deviceId goes on to super.validate unchecked.
        if(callback!=null && deviceId<=0){
            callback.onFail(-3,"devID cannot <= 0");
            return false ;
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(key,userName,deviceId,option1,option2,option3,option4,0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
