/*
 * Fetches the device list, which can arrive split over several packets, and hands the collected
 * Device objects to the callback. buildPacket sends key, 0 and charset through
 * AddDeviceRequest.encode. Each type-2 event goes to parseResponse, which decodes 32-byte records
 * into devices and uses the base class's ack helpers to decide when the reply is complete.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.SearchDeviceListCallBack;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceListTask extends BaseRequest2 {
    private final String charset;

    private final String key ;

    /**
     * Filled across packets. It is cleared only when a one-packet reply arrives before anything
     * was marked received. The callback receives this list object itself.
     */
    private List<Device> devices = new ArrayList<>() ;

    private SearchDeviceListCallBack callback ;

    public SearchDeviceListTask(Connection connection, String host, int port, String charset,String key,long timeout, SearchDeviceListCallBack callback) {
        super(connection, host, port,timeout, callback);
        this.charset = charset;
        this.key = key ;
        this.callback = callback ;
    }

    private void parseResponse(byte[] data) {
        // The whole parse holds the task's lock, so list changes and ack bookkeeping from two
        // packets cannot interleave.
        synchronized (this) {
            //20-21 u2Id/*包序号*/
            //22-23 u2Count/*总包数*/
            //24-27 u4DevNum/*设备数量*/
            short id = ByteUtil.bytesToShort(data[20], data[21]);
            short count = ByteUtil.bytesToShort(data[22], data[23]);
            // Packets numbered below count, and packets with a count under 1, are skipped. With
            // count 3, only a packet numbered 3 or higher is read.
            if (id < count|| count<1)
                return;

            int devNum = ByteUtil.bytesToInt(data, 24);
            if (devNum < 0) {
                fail(-4);
                return;
            }
            initAckFlags(id);
            if(count==1 && !anyReceived()){
                if (this.devices != null) {
                    this.devices.clear();
                }
            }
            // Records start at offset 28 and are 32 bytes each: ID at +0, unit code at +4, type at
            // +8, a 16-byte name at +12, room at +28 and status at +30. A 100-byte packet holds
            // (100-28)/32 = 2 records, so a devNum of 5 parses 2. A packet shorter than 28 bytes
            // gives a negative value that is clamped to 0.
            int available = (data.length - 28) / 32;
            int parsedNum = Math.min(devNum, Math.max(available, 0));
            for (int i = 0; i < parsedNum; i++) {
                try {
                    int devType = ByteUtil.bytesToInt(data, 36 + i * 32);

                    Device device = new Device();
                    device.setDevID(ByteUtil.bytesToInt(data, 28 + i * 32));
                    device.setUnitCode(ByteUtil.bytesToInt(data, 32 + i * 32));
                    device.setDevType(devType);

                    device.setName(new String(data, 40 + i * 32, 16, CharsetUtil.getCharsetName(charset)).trim());
                    device.setRoomID(ByteUtil.bytesToShort(data[56 + i * 32], data[57 + i * 32]));
                    device.setStatus(ByteUtil.bytesToShort(data[58 + i * 32], data[59 + i * 32]));
                    this.devices.add(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            markReceived(count);
            // fail(0) is reached only once allReceived agrees, after markReceived has recorded
            // this packet.
            if(allReceived()){
                fail(0);
            }
        }
    }

    @Override
    public void onEvent(Message2 message) {
        if (message.type == 2) {
            byte[] data = ((Response2) message.getPayload()).getData();
            parseResponse(data);
        }
    }

    @Override
    public byte[] buildPacket() {
        return AddDeviceRequest.encode(key,0,charset);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(devices);
    }
}
