/*
 * Sends a request to add a password to a door lock and turns the lock's reply into a result code.
 * validate checks the caller's DoorLockPassword, then buildPacket hands its password, hour, count
 * and data strings to AddDeviceRequest.encode. Events of type 40 go to parseResponse, which drops
 * replies for other device IDs and passes a code to fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseKeyRequest;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.callback.AddDoorLockKeyCallBack;

/**
 * 添加门锁密码
 */
public class AddDoorLockKeyTask extends BaseKeyRequest {

    private final String userName;

    private final String key ;

    private final int deviceId ;

    private final DoorLockPassword password;

    /**
     * Kept here as well as handed to super, so that validate can report argument errors with -3
     * and onSuccess can forward completion.
     */
    private AddDoorLockKeyCallBack callback;

    public AddDoorLockKeyTask(Connection connection, String host, int port, String key, String userName,int deviceId,
                              DoorLockPassword password,long timeout, AddDoorLockKeyCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.userName = userName ;
        this.key = key ;
        this.deviceId = deviceId ;
        this.password = password ;
        this.callback = callback ;
    }


    /**
     * Reads the device ID at offset 20 and the result at offset 24. A reply naming another device
     * returns without calling fail, so it cannot end this task. Result -1 becomes -2, 0 stays 0, 1
     * becomes -15, and any other value becomes -4. Synchronized on the task, so two replies are
     * never mapped at the same moment.
     */
    private synchronized void parseResponse(byte[] data) {
        //20-23 u4DevID/*设备ID*/
        //24-27 u4Pwd

        int ackDevId = ByteUtil.bytesToInt(data, 20);
        if(ackDevId!=deviceId)
            return;

        int nPwdID = ByteUtil.bytesToInt(data, 24);
        if(nPwdID==-1){
            fail(-2);
        }else if(nPwdID==0){
            //0表示成功
            fail(0);
        }else if(nPwdID==1){
            fail(-15);
        }else{
            fail(-4);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        // Only type 40 carries this reply. The payload is cast to Response2 without a type check.
        if (message.type == 40) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // The argument checks only run when a callback exists to receive the -3 error. With a null
        // callback they are all skipped and super.validate decides alone.
        if(callback!=null){
            String message ;
            if(deviceId<=0){
                message = "devID cannot <= 0";
                callback.onFail(-3,message);
                return false;
            }

            // The password text is checked with a limit argument of 6, and pswData below with 16.
            if(!checkKeyNameLength(key,password.getPsw(),6)){
                callback.onFail(-3,"password's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }

            float pswHour = password.getPswHour();
            // The accepted range is greater than 0 and at most 4: 0.5 and 4 pass, while 0 and 4.5
            // fail.
            if(pswHour<=0 || pswHour>4){
                callback.onFail(-3,"pswHour  must > 0 and <= 4 ");
                return false;
            }

            int pswNum = password.getPswNum();
            // Accepts 1 to 9, so String.valueOf in buildPacket always yields a single character.
            if(pswNum<=0 || pswNum>9){
                callback.onFail(-3,"pswNum must > 0 and < 10");
                return false;
            }

            if (!checkKeyNameLength(key, password.getPswData(), 16)) {
                callback.onFail(-3, "pswData's bytes length must > 0 and <= " + maxNameLength);
                return false;
            }
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        // Hour and count are sent as text: a pswHour of 4f becomes "4.0" and a pswNum of 3 becomes
        // "3". A 0 is passed as the last argument.
        return AddDeviceRequest.encode(key,userName,deviceId,password.getPsw(),
                String.valueOf(password.getPswHour()),String.valueOf(password.getPswNum()),password.getPswData(),0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }
}
