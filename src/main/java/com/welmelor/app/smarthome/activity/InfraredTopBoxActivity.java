/*
 * Shows a 29-key set-top-box remote for one infrared gateway and, depending on the isCtrl extra,
 * either sends a learned key code or asks the gateway to learn one. initData reads the Infrared
 * entity and the mode, then getKeyState either redraws from the shared SmartConfigs.keyState list
 * of learned key IDs or requests that list over UDP. Gateway replies arrive as ReceiveData events,
 * are parsed by byte offset, update keyState and post messages to MyHander, which closes the
 * loading dialog, shows toasts and redraws buttons. A TimeoutThread reports failure when no reply
 * comes, and learning runs a 60-second countdown thread beside a cancellable dialog. Key-list and
 * control packets go straight to the gateway on a LAN and otherwise through SmartConfigs.ddnsIp on
 * port 9888, while learn and cancel packets always go to the gateway IP and SmartConfigs.port.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Key IDs 62 through 90 are shared by updateView, onClick and the gateway's key list, and each of
 * the 29 buttons owns exactly one of them.
 */
public class InfraredTopBoxActivity extends EventBaseActivity {

    /**
     * Set to this again in initView; used as the Context for dialogs, inflation and string
     * lookups.
     */
    private InfraredTopBoxActivity instance = this;
    private RelativeLayout left_rl;
    private Button btnRemoteID1;
    private Button btnRemoteID2;
    private Button btnRemoteID3;
    private Button btnRemoteID4;
    private Button btnRemoteID5;
    private Button btnRemoteID6;
    private Button btnRemoteID7;
    private Button btnRemoteID8;
    private Button btnRemoteID9;
    private Button btnRemoteID10;
    private Button btnRemoteID11;
    private Button btnRemoteID12;
    private Button btnRemoteID13;
    private Button btnRemoteID14;
    private Button btnRemoteID15;
    private Button btnRemoteID16;
    private Button btnRemoteID17;
    private Button btnRemoteID18;
    private Button btnRemoteID19;
    private Button btnRemoteID20;
    private Button btnRemoteID21;
    private Button btnRemoteID22;
    private Button btnRemoteID23;
    private Button btnRemoteID24;
    private Button btnRemoteID25;
    private Button btnRemoteID26;
    private Button btnRemoteID27;
    private Button btnRemoteID28;
    private Button btnRemoteID29;
    //=======================板子控制================================
    public static UDPProtocol udpProtocol;
    /**
     * Static gateway entity from the "infrared" extra; its isLan() picks direct or relayed
     * sending, and onEventMainThread uses the same flag to decide whether to strip a 20-byte
     * prefix.
     */
    public static Infrared mInfrared;
    /**
     * Last status int read at offset 16 of a key reply or a clear reply.
     */
    private int state = 0; //网关控制是否成功
    private MyHander mHandler;
    private LoadingDialog mLoadingDialog;
    /**
     * What codes for MyHander: 10 closes the loading dialog and toasts msg.obj if present, 20
     * redraws from keyState, 30 ends learning, 40 shows the countdown value.
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;
    private static final int HANDLER_MSG_UPDATEVIEW = 20;
    private static final int HANDLER_MSG_QUIT_LEARNING = 30;
    private static final int HANDLER_MSG_SHOWTEXTIME = 40;
    /**
     * At most one pending timeout; startTimeOutThread interrupts the previous one before arming a
     * new one.
     */
    private TimeoutThread mTimeoutThread;
    /**
     * Sent as the controller ID in every learn, cancel and control packet.
     */
    private int telecontrollerNO = 3; //遥控器类型
    /**
     * irName, irID and irType remember the key last sent for learning, so the cancel button can
     * resend it and a learning-success reply knows which ID to add to keyState.
     */
    private String irName;
    private int irID;
    private int irType;
    /**
     * Seconds left in the learning countdown; the countdown thread decrements it and MyHander
     * reads it when handling code 40.
     */
    private int time;
    /**
     * Volatile because the countdown thread reads it on every loop while the main thread clears it
     * on success, on quit and on long-press cancel.
     */
    private volatile boolean isLearn = false;
    private AlertDialog show60Dialog;
    private TextView txtTime;
    /**
     * At most one countdown runs; show60Dialog interrupts the old one and onDestroy interrupts the
     * current one.
     */
    private Thread mCountdownThread;
    /**
     * True makes key presses send learned codes; false makes them start learning. Read from the
     * "isCtrl" extra.
     */
    private boolean isCtrl = false;



    @Override
    protected int getLayoutId() {
        return R.layout.infrared_topbox;
    }

    @Override
    public void initView() {


        instance = this;
        left_rl = (RelativeLayout) findViewById(R.id.left_rl);

        // The 29 key buttons in layout order; for the arrow and OK keys this order differs from
        // key ID order, as the mapping in updateView shows.
        btnRemoteID1 = (Button) findViewById(R.id.btnRemoteID1);
        btnRemoteID2 = (Button) findViewById(R.id.btnRemoteID2);
        btnRemoteID3 = (Button) findViewById(R.id.btnRemoteID3);
        btnRemoteID4 = (Button) findViewById(R.id.btnRemoteID4);
        btnRemoteID5 = (Button) findViewById(R.id.btnRemoteID5);
        btnRemoteID6 = (Button) findViewById(R.id.btnRemoteID6);
        btnRemoteID7 = (Button) findViewById(R.id.btnRemoteID7);
        btnRemoteID8 = (Button) findViewById(R.id.btnRemoteID8);
        btnRemoteID9 = (Button) findViewById(R.id.btnRemoteID9);
        btnRemoteID10 = (Button) findViewById(R.id.btnRemoteID10);
        btnRemoteID11 = (Button) findViewById(R.id.btnRemoteID11);
        btnRemoteID12 = (Button) findViewById(R.id.btnRemoteID12);
        btnRemoteID13 = (Button) findViewById(R.id.btnRemoteID13);
        btnRemoteID14 = (Button) findViewById(R.id.btnRemoteID14);
        btnRemoteID15 = (Button) findViewById(R.id.btnRemoteID15);
        btnRemoteID16 = (Button) findViewById(R.id.btnRemoteID16);
        btnRemoteID17 = (Button) findViewById(R.id.btnRemoteID17);
        btnRemoteID18 = (Button) findViewById(R.id.btnRemoteID18);
        btnRemoteID19 = (Button) findViewById(R.id.btnRemoteID19);
        btnRemoteID20 = (Button) findViewById(R.id.btnRemoteID20);
        btnRemoteID21 = (Button) findViewById(R.id.btnRemoteID21);
        btnRemoteID22 = (Button) findViewById(R.id.btnRemoteID22);
        btnRemoteID23 = (Button) findViewById(R.id.btnRemoteID23);
        btnRemoteID24 = (Button) findViewById(R.id.btnRemoteID24);
        btnRemoteID25 = (Button) findViewById(R.id.btnRemoteID25);
        btnRemoteID26 = (Button) findViewById(R.id.btnRemoteID26);
        btnRemoteID27 = (Button) findViewById(R.id.btnRemoteID27);
        btnRemoteID28 = (Button) findViewById(R.id.btnRemoteID28);
        btnRemoteID29 = (Button) findViewById(R.id.btnRemoteID29);


        // Only the back area gets a listener here; the key buttons are dispatched by id in
        // onClick.
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Marks every learned key by swapping its button's background; it only sets drawables and does
     * not reset buttons whose IDs are absent, so an emptied list leaves earlier backgrounds in
     * place.
     */
    private void updateView() {
        if (SmartConfigs.keyState == null || SmartConfigs.keyState.size() == 0) {
            return;
        }
        // IDs outside 62 to 90 match no branch and are skipped. The arrow keys are out of button
        // order: 64 is button 3, 65 button 7, 66 button 4, 67 button 6 and 68 button 5.
        for (int i = 0; i < SmartConfigs.keyState.size(); i++) {
            if (SmartConfigs.keyState.get(i) == 62) {//开关
                btnRemoteID1.setBackgroundResource(R.drawable.switch_on);
            } else if (SmartConfigs.keyState.get(i) == 63) {//静音
                btnRemoteID2.setBackgroundResource(R.drawable.mute);
            } else if (SmartConfigs.keyState.get(i) == 64) {
                btnRemoteID3.setBackgroundResource(R.drawable.up);
            } else if (SmartConfigs.keyState.get(i) == 65) {
                btnRemoteID7.setBackgroundResource(R.drawable.down);
            } else if (SmartConfigs.keyState.get(i) == 66) {
                btnRemoteID4.setBackgroundResource(R.drawable.left);
            } else if (SmartConfigs.keyState.get(i) == 67) {
                btnRemoteID6.setBackgroundResource(R.drawable.right);
            } else if (SmartConfigs.keyState.get(i) == 68) {
                btnRemoteID5.setBackgroundResource(R.drawable.forbid);
            } else if (SmartConfigs.keyState.get(i) == 69) {//CH-
                btnRemoteID8.setBackgroundResource(R.drawable.channel_reduction);
            } else if (SmartConfigs.keyState.get(i) == 70) {//CH+
                btnRemoteID9.setBackgroundResource(R.drawable.channel_plus);
            } else if (SmartConfigs.keyState.get(i) == 71) {//VOLUIME-
                btnRemoteID10.setBackgroundResource(R.drawable.volume_reduction);
            } else if (SmartConfigs.keyState.get(i) == 72) {//VOLUMN+
                btnRemoteID11.setBackgroundResource(R.drawable.volume);
            } else if (SmartConfigs.keyState.get(i) == 73) {
                btnRemoteID12.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 74) {
                btnRemoteID13.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 75) {
                btnRemoteID14.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 76) {
                btnRemoteID15.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 77) {
                btnRemoteID16.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 78) {
                btnRemoteID17.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 79) {
                btnRemoteID18.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 80) {
                btnRemoteID19.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 81) {
                btnRemoteID20.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 82) {
                btnRemoteID21.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 83) {
                btnRemoteID22.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 84) {
                btnRemoteID23.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 85) {
                btnRemoteID24.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 86) {
                btnRemoteID25.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 87) {
                btnRemoteID26.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 88) {
                btnRemoteID27.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 89) {
                btnRemoteID28.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 90) {
                btnRemoteID29.setBackgroundResource(R.drawable.universal);
            }

        }
    }

    /**
     * Arms a fresh timeout that posts code 10 with msg when it fires, so the loading dialog closes
     * and msg is toasted. The time parameter shadows the countdown field of the same name.
     */
    public void startTimeOutThread(int time, String msg) {
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        // The callback only posts through mHandler, so the dialog and toast work runs on the
        // handler's thread whichever thread calls timeOutCall.
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, time, true);
        mTimeoutThread.start();
    }


    /**
     * A non-empty cached key list skips the network and just redraws; otherwise it shows a loading
     * dialog, arms a 3000 timeout and asks the gateway for its learned keys, whose reply is
     * handled in the CMD_ZNBOX_GET_IR_OK_REP branch.
     */
    private void getKeyState() {
        if (SmartConfigs.keyState != null
                && SmartConfigs.keyState.size() > 0) {
            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
        } else {
            mLoadingDialog = new LoadingDialog(instance, instance.getString(R.string.jia_zai_zhong), false);
            mLoadingDialog.showDialog();
            // If no key list arrives in time, the get_keystate text is toasted and the dialog
            // closes.
            startTimeOutThread(3000, instance.getString(R.string.get_keystate));
            // On a LAN the request goes to the gateway's own address; otherwise it goes to the
            // relay with the gateway IP and port packed into the packet.
            if (mInfrared.isLan()) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
            } else {
                UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888,
                        udpProtocol.getir(mInfrared.getGatewayIP(), mInfrared.getPort(), mInfrared.getGatewayID(), SmartConfigs.password));
            }

        }
    }

    /**
     * Created with the no-argument Handler constructor in initData, so it runs on the Looper of
     * the thread that runs initData.
     */
    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_HIDE_PROMPT:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.closeDialog();
                    }
                    // A null obj means close silently; the key-list reply uses this to hide the
                    // loading dialog with no toast.
                    if (msg.obj != null) {
                        String msgStr = (String) msg.obj;
                        showToast(msgStr);
                    }
                    if (mTimeoutThread != null) {
                        // Called after every prompt, whether a reply or the timeout itself posted
                        // it, on whichever timeout thread is current.
                        mTimeoutThread.setTimeOut(false);
                    }
                    break;
                case HANDLER_MSG_UPDATEVIEW:
                    updateView();
                    break;
                case HANDLER_MSG_QUIT_LEARNING:
                    // Does nothing if no learning dialog was ever shown; clearing isLearn also
                    // ends the countdown loop at its next check.
                    if (show60Dialog != null) {
                        showToast(R.string.quit_learning);
                        isLearn = false;
                        show60Dialog.dismiss();
                    }
                    break;
                case HANDLER_MSG_SHOWTEXTIME:
                    // time is written by the countdown thread; this message carries no value and
                    // reads the field when handled.
                    txtTime.setText(time + "");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        // Expects a Serializable "infrared" extra and a boolean "isCtrl" extra in the starting
        // intent.
        Bundle extras = instance.getIntent().getExtras();
        mInfrared = (Infrared) extras.getSerializable("infrared");

        isCtrl = extras.getBoolean("isCtrl");
        // The handler and protocol must exist before getKeyState, which posts to the one and
        // builds packets with the other.
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        getKeyState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt makes the countdown's current or next sleep throw; the exception is
        // caught, so that thread stops without dismissing its dialog or posting more messages.
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
    }


    /**
     * Runs on the main thread for every ReceiveData event, so any packet type reaching the bus is
     * filtered by the header checks below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData event) {
        System.out.println("---------------ConditionControl-onRecord--------------------");
        byte[] data;
        // LAN packets are used as received; relayed packets carry a 20-byte prefix that is
        // dropped, so a 56-byte relayed packet becomes 36 bytes of gateway data.
        if (mInfrared.isLan()) {
            data = event.getData();

        } else {
            if (event.getData() == null || event.getData().length < 20) {
                return;
            }
            data = new byte[event.getData().length - 20];
            System.arraycopy(event.getData(), 20, data, 0, data.length);

        }
        // The header needs 16 bytes: the packet type int at offset 8 and the command int at offset
        // 12.
        if (data == null || data.length < 16) {
            return;
        }
        int packType = ByteConvert.getInt(data, 8); // 类型
        int cmd = ByteConvert.getInt(data, 12); // 命令


        // The extra 20-byte check guarantees the status or count int at offset 16 exists.
        if (packType == PackType.TP_ZNBOX.getValue() && data.length >= 20) {//解析网关返回数据的类型
            if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
                state = ByteConvert.getInt(data, 16);
                // In control mode only 0 and 1 are handled; any other status leaves the loading
                // dialog up until the timeout fires.
                if (isCtrl) {
                    switch (state) {
                        case 0://操作成功
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_success)).sendToTarget();
                            break;
                        case 1://操作失败
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_fail)).sendToTarget();
                            break;
                    }

                } else {
                    // In learning mode 2, 3 and 8 are handled; other status values are ignored.
                    switch (state) {
                        case 2://学习成功
                            // The contains check keeps keyState free of duplicates when the same
                            // key is learned twice.
                            if (!SmartConfigs.keyState.contains(irID)) {
                                SmartConfigs.keyState.add(irID);
                            }
                            // Clearing isLearn stops the countdown loop at its next check, after
                            // which that thread dismisses the dialog.
                            isLearn = false;
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong)).sendToTarget();
                            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
                            break;
                        case 3://学习失败
                            // A failure leaves isLearn true, so the dialog and countdown keep
                            // running and the user can retry or cancel.
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_shi_bai)).sendToTarget();

                            break;
                        case 8://超出学习时间

                            // Code 30 dismisses the dialog and clears isLearn, ending the
                            // countdown.
                            mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING).sendToTarget();
                            break;
                    }

                }
            } else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
                // Key IDs are 4-byte ints from offset 20, and the count is capped by the bytes
                // present: a declared 5 in a 32-byte packet gives min(5, (32 - 20) / 4) = 3, so
                // only offsets 20, 24 and 28 are read.
                int keyCount = Math.min(ByteConvert.getInt(data, 16), (data.length - 20) / 4);
                // The branch tests the declared count, not keyCount, so a positive count with no
                // payload still reaches the loops with zero iterations.
                if (ByteConvert.getInt(data, 16) > 0) {//按键数量大于0

                    // Merging adds gateway IDs not yet known locally and never removes local IDs
                    // the gateway did not report.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        for (int i = 0; i < keyCount; i++) {//网关真实状态
                            if (!SmartConfigs.keyState.contains(ByteConvert.getInt(data, 20 + i * 4))) {//网关状态与本地数据不同的状态
                                SmartConfigs.keyState.add(ByteConvert.getInt(data, 20 + i * 4));
                                System.out.println("收到：" + ByteConvert.getInt(data, 20 + i * 4));
                            }

                        }
                    } else {
                        // With no usable local list, the gateway's IDs become the list as sent, in
                        // order.
                        SmartConfigs.keyState = new ArrayList<>();
                        for (int i = 0; i < keyCount; i++) {//网关真实状态
                            SmartConfigs.keyState.add(ByteConvert.getInt(data, 20 + i * 4));
                            System.out.println("收到：" + ByteConvert.getInt(data, 20 + i * 4));

                        }
                    }


                } else {//按键数量为0
                    // A zero count empties the existing list or creates an empty one, so keyState
                    // is non-null afterwards either way.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        SmartConfigs.keyState.clear();
                    } else {
                        SmartConfigs.keyState = new ArrayList<>();
                    }
                }
                // Code 10 with no text closes the loading dialog silently, then code 20 redraws
                // from the updated list.
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
            } else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
                // The clear reply's status is only stored; nothing else reads it on this path.
                state = ByteConvert.getInt(data, 16);
                //返回清空红外库是否成功
            }
        }
    }
    /**
     * Remembers the key for the cancel button and for the success reply, then sends a learn packet
     * with type argument 2 straight to the gateway IP and SmartConfigs.port, whatever isLan()
     * returns.
     */
    private void setInfra(String name, int id, int type) {
        irName = name;
        irID = id;
        irType = type;
        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 2, id, name, telecontrollerNO, mInfrared.getGatewayID(), type));
    }


    /**
     * Dispatches by view id; every branch passes type 0 and infrared ID 0 to control, or type 0 to
     * setInfra, and differs only in key ID and label.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRemoteID1) {
            if (isCtrl) {
                control(0, 62, getString(R.string.close), 0, telecontrollerNO);

            } else {
                // show60Dialog runs before setInfra, so the countdown is running before the learn
                // packet leaves; irID is already set in this same click before the cancel button
                // can be tapped.
                show60Dialog();

                setInfra(getString(R.string.close), 62, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID2) {
            if (isCtrl) {
                control(0, 63, getString(R.string.jin_yin), 0, telecontrollerNO);


            } else {
                show60Dialog();
                setInfra(getString(R.string.jin_yin), 63, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID3) {
            if (isCtrl) {
                control(0, 64, getString(R.string.up), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.up), 64, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID4) {
            if (isCtrl) {
                control(0, 66, getString(R.string.left), 0, telecontrollerNO);

            } else {
                show60Dialog();
                setInfra(getString(R.string.left), 66, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID5) {
            if (isCtrl) {
                control(0, 68, getString(R.string.que_ding), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.que_ding), 68, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID6) {

            if (isCtrl) {
                control(0, 67, getString(R.string.right), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.right), 67, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID7) {

            if (isCtrl) {
                control(0, 65, getString(R.string.down), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.down), 65, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID8) {

            if (isCtrl) {
                control(0, 69, getString(R.string.ch_jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.ch_jian), 69, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID9) {

            if (isCtrl) {
                control(0, 70, getString(R.string.ch_jia), 0, telecontrollerNO);
            } else {

                show60Dialog();
                setInfra(getString(R.string.ch_jia), 70, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID10) {

            if (isCtrl) {
                control(0, 71, getString(R.string.vol_jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.vol_jian), 71, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID11) {

            if (isCtrl) {
                control(0, 72, getString(R.string.vol_jia), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.vol_jia), 72, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID12) {

            if (isCtrl) {
                control(0, 73, getString(R.string.shang_ye), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.shang_ye), 73, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID13) {

            if (isCtrl) {
                control(0, 74, getString(R.string.xia_ye), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.xia_ye), 74, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID14) {

            if (isCtrl) {
                control(0, 75, getString(R.string.zhu_ye), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.zhu_ye), 75, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID15) {

            if (isCtrl) {
                control(0, 76, getString(R.string.back), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.back), 76, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID16) {

            if (isCtrl) {
                control(0, 77, getString(R.string.one), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.one), 77, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID17) {

            if (isCtrl) {
                control(0, 78, getString(R.string.two), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.two), 78, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID18) {

            if (isCtrl) {
                control(0, 79, getString(R.string.three), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.three), 79, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID19) {

            if (isCtrl) {
                control(0, 80, getString(R.string.four), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.four), 80, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID20) {

            if (isCtrl) {
                control(0, 81, getString(R.string.five), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.five), 81, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID21) {

            if (isCtrl) {
                control(0, 82, getString(R.string.six), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.six), 82, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID22) {

            if (isCtrl) {
                control(0, 83, getString(R.string.seven), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.seven), 83, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID23) {
            if (isCtrl) {
                control(0, 84, getString(R.string.eight), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.eight), 84, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID24) {
            if (isCtrl) {
                control(0, 85, getString(R.string.nine), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.nine), 85, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID25) {
            if (isCtrl) {
                control(0, 86, getString(R.string.zero), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.zero), 86, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID26) {
            if (isCtrl) {
                control(0, 87, getString(R.string.A), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.A), 87, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID27) {
            if (isCtrl) {
                control(0, 88, getString(R.string.B), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.B), 88, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID28) {
            if (isCtrl) {
                control(0, 89, getString(R.string.C), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.C), 89, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID29) {
            if (isCtrl) {
                control(0, 90, getString(R.string.D), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.D), 90, 0);
            }
        }


    }


    /**
     * Sets isLearn, shows the learning dialog and starts a countdown thread that ticks time down
     * from 60 once per second.
     */
    private void show60Dialog() {
        isLearn = true;
        View inflater = LayoutInflater.from(instance).inflate(R.layout.infrared_60_dialog, null);
        show60Dialog = new AlertDialog.Builder(instance).create();
        show60Dialog.setView(inflater, 0, 0, 0, 0);
        show60Dialog.show();
        final Button btnCancel = (Button) inflater.findViewById(R.id.btnCancel);
        txtTime = (TextView) inflater.findViewById(R.id.txtTime);
        // Reset before the old countdown is stopped; until it stops, that old thread can still
        // decrement this field.
        time = 60;
        txtTime.setText(time + "");
        // Stopping the old countdown keeps a single thread decrementing time.
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
        // Captured so this thread dismisses the dialog it was started with, even if a later call
        // replaces show60Dialog.
        final AlertDialog dialog = show60Dialog;
        mCountdownThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Runs at most 60 one-second ticks and stops early once isLearn is cleared;
                    // each tick posts code 40 so the label shows the new value.
                    for (int i = 0; i < 60&&isLearn; i++) {
                        Thread.sleep(1000L);
                        time--;
                        mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();

                        // i == 59 is the 60th tick, when time has reached 0; the code-10 message
                        // toasts the timeout and also closes any loading dialog.
                        if (i == 59) {
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.learning_time_out)).sendToTarget();
                        }
                    }
                    // Reached when the loop ends by timeout or by isLearn being cleared, but not
                    // when the thread is interrupted.
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mCountdownThread.start();

        // Long press ends learning locally only: no packet is sent, and the countdown exits at its
        // next check.
        btnCancel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                isLearn = false;
                show60Dialog.dismiss();
                return true;
            }
        });
        // Short press sends the remembered key with type argument 8 and leaves the dialog open; it
        // closes on a status-8 reply, on a success, or when the countdown ends.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));


            }
        });
    }

    /**
     * Sends a key only if its ID is in keyState; a null list or a missing ID gives the
     * hai_mei_xue_xi prompt instead.
     */
    private void control(int type, int keyID, String name, int infraredID, int controllerID) {
        if (SmartConfigs.keyState == null) {
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
        } else {
            boolean isCanSend = false;
            // keyState holds no duplicates when filled through this class, so a found key is
            // normally sent once.
            for (Integer id : SmartConfigs.keyState) {
                if (id == keyID) {
                    isCanSend = true;
                    mLoadingDialog = new LoadingDialog(instance, instance.getString(R.string.dev_controling), false);
                    mLoadingDialog.showDialog();
                    // If no control reply arrives before the 3000 timeout fires, control_fail is
                    // toasted and the loading dialog closes.
                    startTimeOutThread(3000, getString(R.string.control_fail));
                    // Same routing as getKeyState: direct on a LAN, otherwise through the relay
                    // with the gateway address and port inside the packet.
                    if (mInfrared.isLan()) {

                        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, type, keyID, name, controllerID, mInfrared.getGatewayID(), infraredID));
                    } else {
                        UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888,
                                udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, type, keyID, name, controllerID, mInfrared.getGatewayID(), infraredID));

                    }

                }
            }
            // No matching ID was found, so nothing was sent and no loading dialog was opened.
            if (!isCanSend) {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
            }

        }
    }
}
