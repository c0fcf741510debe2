/*
 * Lists the scenes stored on one infrared host, passed in as the "infrared" extra, and triggers a
 * scene when it is tapped, all over UDP. LAN hosts get packets directly at their IP on
 * SmartConfigs.port. Other hosts get them through SmartConfigs.ddnsIp port 9888, with the host's
 * IP and port inside the packet. Replies arrive as ReceiveData events on the main thread; relayed
 * replies carry 20 extra leading bytes that are stripped before parsing. A scene list can span
 * several packets, which are tracked by sequence number until all have arrived. Every request
 * starts a 3-second TimeoutThread, and both the timeout and the replies report back through
 * MyHander.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.InfraredSceneAdapter;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.RefreshableGridView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描    述：智能家居的情景设置
 * -----------------------------------------------
 */
public class CtrlInfSceneActivity extends EventBaseActivity {
    private RelativeLayout left_rl;
    private TextView txtTitle;
    private RefreshableGridView refreshableGridView;
    private GridView gridControlScene;
    /**
     * Static and shared; assigned in initData before any send and used by the background sending
     * threads.
     */
    public static UDPProtocol udpProtocol;
    /**
     * HIDE_PROMPT hides the dialog, shows msg.obj as a toast when present and stops the timeout;
     * LOAD_SCENE only redraws the grid.
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;
    private static final int HANDLER_MSG_LOAD_SCENE = 20;
    private TimeoutThread mTimeoutThread;// 检查连接超时线程
    /**
     * Index is the packet sequence number minus one. The array is sized from the total packet
     * count in the first scene reply after clearData.
     */
    private boolean[] receiveSecenePacket;// 获取情景信息，每一个数组元素表示是否收到此序号数据包
    private boolean finishRecSecene = false;
    private List<Scene> mScenes;
    private InfraredSceneAdapter mControlSceneAdapter;
    private MyHander mHandler;
    private Infrared mInfrared;
    private CtrlInfSceneActivity instance;

    @Override
    public void initView() {
        instance = this;

        left_rl = (RelativeLayout) findViewById(R.id.left_rl);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        refreshableGridView = (RefreshableGridView) findViewById(R.id.refreshable_GridView);
        gridControlScene = (GridView) findViewById(R.id.gridControlScene);
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        refreshableGridView.setOnRefreshListener(new RefreshableGridView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                });
            }
        }, 0);
        gridControlScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The grid can still show the old scenes after a refresh that failed.
                if (arg2 >= mScenes.size()) {
                    return;
                }
                // The dialog stays up until a control reply with a known result code or the 3000
                // ms timeout hides it.
                showProgressDialog();
                startTimeOutThread(3000, getString(R.string.control_fail));
                // Scene IDs are stored as decimal strings by dealSceneData, so Integer.valueOf
                // turns them back into the int the packet needs.
                final String sceneID = mScenes.get(arg2).getSceneID();
                if (!mInfrared.isLan()) // 不在局域网内通过转发发送
                {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The relay form of openScene also carries the host's gateway IP and
                            // port.
                            UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.openScene(
                                    mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, Integer
                                            .valueOf(sceneID), 0));
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol
                                    .openScene(SmartConfigs.password, Integer.valueOf(sceneID), 0));
                        }
                    }).start();
                }

            }
        });
    }

    @Override
    public void initData() {
        // Requires the "infrared" extra; initView must already have run, since instance is set
        // there.
        mInfrared = (Infrared) instance.getIntent().getExtras().getSerializable("infrared");
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        mScenes = new ArrayList<Scene>();
        mControlSceneAdapter = new InfraredSceneAdapter(instance, mScenes);
        gridControlScene.setAdapter(mControlSceneAdapter);
        getData();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        receiveSecenePacket = null;// 获取情景信息，每一个数组元素表示是否收到此序号数据包
        finishRecSecene = false;// 情景数据是否收发完全
        mScenes.clear();
    }

    /**
     * 获取情景列表
     *
     */
    private void getData() {

        showProgressDialog();
        // Clearing before each request makes a refresh rebuild the list instead of appending to
        // it, and resets the packet tracking.
        clearData();

        if (mInfrared.isLan()) {
            Log.d(TAG, "getData: 转发发送搜索情景包");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                            udpProtocol.getSceneList(SmartConfigs.password, 0, 0));
                }
            }).start();
        } else {
            Log.d(TAG, "getData: 转发发送搜索情景包");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getSceneList(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, 0, 0));
                }
            }).start();
        }

        // 开启获取情景信息超时线程
        startTimeOutThread(3000, getString(R.string.get_scene_fail));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_scene;
    }


    /**
     * 开启超时线程，连接设备或控制情景超时，弹出提示框
     *
     * @param time
     */
    public void startTimeOutThread(int time, final String msg) {
        // The previous timer is interrupted before a new one replaces it, so mTimeoutThread always
        // refers to the latest request.
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
            @Override
            public void timeOutCall() {
                // 通过handler调用UI线程中的方法才会有效
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, time, true);

        mTimeoutThread.start();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData event) {
        byte[] temp = event.getData();
        // The header ints are read at offsets 8, 12 and 16, four bytes each, so anything shorter
        // than 20 bytes is dropped.
        if (temp == null || temp.length < 20) {
            return;
        }
        if (mInfrared.isLan()) {
            int mtpPackType = ByteConvert.getInt(temp, 8);
            int mtpElecType = ByteConvert.getInt(temp, 16);
            int packetID = ByteConvert.getInt(temp, 12);
            if (mtpPackType == PackType.TP_ELECTRIC.getValue()) {
                if (mtpElecType == Elec.ElEC_RETSCENCE.getValue()) {
                    dealSceneData(temp, packetID);
                } else if (mtpElecType == Elec.ELEC_RETACTISCENE.getValue()) {
                    controlSceneData(temp);
                }
            }
        } else {
            // A relayed reply needs the 20-byte prefix plus the same 20-byte header, hence at
            // least 40 bytes.
            if (temp.length < 40) {
                return;
            }
            // Copying out the payload lets dealSceneData and controlSceneData use the same offsets
            // for both paths.
            byte[] recData = new byte[temp.length - 20];
            System.arraycopy(temp, 20, recData, 0, recData.length);
            int mtpPackType = ByteConvert.getInt(recData, 8);
            int mtpElecType = ByteConvert.getInt(recData, 16);
            int packetID = ByteConvert.getInt(recData, 12);
            if (mtpPackType == PackType.TP_ELECTRIC.getValue()) {
                if (mtpElecType == Elec.ElEC_RETSCENCE.getValue()) {
                    dealSceneData(recData, packetID);
                } else if (mtpElecType == Elec.ELEC_RETACTISCENE.getValue()) {
                    controlSceneData(recData);
                }
            }
        }
    }

    /**
     * 处理情景信息.
     *
     * @param buffer Socket返回数据.
     */
    private void dealSceneData(byte[] buffer, int packetID) {
        // Locks on the activity, the same monitor as the synchronized controlSceneData.
        synchronized (this) {
            System.out.println("收到情景回包");
            // The 28 bytes are the header, total packets (bytes 20–21), sequence (22–23) and scene
            // count (24–27).
            if (buffer.length < 28) {
                return;
            }
            short totalPacket = ByteConvert.getShort(buffer[20], buffer[21]);
            short packetSequence = ByteConvert.getShort(buffer[22], buffer[23]);
            int count = 0;
            int sceneCount = count = ByteConvert.getInt(buffer, 24);
            // Each scene entry is 20 bytes: a 4-byte ID, then a 16-byte GBK name. Example: an
            // 88-byte packet claiming 5 scenes parses only min(5, (88−28)/20) = 3 entries.
            count = Math.min(sceneCount, (buffer.length - 28) / 20);
            Log.v(TAG, "packetCnt=" + totalPacket + " packetIdx=" + packetSequence + " sceneCnt=" + sceneCount);
            if (sceneCount > 0 && totalPacket > 0) {
                // The first accepted packet fixes the expected packet count until the next
                // clearData.
                if (receiveSecenePacket == null) {
                    receiveSecenePacket = new boolean[totalPacket];
                }
                // Out-of-range sequences are ignored, and repeats are dropped so a resent packet
                // does not add its scenes twice.
                if (packetSequence < 1 || packetSequence > receiveSecenePacket.length) {
                    return;
                }
                if (receiveSecenePacket[packetSequence - 1]) {
                    return;
                }
                receiveSecenePacket[packetSequence - 1] = true; // 收到此序号数据包
                Scene scene = null;
                for (int num = 0; num < count; num++) {
                    try {
                        scene = new Scene();
                        scene.setSceneID(String.valueOf(ByteConvert.getInt(buffer, 28 + num * 20)));
                        // trim removes the space or NUL padding of the fixed 16-byte name field.
                        scene.setSceneName(new String(buffer, 32 + num * 20, 16, "GBK").trim());
                        System.out.println("-----------情景模式---------------" + scene.getSceneName());
                        mScenes.add(scene);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                receiveSecenePacket[packetSequence - 1] = true;
                boolean finish = true;
                // 检查接收数据是否完全
                for (boolean bl : receiveSecenePacket) {
                    if (!bl) {
                        finish = false;
                        break;
                    }
                }
                finishRecSecene = finish;
                // 情景信息接收完全后刷新列表
                if (finishRecSecene) {
                    // HIDE_PROMPT hides the dialog, stops the timeout and redraws the grid, and
                    // LOAD_SCENE redraws it again.
                    mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                    mHandler.obtainMessage(HANDLER_MSG_LOAD_SCENE).sendToTarget();
                }
            }

        }
    }

    /**
     * 情景控制操作
     *
     * @param buffer 返回数据
     */
    private synchronized void controlSceneData(byte[] buffer) {
        String hint = null;
        System.out.println("收到情景控制包");
        if (buffer.length < 24) {
            return;
        }
        // The result int at offset 20 maps −1, −2 and 0 to hints. Any other code sends no message,
        // so the dialog stays until the timeout fires.
        int result = ByteConvert.getInt(buffer, 20);
        switch (result) {
            case -1:
                hint = getString(R.string.infrared_pwd_wrong);
                break;
            case -2:

                hint = getString(R.string.have_no_senece);
                break;
            case 0:
                hint = getString(R.string.cao_zuo_cheng_gong);
                break;
        }
        // 关闭界面显示效果
        if (hint != null) {
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, hint).sendToTarget();
        }
    }

    /**
     * Created in initData on the UI thread, so handleMessage runs on the main thread and may touch
     * views, whichever thread sends the message.
     */
    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_HIDE_PROMPT:
                    hideProgressDialog();// 关闭等待状态
                    mControlSceneAdapter.notifyDataSetChanged();
                    if (msg.obj != null) {
                        String hint = (String) msg.obj;
                        showToast(hint);
                    }
                    // 停止超时线程
                    mTimeoutThread.setTimeOut(false);
                    refreshableGridView.finishRefreshing();
                    break;
                case HANDLER_MSG_LOAD_SCENE:// 情景信息加载完成
                    mControlSceneAdapter.notifyDataSetChanged();// 通知Adapter更新数据
                    refreshableGridView.finishRefreshing();
                    break;
            }
        }
    }

}
