/*
 * Requests a device's device list and room list in one search and hands both lists to a
 * SearchDeviceAndRoomListCallBack. Replies arrive as numbered packets: message type 2 carries
 * devices and type 3 carries rooms. Each is parsed under the object's lock and appended to its
 * list. Devices are complete when the inherited initAckFlags, markReceived and allReceived show
 * every index seen, and rooms when the packet whose index equals the count arrives. The
 * roomsReceived and devicesReceived flags make whichever half finishes second call fail(0), and
 * validate clears both flags before each send.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceAndRoomListTask extends BaseRequest2 {
    private final String deviceSn;
    private final String deviceKey;
    private SearchDeviceAndRoomListCallBack searchCallBack;
    private List<Device> deviceList = new ArrayList<>();
    private List<Room> roomList = new ArrayList<>();

    private boolean roomsReceived = false;
    private boolean devicesReceived = false;

    public SearchDeviceAndRoomListTask(Connection conn, String host, int port, String deviceSn, String deviceKey,
                                       long timeout, SearchDeviceAndRoomListCallBack callBack) {
        super(conn, host, port, timeout, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.searchCallBack = callBack;
    }

    private void parseDeviceList(byte[] receiveData) {
        synchronized (this) {
            //包总数
            short packetCnt = ByteUtil.toShort(receiveData[20], receiveData[21]);
            //包索引
            short packetIdx = ByteUtil.toShort(receiveData[22], receiveData[23]);
            System.out.println(tag + ": 解析局域网设备列表,总包数: " + packetCnt);
            System.out.println(tag + ": 解析局域网设备列表,包索引: " + packetIdx);
            System.out.println(tag + ": device data [ packetCnt " + packetCnt + " packetIdx " + packetIdx);
            // Packet indexes start at 1. A packet with index 0 or an index above the declared
            // count is dropped without a result.
            if (packetCnt < packetIdx || packetIdx < 1) return;//总包数，小于包索引，则包数据错误

            //数量
            int deviceCount = ByteUtil.toInt(receiveData, 24);
            System.out.println(tag + ": 解析局域网设备列表，数量为: " + deviceCount);
            if (deviceCount < 0) {
                fail(-4);//数据错误
                return;
            }
            initAckFlags(packetCnt);

            int startIdx;
            // The list is cleared on packet 1 only when no packet has been recorded yet, so a
            // packet 1 arriving after later packets keeps the devices already parsed.
            if (packetIdx == 1) {
                //第一包且尚未收到任何包时清空列表
                if (!anyReceived() && deviceList != null)
                    deviceList.clear();
            }
            int i = 0;
            //接收设备总数
            while (i < deviceCount) {
                // Each device record is 32 bytes starting at offset 28: id at +0, unit code at +4,
                // type at +8, a 16-byte name at +12, room id at +28 and status at +30. devType is
                // read first at 36 + i*32, which is that same +8 field; e.g. device 1 starts at 60
                // and its type is at 68.
                startIdx = i * 32 + 36;
                try {
                    int devType = ByteUtil.toInt(receiveData, startIdx);
                    Device device = new Device();
                    startIdx = 28 + i * 32;
                    device.setDevID(ByteUtil.toInt(receiveData, startIdx));
                    device.setUnitCode(ByteUtil.toInt(receiveData, startIdx + 4));
                    device.setDevType(devType);
                    String name = new String(receiveData, startIdx + 12, 16, CharsetUtil.getCharset(deviceSn)).trim();
                    device.setName(name);
                    device.setRoomID(ByteUtil.toShort(receiveData[startIdx + 28], receiveData[startIdx + 29]));
                    device.setStatus(ByteUtil.toShort(receiveData[startIdx + 30], receiveData[startIdx + 31]));
                    System.out.println(tag + ": 收到局域网设备，解析后: " + device);
                    deviceList.add(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }
            markReceived(packetIdx);
            if (allReceived()) {
                onDevicesReceived();
            }
        }
    }


    private void parseRoomList(byte[] receiveData) {
        synchronized (this) {
            //包总数
            short packetCnt = ByteUtil.toShort(receiveData[20], receiveData[21]);
            //包索引
            short packetIdx = ByteUtil.toShort(receiveData[22], receiveData[23]);
            if (packetCnt < packetIdx || packetIdx < 1) return;//总包数，小于包索引，则包数据错误

            //数量
            int roomCount = ByteUtil.toInt(receiveData, 24);
            // A count of -1 makes the whole packet ignored. Any other negative count runs the loop
            // zero times, but the last packet can still complete the rooms.
            if (roomCount != -1) {
                int startIdx;
                if (packetIdx == 1) {
                    //第一包时清空列表
                    if (roomList != null) roomList.clear();
                }
                int i = 0;
                //接收Room总数
                while (i < roomCount) {
                    try {
                        Room room = new Room();
                        // Room records are 20 bytes from offset 28: a 4-byte id followed by a
                        // 16-byte name that is decoded with the device's charset and trimmed. For
                        // example, room 2 (i = 2) starts at 68.
                        startIdx = 28 + i * 20;
                        room.setRoomID(ByteUtil.toInt(receiveData, startIdx));
                        String name = new String(receiveData, startIdx + 4, 16, CharsetUtil.getCharset(deviceSn)).trim();


                        room.setRoomName(name);
                        System.out.println("-----------房间名称--------------" + room.getRoomName());
                        roomList.add(room);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                // Rooms complete on the packet whose index equals the count, unlike devices, which
                // wait until every index has been recorded.
                if (packetIdx == packetCnt) {
                    onRoomsReceived();
                }
            }
        }
    }

    /**
     * Both flags are set only here and in onDevicesReceived and cleared only in validate.
     * Whichever list finishes second triggers fail(0).
     */
    private void onRoomsReceived() {
        roomsReceived = true;
        if (devicesReceived) fail(0);
    }


    private void onDevicesReceived() {
        devicesReceived = true;
        if (roomsReceived) fail(0);
    }

    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 2:
                Response2 res1 = (Response2) msg.getPayload();
                parseDeviceList(res1.getData());
                break;
            case 3:
                Response2 res2 = (Response2) msg.getPayload();
                parseRoomList(res2.getData());
                break;
        }
    }

    @Override
    protected boolean validate() {
        // The flags are cleared before super.validate runs, so a repeated search waits again for
        // both lists.
        devicesReceived = false;
        roomsReceived = false;
        return super.validate();
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSearchDeviceAndRoom( deviceKey, 0,deviceSn);
    }

    @Override
    public void onSuccess() {
        searchCallBack.onSuccess(deviceList, roomList);
    }
}
