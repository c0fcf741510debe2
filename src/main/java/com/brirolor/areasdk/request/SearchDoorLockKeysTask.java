/*
 * Lists the keys stored on one door lock. validate requires a positive deviceId, and buildPacket
 * sends charset, key, deviceId, 0 and 0 through AddDeviceRequest.encode. Events of type 37 go to
 * parseResponse, which checks the device ID and packet numbers and appends 24-byte key records to
 * keys. When a packet whose number equals its total arrives, it calls fail(0), and onSuccess then
 * gives the accumulated list to the callback.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.DoorLockKey;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockKeysCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SearchDoorLockKeysTask extends BaseRequest2 {
    private final String charset;

    private final String key;

    private final int deviceId ;

    /**
     * Nothing in this class clears it, so keys from every accepted packet add up until onSuccess.
     */
    private List<DoorLockKey> keys = new ArrayList<>();

    private SearchDoorLockKeysCallBack callback;

    public SearchDoorLockKeysTask(Connection connection, String host, int port, String charset, String key,int deviceId,long timeout, SearchDoorLockKeysCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.key = key;
        this.charset = charset;
        this.deviceId = deviceId ;
        this.callback = callback;
    }

    private void parseResponse(byte[] data) {
        synchronized (this) {
            //20-23--u4DevID/*设备ID*/
            //24-25--u2Id/*包序号*/
            //26-27--u2Count/*总包数*/
            //28-31--u4KeyNum/*钥匙数量*/
            //32-35--u4KeyIDn
            //36-39--u4KeyTypen
            //40-55--u1  Name[16]

            //12-15 未使用
            ByteUtil.bytesToInt(data, 12);
            int devId = ByteUtil.bytesToInt(data, 20);//设备ID

            // A reply for another device ID returns before any field is read into keys.
            if(devId!=deviceId)
                return ;

            short id = ByteUtil.bytesToShort(data[24], data[25]);
            short count = ByteUtil.bytesToShort(data[26], data[27]);
            // Only packets whose number is at least count are read, and count must be 1 or more.
            if (id < count || count < 1)
                return;

            int nPasswordNum = ByteUtil.bytesToInt(data, 28);
            // -1 becomes -2 and any other negative value becomes -4. A count of 0 parses no
            // records, but the task can still finish below with the keys already held.
            if (nPasswordNum == -1) {
                fail(-2);
                return ;
            } else if (nPasswordNum < 0) {
                fail(-4);
                return ;
            }

            // Records are 24 bytes from offset 32: key ID at +0, type at +4 and a 16-byte name at
            // +8. An 80-byte packet gives (80-32)/24 = 2 records. parsedNum never exceeds
            // nPasswordNum and never drops below 0.
            int available = (data.length - 32) / 24;
            int parsedNum = Math.min(nPasswordNum, Math.max(available, 0));
            for(int i=0;i<parsedNum;i++){

                DoorLockKey doorLockKey = new DoorLockKey();
                doorLockKey.setDevID(devId);
                doorLockKey.setKeyID(ByteUtil.bytesToInt(data, 32 + i * 24));
                doorLockKey.setKeyType(ByteUtil.bytesToInt(data, 36 + i * 24));

                String name = null;
                try {
                    name = new String(data, 40 + i * 24, 16, CharsetUtil.getCharsetName(charset)).trim();
                    doorLockKey.setKeyLable(name);
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                keys.add(doorLockKey);

            }

            // A packet numbered above count passes the earlier check but does not finish the task.
            if(count==id){
                //成功
                fail(0);
            }

        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 37) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        // With a null callback a non-positive deviceId is not rejected here.
        if(callback!=null && deviceId<=0){
            callback.onFail(-3,"devID cannot <= 0");
            return false ;
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(charset,key,deviceId,0,0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(keys);
    }
}
