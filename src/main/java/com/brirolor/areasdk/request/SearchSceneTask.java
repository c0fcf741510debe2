/*
 * Fetches the scene list from a device and passes it, together with the reported total, to a
 * SearchSceneCallBack. Replies of message type 4 arrive as numbered packets parsed by
 * parseSceneList under the object's lock. Packet 1 clears the list, each accepted packet appends
 * its scenes, and the packet whose index equals the count ends the search through fail(0).
 * buildPacket sends only the key and 0, while deviceSn is still used to choose the charset for
 * names.
 */
package com.brirolor.areasdk.request;

import com.brirolor.areasdk.event.Message2;
import com.brirolor.areasdk.connection.Connection;
import com.brirolor.areasdk.packet.Response2;
import com.brirolor.areasdk.request.base.BaseRequest2;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.areasdk.util.ByteUtil;
import com.brirolor.areasdk.util.CharsetUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSceneTask extends BaseRequest2 {
    private final String deviceSn;
    private final String deviceKey;
    private SearchSceneCallBack searchCallBack;

    private int sceneTotal;
    private List<Scene> sceneList = new ArrayList<>();

    public SearchSceneTask(Connection conn, String host, int port, String deviceSn, String deviceKey
            ,long timeout,SearchSceneCallBack callBack) {
        super(conn, host, port,timeout, callBack);
        this.deviceSn = deviceSn;
        this.deviceKey = deviceKey;
        this.searchCallBack = callBack;
    }

    private void parseSceneList(byte[] receiveData) {

        synchronized (this) {
            //包总数
            short packetCnt = ByteUtil.toShort(receiveData[20], receiveData[21]);
            //包索引
            short packetIdx = ByteUtil.toShort(receiveData[22], receiveData[23]);
            System.out.println(tag + ": receiveData.length  = " + receiveData.length);
            System.out.println(tag + ": 解析局域网情景列表,总包数: " + packetCnt);
            System.out.println(tag + ": 解析局域网情景列表,包索引: " + packetIdx);
            System.out.println(tag + ": device data [ packetCnt " + packetCnt + " packetIdx " + packetIdx);
            // Indexes start at 1; a packet with index 0 or an index above the count is dropped
            // with no result.
            if (packetCnt < packetIdx || packetIdx < 1) return;//总包数，小于包索引，则包数据错误

            //数量
            int sceneCount = ByteUtil.toInt(receiveData, 28);
            System.out.println(tag + ": 解析局域网情景列表，数量为: " + sceneCount);
            // A count of -1 goes to fail(-2), and other negative counts go to fail(-4).
            if (sceneCount == -1) {
                fail(-2);//数据解析错误
            } else {
                if (sceneCount < 0) {
                    fail(-4);
                    return;
                }
                int startIdx;//共扫到多少个场景
                // The total is read from every accepted packet, so sceneTotal holds the value from
                // the last one parsed.
                startIdx = ByteUtil.toInt(receiveData, 24);
                sceneTotal = startIdx;
                if (packetIdx == 1) {
                    if (sceneList != null) sceneList.clear();
                }
                int i = 0;
                //接收Scene总数
                while (i < sceneCount) {
                    try {
                        Scene scene = new Scene();
                        // Scene records are 20 bytes: a 4-byte id, then a 16-byte name decoded
                        // with the device's charset and trimmed. For example, scene 3 (i = 2)
                        // starts at 72.
                        startIdx = 32 + i * 20;
                        scene.setSceneID(ByteUtil.toInt(receiveData, startIdx));
                        String name = new String(receiveData, startIdx + 4, 16, CharsetUtil.getCharset(deviceSn)).trim();
                        scene.setName(name);
                        sceneList.add(scene);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    i++;
                }
                if (packetIdx == packetCnt) {
                    fail(0);
                }
            }
        }
    }

    @Override
    public void onEvent(Message2 msg) {
        switch (msg.type) {
            case 4:
                Response2 res = (Response2) msg.getPayload();
                parseSceneList(res.getData());
                break;

        }
    }


    @Override
    public byte[] buildPacket() {
        return codec.buildSearchScene( deviceKey,0);
    }

    @Override
    public void onSuccess() {
        searchCallBack.onSuccess(sceneList,sceneTotal);
    }
}
