/*
 * Queries which devices are linked to one scene and passes the collected SceneLinkage list to a
 * SearchSceneLinkageCallBack. Replies of message type 15 arrive as numbered packets whose count
 * and index sit at offsets 16 and 18, where the other search tasks use 20 and 22. parseLinkageList
 * appends each packet's records under the object's lock. It keeps a per-index flag array, sized
 * from the first packet, to skip duplicates, and calls fail(0) when the packet whose index equals
 * the count arrives.
 */
package com.brirolor.areasdk.request;

import android.util.Log;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.SearchSceneLinkageCallBack;
import com.brirolor.areasdk.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SearchSceneLinkageTask extends BaseRequest2 {
    private final String deviceSn;
    private final String deviceKey;
    private final int sceneId;
    private SearchSceneLinkageCallBack searchCallBack;

    /**
     * Sized from the packetCnt of the first accepted packet. No shown code resets it, so it keeps
     * its size and flags on later sends from the same object.
     */
    private boolean[] packetReceived;
    private List<SceneLinkage> linkageList = new ArrayList<>();

    private Timer timer2 = null;


    public SearchSceneLinkageTask(Connection conn, String host, int port, String deviceSn, String deviceKey, int sceneId,
                                  long timeout, SearchSceneLinkageCallBack callBack) {
        super(conn, host, port,timeout, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.sceneId = sceneId;
        this.searchCallBack = callBack;
    }

    private void parseLinkageList(byte[] receiveData) {

        synchronized (this) {
            //包总数
            short packetCnt = ByteUtil.toShort(receiveData[16], receiveData[17]);
            //包索引
            short packetIdx = ByteUtil.toShort(receiveData[18], receiveData[19]);
            Log.d("TimeSceneSearchTask", "packetCnt " + packetCnt + " packetIdx " + packetIdx);
            int linkageCount = ByteUtil.toInt(receiveData, 24);
            // A count of -1 goes to fail(-2) before the packet numbers are checked. Any other
            // negative count goes to fail(-4).
            if (linkageCount == -1) {
                fail(-2);//数据解析错误
            } else {
                if (linkageCount < 0) {
                    fail(-4);
                    return;
                }
                // Unlike the other searches, an index of 0 passes here. Its records are parsed,
                // but it is never flagged, since flags exist only for indexes 1 and up.
                if (packetCnt < packetIdx || packetIdx < 0) return;//总包数，小于包索引，则包数据错误
                if (packetReceived == null) {
                    packetReceived = new boolean[packetCnt];
                } else if (packetIdx > packetReceived.length) {
                    return;//包索引超出首包声明的总包数，则包数据错误
                } else {
                    // A packet whose index is already flagged is dropped, so a repeated packet
                    // does not add its linkages twice.
                    if (packetIdx > 0 && packetReceived[packetIdx - 1]) return;//避免重复处理同一包
                }
                int i = 0;
                //接收scene链接的设备总数
                while (i < linkageCount) {
                    try {
                        SceneLinkage linkage = new SceneLinkage();
                        linkage.setSceneID(sceneId);
                        // Each linkage record is 20 bytes from offset 28. Device id, remote id,
                        // status and time are read at +0, +4, +8 and +12, and the last 4 bytes are
                        // not read. For example, record 1 starts at 48.
                        int offset = 28 + i * 20;
                        linkage.setDeviceID(ByteUtil.toInt(receiveData, offset));
                        linkage.setRemoteID(ByteUtil.toInt(receiveData, offset + 4));
                        linkage.setStatus(ByteUtil.toInt(receiveData, offset + 8));
                        linkage.setTime(ByteUtil.toInt(receiveData, offset + 12));
                        linkageList.add(linkage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                if (packetIdx > 0 && packetIdx <= packetReceived.length) packetReceived[packetIdx - 1] = true;
                if (packetIdx == packetCnt) {
                    fail(0);
                }
            }
        }


    }


    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 15:
                Response2 res = (Response2) msg.getPayload();
                parseLinkageList(res.getData());
                break;

        }
    }

    @Override
    protected boolean validate() {
        // Unlike the other tasks, this check also runs when there is no callback, in which case it
        // returns false without reporting anything.
        if (sceneId <= 0) {
            if (searchCallBack != null)
                searchCallBack.onFail(-3, "SceneID cannot <= 0");
            return false;
        }
        return true;
    }

    @Override
    public byte[] buildPacket() {
        return codec.buildQuerySceneLinkage(deviceSn, deviceKey, 0, sceneId);
    }

    @Override
    public void onSuccess() {
        searchCallBack.onSuccess(linkageList);
    }
}
