/*
 * Lists the passwords stored on one door lock. buildPacket sends the query through
 * AddDeviceRequest.encodeWithFlag for the given deviceId. Each type-39 event goes to
 * parseResponse, which drops replies for other devices and packets numbered below their total. It
 * decodes fixed-size records whose text fields are turned back into hour and count numbers, adds
 * them to passwords, and calls fail(0) when the packet number equals the total.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.DoorLockPassword;
import com.brirolor.areasdk.sdk.callback.SearchDoorLockPasswordsCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SearchDoorLockPasswordsTask extends BaseRequest2 {

    private final String charset;

    private final String key;

    private final int deviceId ;

    /**
     * Only appended to, never cleared here, and handed as-is to the callback in onSuccess.
     */
    private List<DoorLockPassword> passwords = new ArrayList<>() ;

    private SearchDoorLockPasswordsCallBack callback ;

    public SearchDoorLockPasswordsTask(Connection connection, String host, int port, String charset, String key,int deviceId,long timeout, SearchDoorLockPasswordsCallBack callback) {
        super(connection, host, port, timeout, callback);
        this.key = key ;
        this.charset = charset ;
        this.deviceId = deviceId ;
        this.callback = callback ;
    }

    private void parseResponse(byte[] data) {
        synchronized (this) {
            //20-23 u4DevID/*设备ID*/
            //24-25 u2Id/*包序号*/
            //26-27 u2Count/*总包数*/
            //28-31 u4PswNum/*密码总数*/

            //12-15 未使用
            ByteUtil.bytesToInt(data, 12);
            int devId = ByteUtil.bytesToInt(data, 20);//设备ID

            if(devId!=deviceId)
                return ;

            short id = ByteUtil.bytesToShort(data[24], data[25]);
            short count = ByteUtil.bytesToShort(data[26], data[27]);
            if (id < count || count < 1)
                return;

            // -1 becomes -2 and other negative values become -4. A total of 0 adds nothing.
            int nPasswordNum = ByteUtil.bytesToInt(data, 28);
            if (nPasswordNum == -1) {
                fail(-2);
                return ;
            } else if (nPasswordNum < 0) {
                fail(-4);
                return ;
            }
            int available = (data.length - 31) / 32;
            // parsedNum is the smaller of nPasswordNum and the record count computed from the
            // packet length, and never negative.
            int parsedNum = Math.min(nPasswordNum, Math.max(available, 0));
            for(int i=0;i<parsedNum;i++){

                DoorLockPassword doorLockPassword = new DoorLockPassword();
                doorLockPassword.setDevID(devId);

                // Each record is 32 bytes from offset 32: ID at +0, 6-byte password at +4, 3-byte
                // hour text at +10, 1-byte count text at +13, 16-byte data at +14 and a status
                // byte at +30.
                int pswID = ByteUtil.bytesToInt(data, 32 + i * 32);

                doorLockPassword.setPswID(pswID);


                try {
                    String charsetName = CharsetUtil.getCharsetName(charset);
                    String psw = new String(data, 36 + i * 32, 6, charsetName).trim();
                    doorLockPassword.setPsw(psw);

                    // Three bytes hold hour text such as "4.0" or "2.5", the form String.valueOf
                    // produces in AddDoorLockKeyTask.
                    String pswHour = new String(data, 42 + i * 32, 3, charsetName).trim();
                    // Text that is blank or not numeric makes Float.parseFloat throw
                    // NumberFormatException. The catch below does not cover it, so it leaves
                    // parseResponse. The same applies to Integer.parseInt for the count.
                    doorLockPassword.setPswHour(Float.parseFloat(pswHour));

                    String pswNum = new String(data, 45 + i * 32, 1, charsetName).trim();
                    doorLockPassword.setPswNum(Integer.parseInt(pswNum));

                    String pswData = new String(data, 46 + i * 32, 16, charsetName).trim();
                    doorLockPassword.setPswData(pswData);

                    int status = ByteUtil.bytesToByte(data, 46+16 + i * 32);
                    doorLockPassword.setPswStatus(status);
                } catch (final UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                passwords.add(doorLockPassword);

            }
            // Because id is already at least count, equality marks the final packet. A higher id
            // does not finish the task.
            if(count==id){
                //成功
                fail(0);
            }

        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 39) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    protected boolean validate() {
        if(callback!=null && deviceId<=0){
            callback.onFail(-3,"devID cannot <= 0");
            return false ;
        }
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encodeWithFlag(charset,key,deviceId,0,0);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(passwords);
    }
}
