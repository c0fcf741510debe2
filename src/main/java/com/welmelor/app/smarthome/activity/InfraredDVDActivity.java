/*
 * Shows a 23-key remote-control screen that either sends a learned infrared key through a gateway
 * or teaches the gateway a new key, depending on the "isCtrl" extra. initData reads the Infrared
 * device and mode from the intent, creates the handler and packet builder, then asks the gateway
 * for its learned keys unless SmartConfigs.keyState already holds entries. Gateway replies arrive
 * through EventBus on the main thread, update the shared static SmartConfigs.keyState list and
 * post messages to MyHander, which closes the loading dialog, shows toasts, redraws learned keys
 * and refreshes the countdown. LAN devices are addressed at the gateway IP directly; others go to
 * SmartConfigs.ddnsIp on port 9888 with the gateway IP and port in the payload.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.content.Intent;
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

public class InfraredDVDActivity extends EventBaseActivity {

    /**
     * Used as the Context for dialogs and to read the launching intent; it is set to this here and
     * again in initView.
     */
    private InfraredDVDActivity instance = this;

    private LoadingDialog mLoadingDialog;
    private RelativeLayout left_rl;
    /**
     * Static, so it is shared by every instance of this screen and replaced each time initData
     * runs.
     */
    public static Infrared mInfrared;
    public static UDPProtocol udpProtocol;
    private TimeoutThread mTimeoutThread;
    /**
     * Holds the int read at offset 16 of the latest IR or clear-data reply; the switch in
     * onEventMainThread reads it right after it is assigned.
     */
    private int state = 0; // 命令的执行状态，0x00:执行成功，0x01：执行失败，0x02：学习成功，0x03：学习失败，0x08：退出学习状态
    /**
     * Fixed value sent as the controller number in every setInfrared packet, for learning, cancel
     * and control alike.
     */
    private int telecontrollerNO = 4; //红外遥控器ID
    /**
     * irID, irName and irType keep the key last passed to setInfra, so the cancel button can
     * resend them with op 8 and a learn-success reply can record irID.
     */
    private int irID;
    private String irName;
    private int irType;
    private MyHander mHandler;
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;// 隐藏Dialog
    private static final int HANDLER_MSG_UPDATEVIEW = 20;
    private static final int HANDLER_MSG_QUIT_LEARNING = 30;
    private static final int HANDLER_MSG_SHOWTEXTIME = 40;

    /**
     * Volatile because the main thread writes it and the countdown thread reads it as its loop
     * condition.
     */
    private volatile boolean isLearn = false;
    private AlertDialog show60Dialog;
    private Thread mCountdownThread;
    private TextView txtTime;
    /**
     * Seconds left in the learning countdown; decremented on the countdown thread and shown on the
     * main thread through HANDLER_MSG_SHOWTEXTIME.
     */
    private int time;
    /**
     * True means a key tap sends a control command; false means a tap starts learning that key.
     * Read from the intent extras, false when absent.
     */
    private boolean isCtrl = false;


    @Override
    protected int getLayoutId() {
        return R.layout.infrared_dvd;
    }

    //按键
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

    /**
     * 接收网关返回的消息
     *
     * @param receiveData
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData receiveData) {
        System.out.println("---------------ConditionControl-onRecord--------------------");


        byte[] received_data;// 接收到的数据包
        int packType;// 数据包的类型
        int command;// 数据包的命令

        // LAN replies are used as received; remote replies carry a 20-byte prefix before the same
        // layout, so a 44-byte remote packet becomes a 24-byte payload.
        if (mInfrared.isLan() == true) {
            received_data = receiveData.getData();
        } else {
            byte[] tmpData = receiveData.getData();
            if (tmpData == null || tmpData.length < 20) {
                return;
            }
            received_data = new byte[tmpData.length - 20];// 接收到的数据包
            System.arraycopy(tmpData, 20, received_data, 0, received_data.length);
        }
        // The header the code reads spans the first 20 bytes, so shorter payloads are dropped
        // without any message.
        if (received_data == null || received_data.length < 20) {
            return;
        }

        packType = ByteConvert.getInt(received_data, 8);
        command = ByteConvert.getInt(received_data, 12);
        if (packType == PackType.TP_ZNBOX.getValue()) {
            if (command == Gateway.CMD_ZNBOX_IR_REP.getValue()) {// 收到红外操作结果的返回包
                state = ByteConvert.getInt(received_data, 16);
                // In control mode only status 0 and 1 close the loading dialog; any other status
                // leaves it open until the 3-second timer fires.
                if (isCtrl) {
                    switch (state) {
                        case 0:
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_success))
                                    .sendToTarget();
                            break;
                        case 1:
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_fail))
                                    .sendToTarget();
                            break;
                    }
                } else {
                    // Learn success records the key last sent by setInfra, then redraws so that
                    // key's button shows its learned image.
                    if (state == 2) {
                        SmartConfigs.keyState.add(irID);
                        isLearn = false;
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong))
                                .sendToTarget();
                        mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
                    } else if (state == 3) {
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_shi_bai))
                                .sendToTarget();
                    } else if (state == 8) {
                        mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING)
                                .sendToTarget();
                    }
                }

            } else if (command == Gateway.CMD_ZNBOX_GET_IR_OK_REP
                    .getValue()) {// 收到获取红外学习键状态结果的返回包
                // Clamps the reported count to the ids that fit in the payload: a count of 5 in a
                // 28-byte payload gives (28 - 20) / 4 = 2 ids read.
                int keyCount = Math.min(ByteConvert.getInt(received_data, 16),
                        (received_data.length - 20) / 4);
                // Branches on the raw count, not the clamped one, so a positive count with no id
                // bytes still takes the merge path and adds nothing.
                if (ByteConvert.getInt(received_data, 16) > 0) {
                    // A non-empty cached list gets only ids it lacks appended; otherwise a new
                    // list receives every id in packet order without a duplicate check.
                    if (SmartConfigs.keyState != null
                            && SmartConfigs.keyState.size() > 0) {
                        for (int i = 0; i < keyCount; i++) {
                            if (!SmartConfigs.keyState.contains(ByteConvert
                                    .getInt(received_data, 20 + i * 4))) {
                                SmartConfigs.keyState.add(ByteConvert
                                        .getInt(received_data, 20 + i * 4));
                                System.out.println("收到："
                                        + ByteConvert.getInt(received_data,
                                        20 + i * 4));
                            }
                        }
                    } else {
                        SmartConfigs.keyState = new ArrayList<Integer>();
                        for (int i = 0; i < keyCount; i++) {
                            SmartConfigs.keyState.add(ByteConvert.getInt(
                                    received_data, 20 + i * 4));
                            System.out.println("收到："
                                    + ByteConvert
                                    .getInt(received_data, 20 + i * 4));
                        }
                    }

                } else {
                    // A count of zero or less empties the cache, so updateView then returns early
                    // and changes no button.
                    if (SmartConfigs.keyState != null
                            && SmartConfigs.keyState.size() > 0) {
                        SmartConfigs.keyState.clear();
                    } else {
                        SmartConfigs.keyState = new ArrayList<Integer>();
                    }
                }
                // No text is attached, so this only closes the loading dialog and stops the timer,
                // without a toast.
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
            } else if (command == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP
                    .getValue()) {
                // Clear-data replies only store the status; nothing else reacts to them here.
                state = ByteConvert.getInt(received_data, 16);
            }
        }
    }

    @Override
    public void initView() {
        instance = this;

        left_rl = (RelativeLayout) findViewById(R.id.left_rl);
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

        // Only the back area gets a listener here; key taps reach onClick below, which tells the
        // keys apart by view id.
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfraredDVDActivity.this.finish();
            }
        });
    }

    /**
     * Only sets images for keys found in the cache and never resets the others. Ids 91 to 113
     * mostly follow button order, but 94 goes to button 7, 95 to button 4, 96 to button 6 and 97
     * to button 5, matching the ids sent in onClick.
     */
    private void updateView() {
        if (SmartConfigs.keyState == null || SmartConfigs.keyState.size() == 0)
            return;
        for (int i = 0; i < SmartConfigs.keyState.size(); i++) {
            if (SmartConfigs.keyState.get(i) == 91) {
                btnRemoteID1.setBackgroundResource(R.drawable.switch_on);
            } else if (SmartConfigs.keyState.get(i) == 92) {
                btnRemoteID2.setBackgroundResource(R.drawable.mute);
            } else if (SmartConfigs.keyState.get(i) == 93) {
                btnRemoteID3.setBackgroundResource(R.drawable.up);
            } else if (SmartConfigs.keyState.get(i) == 94) {
                btnRemoteID7.setBackgroundResource(R.drawable.down);
            } else if (SmartConfigs.keyState.get(i) == 95) {
                btnRemoteID4.setBackgroundResource(R.drawable.left);
            } else if (SmartConfigs.keyState.get(i) == 96) {
                btnRemoteID6.setBackgroundResource(R.drawable.right);
            } else if (SmartConfigs.keyState.get(i) == 97) {
                btnRemoteID5.setBackgroundResource(R.drawable.forbid);
            } else if (SmartConfigs.keyState.get(i) == 98) {
                btnRemoteID8.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 99) {
                btnRemoteID9.setBackgroundResource(R.drawable.volume_reduction);
            } else if (SmartConfigs.keyState.get(i) == 100) {
                btnRemoteID10.setBackgroundResource(R.drawable.volume);
            } else if (SmartConfigs.keyState.get(i) == 101) {
                btnRemoteID11.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 102) {
                btnRemoteID12.setBackgroundResource(R.drawable.stop);
            } else if (SmartConfigs.keyState.get(i) == 103) {
                btnRemoteID13.setBackgroundResource(R.drawable.play);
            } else if (SmartConfigs.keyState.get(i) == 104) {
                btnRemoteID14.setBackgroundResource(R.drawable.reset);
            } else if (SmartConfigs.keyState.get(i) == 105) {
                btnRemoteID15.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 106) {
                btnRemoteID16.setBackgroundResource(R.drawable.previous);
            } else if (SmartConfigs.keyState.get(i) == 107) {
                btnRemoteID17.setBackgroundResource(R.drawable.rewind);
            } else if (SmartConfigs.keyState.get(i) == 108) {
                btnRemoteID18.setBackgroundResource(R.drawable.fast_forward);
            } else if (SmartConfigs.keyState.get(i) == 109) {
                btnRemoteID19.setBackgroundResource(R.drawable.next);
            } else if (SmartConfigs.keyState.get(i) == 110) {
                btnRemoteID20.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 111) {
                btnRemoteID21.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 112) {
                btnRemoteID22.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 113) {
                btnRemoteID23.setBackgroundResource(R.drawable.universal);
            }
        }
    }

    /**
     * 开始一个计时器,默认超时
     *
     * @param msg 提示信息
     */
    public void startTimeOutThread(int mTimeMs, final String msg) {
        // 如果已经有一个计时器则关掉
        if (mTimeoutThread != null) {
            // Interrupts the previous timer so two timers are not left running for one screen.
            mTimeoutThread.interrupt();
        }
        // On timeout the callback posts HIDE_PROMPT with msg, which closes the loading dialog and
        // toasts msg; going through mHandler keeps that work on the handler's thread.
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, mTimeMs, true);
        mTimeoutThread.start();
    }


    /**
     * Handles all UI changes for this screen. It is built with the no-argument constructor in
     * initData, so it runs on the looper of the thread that calls initData.
     */
    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case HANDLER_MSG_HIDE_PROMPT: /* 隐藏提示 */
                    // Every HIDE_PROMPT reaches this point, whether from a gateway reply, the
                    // timer itself, the countdown or control's not-learned check.
                    if (mLoadingDialog != null) {
                        mLoadingDialog.closeDialog();
                    }

                    if (msg.obj != null) {
                        String str = (String) msg.obj;
                        showToast(str);
                    }

                    // 如果是因为确认成功而走到这个类,必须关闭计时器
                    if (mTimeoutThread != null) {
                        mTimeoutThread.setTimeOut(false);
                    }
                    break;
                case HANDLER_MSG_UPDATEVIEW:
                    updateView();
                    break;

                case HANDLER_MSG_QUIT_LEARNING:
                    // Acts only if a learning dialog was ever created; the gateway's status 8
                    // reply reaches here after the cancel button sends op 8.
                    if (show60Dialog != null) {
                        showToast(R.string.quit_learning);
                        isLearn = false;
                        show60Dialog.dismiss();
                    }
                    break;
                case HANDLER_MSG_SHOWTEXTIME:
                    // time is written on the countdown thread just before this message is posted,
                    // so this shows the latest remaining seconds.
                    txtTime.setText(time + "");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        // Requires extras holding an "infrared" Serializable; without extras mBundle is null and
        // the next call throws.
        Intent mIntent = instance.getIntent();
        Bundle mBundle = mIntent.getExtras();
        mInfrared = (Infrared) mBundle.getSerializable("infrared");
        isCtrl = mBundle.getBoolean("isCtrl");
        // The handler must exist before getKeyState, which may post HANDLER_MSG_UPDATEVIEW to it
        // at once.
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();

        getKeyState();
    }

    @Override
    public void onClick(View view) {

        // Each key follows one pattern: control mode sends op 0 with the key's id, label and
        // irType 0; learn mode opens the countdown dialog, then sends op 2 through setInfra. The
        // ids here match those in updateView.
        if (view.getId() == R.id.btnRemoteID1) {
            if (isCtrl) {
                control(0, 91, getString(R.string.close), 0, telecontrollerNO);
            } else {
                // The dialog is opened first so isLearn is true and the countdown is running
                // before the learn packet goes out.
                show60Dialog();
                setInfra(getString(R.string.close), 91, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID2) {
            if (isCtrl) {
                control(0, 92, getString(R.string.jin_yin), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.jin_yin), 92, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID3) {
            //上跳
            if (isCtrl) {
                control(0, 93, getString(R.string.up), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.up), 93, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID4) {
            //左跳
            if (isCtrl) {
                control(0, 95, getString(R.string.left), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.left), 95, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID5) {
            if (isCtrl) {
                control(0, 97, getString(R.string.que_ding), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.que_ding), 97, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID6) {
            //右跳
            if (isCtrl) {
                control(0, 96, getString(R.string.right), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.right), 96, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID7) {
            //下跳
            if (isCtrl) {
                control(0, 94, getString(R.string.down), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.down), 94, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID8) {
            if (isCtrl) {
                control(0, 98, getString(R.string.chu_cang), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.chu_cang), 98, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID9) {
            if (isCtrl) {
                control(0, 99, getString(R.string.vol_jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.vol_jian), 99, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID10) {
            if (isCtrl) {
                control(0, 100, getString(R.string.vol_jia), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.vol_jia), 100, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID11) {
            if (isCtrl) {
                control(0, 101, getString(R.string.sheng_dao), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.sheng_dao), 101, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID12) {
            if (isCtrl) {
                control(0, 102, getString(R.string.zan_ting), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.zan_ting), 102, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID13) {
            if (isCtrl) {
                control(0, 103, getString(R.string.bo_fang), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.bo_fang), 103, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID14) {
            if (isCtrl) {
                control(0, 104, getString(R.string.ting_zhi), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.ting_zhi), 104, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID15) {
            if (isCtrl) {
                control(0, 105, getString(R.string.back), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.back), 105, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID16) {
            if (isCtrl) {
                control(0, 106, getString(R.string.shang_yi_shou), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.shang_yi_shou), 106, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID17) {
            if (isCtrl) {
                control(0, 107, getString(R.string.kuai_tui), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.kuai_tui), 107, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID18) {
            if (isCtrl) {
                control(0, 108, getString(R.string.kuai_jin), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.kuai_jin), 108, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID19) {
            if (isCtrl) {
                control(0, 109, getString(R.string.xia_yi_shou), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.xia_yi_shou), 109, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID20) {
            if (isCtrl) {
                control(0, 110, getString(R.string.A), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.A), 110, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID21) {
            if (isCtrl) {
                control(0, 111, getString(R.string.B), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.B), 111, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID22) {
            if (isCtrl) {
                control(0, 112, getString(R.string.C), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.C), 112, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID23) {
            if (isCtrl) {
                control(0, 113, getString(R.string.D), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(getString(R.string.D), 113, 0);
            }
        }
    }


    /**
     * A non-empty cache only triggers a redraw with no network request; otherwise the gateway is
     * queried and its reply is handled by the GET_IR_OK_REP branch.
     */
    private void getKeyState() {
        if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
        } else {
            mLoadingDialog = new LoadingDialog(instance,
                    getString(R.string.jia_zai_zhong), false);
            mLoadingDialog.showDialog();
            // If no reply closes the dialog within 3000 ms, the timer closes it and toasts
            // get_keystate.
            startTimeOutThread(3000, getString(R.string.get_keystate));
            if (mInfrared.isLan() == true) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
                        SmartConfigs.port, udpProtocol.getir(
                                mInfrared.getGatewayID(), SmartConfigs.password));
            } else {
                // Remote path: the packet goes to the DDNS host, with the gateway IP and port
                // placed in the request itself.
                UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getir(
                        mInfrared.getGatewayIP(), mInfrared.getPort(),
                        mInfrared.getGatewayID(), SmartConfigs.password));
            }
        }
    }

    /**
     * Stores the key before sending so the learn reply and the cancel button use the same id, name
     * and type; op 2 asks the gateway to start learning this key.
     */
    private void setInfra(String irName, int irID, int irType) {
        this.irName = irName;
        this.irID = irID;
        this.irType = irType;
        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
                SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 2, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
    }

    private void show60Dialog() {
        // Set before the thread starts, because the countdown loop stops as soon as it sees false.
        isLearn = true;
        View view = LayoutInflater.from(instance).inflate(R.layout.infrared_60_dialog, null);
        show60Dialog = new AlertDialog.Builder(instance).create();
        show60Dialog.setView(view, 0, 0, 0, 0);
        show60Dialog.show();

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txtTime = (TextView) view.findViewById(R.id.txtTime);


        // An interrupted older countdown leaves its sleep with InterruptedException, is caught
        // below, and ends without dismissing its own dialog.
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
        // The thread dismisses the dialog it was started for, even if show60Dialog is later
        // pointed at a newer one.
        final AlertDialog dialog = show60Dialog;
        time = 60;
        txtTime.setText(time + "");
        mCountdownThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Stops after 60 ticks or once isLearn is false; the flag is checked before
                    // each sleep, so a cancel can take up to one more second to end the loop.
                    for (int i = 0; i < 60 && isLearn; i++) {
                        sleep(1000);
                        time--;
                        mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();
                        // The 60th tick, when time reaches 0, also posts the timeout toast and
                        // closes any loading dialog.
                        if (i == 59) {
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.learning_time_out))
                                    .sendToTarget();
                        }
                    }
                    // Runs whether the loop ran out or was stopped by isLearn, so both paths close
                    // the dialog.
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mCountdownThread.start();

        // Long press ends learning on the phone only: no packet is sent, and the countdown thread
        // exits at its next check.
        btnCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLearn = false;
                show60Dialog.dismiss();
                return true;
            }
        });

        // Short press sends op 8 for the key being learned; the dialog stays open until the
        // gateway's status 8 reply arrives through HANDLER_MSG_QUIT_LEARNING.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
                        SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing isLearn first lets the loop end even if the interrupt lands outside sleep; the
        // dialog is then dismissed before the activity is torn down.
        isLearn = false;
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
        if (show60Dialog != null) {
            show60Dialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Sends a key only if its id is in the cached learned list. With cache [91, 93], tapping id 93
     * matches the second entry and sends one packet; with an empty list isLoss stays true and the
     * not-learned toast is shown.
     */
    private void control(int opType, int irID, String irName, int irType, int telecontrollerNo) {
        //判断是否已学习
        if (SmartConfigs.keyState == null) {
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
        } else {
            boolean isLoss = true;
            for (int id : SmartConfigs.keyState) {
                if (id == irID) {
                    isLoss = false;
                    //发送控制命令
                    mLoadingDialog = new LoadingDialog(instance, getString(R.string.dev_controling), false);
                    mLoadingDialog.showDialog();
                    startTimeOutThread(3000, getString(R.string.control_fail));
                    if (mInfrared.isLan() == true) {
                        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, opType, irID, irName, telecontrollerNo, mInfrared.getGatewayID(), irType));
                    } else {
                        UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, opType, irID, irName, telecontrollerNo, mInfrared.getGatewayID(), irType));
                    }
                    // Stops at the first match so a key listed twice still sends only one command.
                    break;
                }
            }
            if (isLoss) {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
            }
        }
    }
}
