/*
 * Reads the device linkage list. buildPacket asks for it for userName. A reply of message type 22
 * goes to dealData, which checks the count at offset 16, reads 16-byte records into linkages and
 * ends with fail(0). onSuccess hands linkages to callback12.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.DeviceLinkage;
import com.brirolor.areasdk.sdk.callback.SearchDeviceLinkageCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备联动查询
 */
public class SearchDeviceLinkageRequest extends BaseRequest2 {
    private final String charsetName;
    private final String userName;
    private SearchDeviceLinkageCallBack callback12;

    public SearchDeviceLinkageRequest(Connection connection, String ip, int port, String charsetName, String userName, long timeout, SearchDeviceLinkageCallBack callBack) {
        super(connection, ip, port, timeout, callBack);
        this.charsetName = charsetName;
        this.userName = userName;
        this.callback12 = callBack;
    }

    private void dealData(byte[] data) {
        synchronized (this) {
            int count = ByteUtil.readInt(data, 16);
            // A count of -1 gives -2 and any other negative gives -4. Neither adds anything to the
            // list. A count of 0 adds nothing and still reaches fail(0).
            if (count == -1) {
                fail(-2);
                return;
            } else if (count < 0) {
                fail(-4);
                return;
            }
            // Each 16-byte record from offset 20 holds linkageID, devID, devStatus and sceneID.
            // Record i is read only if 36 + 16*i fits in the data. For example, 68 bytes allow 3
            // records.
            for (int i = 0; i < count && 36 + 16 * i <= data.length; i++) {
                DeviceLinkage linkage = new DeviceLinkage();
                int linkageID = ByteUtil.readInt(data, 20 + 16 * i);
                int devID = ByteUtil.readInt(data, 24 + 16 * i);
                int devStatus = ByteUtil.readInt(data, 28 + 16 * i);
                int sceneID = ByteUtil.readInt(data, 32 + 16 * i);

                linkage.setLinkageID(linkageID);
                linkage.setDevID(devID);
                linkage.setDevStatus(devStatus);
                linkage.setSceneID(sceneID);
                linkages.add(linkage);
            }

            fail(0);
        }
    }

    /**
     * Not cleared in dealData, so each further type-22 reply adds to the earlier entries.
     */
    private List<DeviceLinkage> linkages = new ArrayList<>();

    @Override
    public void onEvent(Message2 message) {
        switch (message.type) {
            case 22:
                dealData(((Response2) message.getPayload()).getData());
                break;
        }
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildSearchLinkagePacket(userName, charsetName);
    }

    @Override
    public void onSuccess() {
        callback12.onSuccess(linkages);
    }
}
