/*
 * Reads the alarm device list. buildPacket asks for the list for userName. A reply of message type
 * 8 goes to dealData, which clears the list, fills it from 16-byte records, and always ends with
 * fail(0). onSuccess hands the list to callback4.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.callback.SearchAlarmDeviceCallBack;

import java.util.ArrayList;
import java.util.List;

public class SearchAlarmDeviceRequest extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private SearchAlarmDeviceCallBack callback4;

    public SearchAlarmDeviceRequest(Connection connection, String ip, int port, String charsetName, String userName, long timeout, SearchAlarmDeviceCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.callback4 = callBack;
    }

    /**
     * Filled by dealData and passed to the callback as is. It is cleared at the start of each
     * reply.
     */
    private List<AlarmDevice> devices = new ArrayList<>();

    private void dealData(byte[] data) {
        synchronized (this) {
            int count = ByteUtil.readInt(data, 16);
            devices.clear();

            if (count > 0) {
                // Records start at offset 20 and are 16 bytes each: devID, intoDelay, alarmDelay,
                // alarmType. The loop stops at count or when record i would run past the data. For
                // example, a 52-byte reply holds 2 records: i=0 needs 36 ≤ 52, i=1 needs 52 ≤ 52,
                // and i=2 would need 68.
                for (int i = 0; i < count && 36 + 16 * i <= data.length; i++) {
                    AlarmDevice device = new AlarmDevice();
                    int devID = ByteUtil.readInt(data, 20 + 16 * i);
                    int intoDelay = ByteUtil.readInt(data, 24 + 16 * i);
                    int alarmDelay = ByteUtil.readInt(data, 28 + 16 * i);
                    int alarmType = ByteUtil.readInt(data, 32 + 16 * i);

                    device.setDevID(devID);
                    device.setIntoDelay(intoDelay);
                    device.setAlarmDelay(alarmDelay);
                    device.setAlarmType(alarmType);
                    devices.add(device);
                }
            }

            // Called with 0 even when count is 0 or negative. This search has no error mapping,
            // unlike the linkage and timed-task searches.
            fail(0);
        }
    }

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 8:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSearchAlarmDevicePacket(charsetName, userName);
    }

    @Override
    public void onSuccess() {
        callback4.onSuccess(devices);
    }
}
