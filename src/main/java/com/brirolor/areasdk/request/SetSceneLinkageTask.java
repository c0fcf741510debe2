/*
 * Replaces the linked devices of a scene and reports the result to a SetSceneLinkageCallBack.
 * buildPackets splits the linkage list into packets of at most maxPerPacket entries, each carrying
 * the packet count and a 1-based index. For a null or empty list it builds a single clear packet
 * instead. onEvent passes replies of message type 14 to dealRespondData, which maps the status at
 * offset 16 to a code passed to fail.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.EventListener;
import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.SetSceneLinkageCallBack;
import com.brirolor.areasdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class SetSceneLinkageTask extends BaseRequest2 implements EventListener {
    private final String deviceSn;
    private final int sceneId;
    //每包最多容纳的linkage数量
    private final int maxPerPacket = 10;
    private final List<SceneLinkage> linkageList;
    private SetSceneLinkageCallBack setCallBack;

    public SetSceneLinkageTask(Connection conn, String host, int port, String deviceSn, int sceneId,
                               List<SceneLinkage> linkageList, long timeout, SetSceneLinkageCallBack setCallBack) {
        super(conn, host, port, timeout, setCallBack);
        this.sceneId = sceneId;
        this.deviceSn = deviceSn;
        this.linkageList = linkageList;
        this.setCallBack = setCallBack;
    }

    private synchronized void dealRespondData(byte[] receiveData) {
        // Status 0 goes to fail(0), 1 to -9 and -1 to -2; other values make no call.
        int status = ByteUtil.toInt(receiveData, 16);
        switch (status) {
            case 0:
                fail(0);
                break;//设置成功
            case 1:
                fail(-9);
                break;
            case -1:
                fail(-2);
                break;//数据解析错误
        }
    }

    private byte[] buildPacket(int packetCnt, int packetIdx, List<SceneLinkage> list) {
        return codec.buildSetSceneLinkage(deviceSn, packetCnt, packetIdx, sceneId, list);
    }


    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 14:
                Response2 res = (Response2) msg.getPayload();
                dealRespondData(res.getData());
                break;

        }
    }

    @Override
    protected boolean validate() {
        // Only sceneId is checked here. The list may be null or empty, which buildPackets turns
        // into a clear request.
        if (setCallBack != null) {
            if (sceneId <= 0) {
                setCallBack.onFail(-3, "sceneID cannot <= 0");
                return false;
            }
        }
        return true;
    }

    @Override
    protected byte[] buildPacket() {
        return null;
    }

    @Override
    public void onSuccess() {
        setCallBack.onSuccess();
    }

    @Override
    protected List<byte[]> buildPackets() {
        List<byte[]> datas = new ArrayList<>();
        if (linkageList == null || linkageList.size() == 0) {
            //设置为空联动列表
            byte[] data = codec.buildClearSceneLinkage(deviceSn, sceneId);
            datas.add(data);
        } else {
            // The packet count is the ceiling of size / maxPerPacket. For example, 23 linkages
            // give p = 2 and r = 3, so p becomes 3 and the packets hold 10, 10 and 3 entries.
            int p = linkageList.size() / maxPerPacket;//商
            int r = linkageList.size() % maxPerPacket;//余数
            if (r != 0) p += 1;
            for (int i = 1; i < p + 1; i++) {
                List<SceneLinkage> listByte = new ArrayList<>();//每包不超过maxPerPacket个设备
                // The bound check leaves the last packet short rather than reading past the end of
                // the list.
                for (int j = (i - 1) * maxPerPacket; j < i * maxPerPacket; j++) {
                    if (j < linkageList.size()) listByte.add(linkageList.get(j));
                }
                //按最大包索引，本次发送包索引，本次发送（设备）列表
                byte[] data = buildPacket(p, i, listByte);
                datas.add(data);
            }
        }
        return datas;
    }
}
