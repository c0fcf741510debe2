/*
 * Drives a 26-button TV remote screen that either learns infrared keys into a gateway or fires
 * keys already learned, chosen by the isCtrl extra. On start it takes the Infrared record from the
 * intent, then shows cached key ids from SmartConfigs.keyState or asks the gateway for them over
 * UDP. Requests go directly to the gateway on the LAN or through the ddnsIp relay on port 9888.
 * Gateway replies arrive as ReceiveData events on the main thread and become MyHander messages
 * that close the loading dialog, show a toast, repaint learned buttons or end learning. Learning
 * runs a 60-second countdown thread beside a dialog, coordinated through the volatile isLearn
 * flag.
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

/**
 * 电视红外
 */
public class InfraredTVActivity extends EventBaseActivity {
    /**
     * Message codes for MyHander; HIDE_PROMPT may carry a String in obj, which is then shown as a
     * toast.
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;
    private static final int HANDLER_MSG_UPDATEVIEW = 20;
    private static final int HANDLER_MSG_QUIT_LEARNING = 30;
    private static final int HANDLER_MSG_SHOWTEXTIME = 40;
    /**
     * Starts as this and is set again in initView; used as the Context for dialogs, inflation and
     * the intent.
     */
    private InfraredTVActivity instance = this;
    private MyHander mHandler;
    /**
     * Static, so the protocol builder and the Infrared record below are shared by every instance
     * of this activity; initData replaces both each time one is created.
     */
    public static UDPProtocol udpProtocol;
    private LoadingDialog mLoadingDialog;
    //接口名
    private String irName;
    //接口编号
    private int irID;
    /**
     * Only one timeout is kept in this field: startTimeOutThread interrupts the previous one
     * before creating the next.
     */
    private TimeoutThread mTimeoutThread;
    private RelativeLayout left_rl;
    //红外类型
    private int irType;
    public static Infrared mInfrared;
    /**
     * Volatile because the countdown thread compares it with the dialog it was started for, and
     * stops once a newer dialog has replaced it.
     */
    private volatile AlertDialog show60Dialog;
    private Thread mCountdownThread;
    /**
     * Seconds left in the learning countdown; lowered by the countdown thread and drawn into
     * txtTime by HANDLER_MSG_SHOWTEXTIME on the main thread.
     */
    private int time;
    private TextView txtTime;
    /**
     * Last status word read at offset 16 of an IR or clear-data reply.
     */
    private int state = 0;
    //电视遥控器编号
    private int telecontrollerNO = 2;
    //学习状态时为true
    private volatile boolean isLearn = false;
    //是否是控制状态,否则为学习状态
    private boolean isCtrl = false;

    /**
     * Button n uses key id 0x23 + n, e.g. button 1 is 0x24 and button 26 is 0x3D, except buttons
     * 4, 5 and 7, which use 0x28, 0x2A and 0x27; onClick and updateView both follow this mapping.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView binds left_rl and the buttons before setListener dereferences
        // left_rl, and initData runs last because getKeyState can post a repaint that touches the
        // buttons.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.infrared_tv);
        initView();
        // initView already ends with setListener, so this second call only replaces the same back
        // listener on left_rl.
        setListener();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.infrared_tv;
    }

    @Override
    public void initView() {
        instance = this;

        left_rl = findViewById(R.id.left_rl);

        btnRemoteID1 = findViewById(R.id.btnRemoteID1);
        btnRemoteID2 = findViewById(R.id.btnRemoteID2);
        btnRemoteID3 = findViewById(R.id.btnRemoteID3);
        btnRemoteID4 = findViewById(R.id.btnRemoteID4);
        btnRemoteID5 = findViewById(R.id.btnRemoteID5);
        btnRemoteID6 = findViewById(R.id.btnRemoteID6);
        btnRemoteID7 = findViewById(R.id.btnRemoteID7);
        btnRemoteID8 = findViewById(R.id.btnRemoteID8);
        btnRemoteID9 = findViewById(R.id.btnRemoteID9);
        btnRemoteID10 = findViewById(R.id.btnRemoteID10);
        btnRemoteID11 = findViewById(R.id.btnRemoteID11);
        btnRemoteID12 = findViewById(R.id.btnRemoteID12);
        btnRemoteID13 = findViewById(R.id.btnRemoteID13);
        btnRemoteID14 = findViewById(R.id.btnRemoteID14);
        btnRemoteID15 = findViewById(R.id.btnRemoteID15);
        btnRemoteID16 = findViewById(R.id.btnRemoteID16);
        btnRemoteID17 = findViewById(R.id.btnRemoteID17);
        btnRemoteID18 = findViewById(R.id.btnRemoteID18);
        btnRemoteID19 = findViewById(R.id.btnRemoteID19);
        btnRemoteID20 = findViewById(R.id.btnRemoteID20);
        btnRemoteID21 = findViewById(R.id.btnRemoteID21);
        btnRemoteID22 = findViewById(R.id.btnRemoteID22);
        btnRemoteID23 = findViewById(R.id.btnRemoteID23);
        btnRemoteID24 = findViewById(R.id.btnRemoteID24);
        btnRemoteID25 = findViewById(R.id.btnRemoteID25);
        btnRemoteID26 = findViewById(R.id.btnRemoteID26);

        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfraredTVActivity.this.finish();
            }
        });
    }

    @Override
    public void initData() {
        // The launching intent must carry an Infrared under infrared; a missing isCtrl reads as
        // false, which puts the screen in learning mode.
        Intent intent = instance.getIntent();
        Bundle bundle = intent.getExtras();
        mInfrared = (Infrared) bundle.getSerializable("infrared");
        isCtrl = bundle.getBoolean("isCtrl");
        // Handler and protocol must exist before getKeyState, which posts to the one and builds
        // requests with the other.
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        getKeyState();
    }

    /**
     * 询问网关所有的按键状态
     */
    private void getKeyState() {
        // A non-empty keyState left from earlier is reused without asking the gateway again; a
        // null or empty list triggers a fresh query.
        if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
        } else {
            mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
            mLoadingDialog.showDialog();
            // If no reply closes the prompt within 3000 ms, the timeout posts HIDE_PROMPT with the
            // get_keystate text.
            startTimeOutThread(3000, getString(R.string.get_keystate));
            // LAN mode sends straight to the gateway's address on SmartConfigs.port; otherwise the
            // request goes to the ddnsIp relay on port 9888 and carries the gateway IP and port
            // inside it.
            if (mInfrared.isLan()) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
            } else {
                UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getir(mInfrared.getGatewayIP(), mInfrared.getPort(), mInfrared.getGatewayID(), SmartConfigs.password));
            }
        }
    }

    /**
     * 更新界面
     */
    private void updateView() {
        // Only sets backgrounds for ids found in keyState; buttons whose id is absent keep
        // whatever background they already had, so emptying the list does not undo earlier
        // repaints.
        if (SmartConfigs.keyState == null || SmartConfigs.keyState.size() == 0) {
            return;
        }
        for (int i = 0; i < SmartConfigs.keyState.size(); i++) {

            // Each stored id is matched to one button, e.g. 0x30 paints btnRemoteID13 and 0x27
            // paints btnRemoteID7; ids outside 0x24 to 0x3D are skipped, and a repeated id just
            // repaints the same button.
            if (SmartConfigs.keyState.get(i) == 0X24) {
                btnRemoteID1.setBackgroundResource(R.drawable.switch_on);
            } else if (SmartConfigs.keyState.get(i) == 0X25) {
                btnRemoteID2.setBackgroundResource(R.drawable.mute);
            } else if (SmartConfigs.keyState.get(i) == 0X26) {
                btnRemoteID3.setBackgroundResource(R.drawable.up);
            } else if (SmartConfigs.keyState.get(i) == 0X27) {
                btnRemoteID7.setBackgroundResource(R.drawable.down);
            } else if (SmartConfigs.keyState.get(i) == 0X28) {
                btnRemoteID4.setBackgroundResource(R.drawable.left);
            } else if (SmartConfigs.keyState.get(i) == 0X29) {
                btnRemoteID6.setBackgroundResource(R.drawable.right);
            } else if (SmartConfigs.keyState.get(i) == 0X2A) {
                btnRemoteID5.setBackgroundResource(R.drawable.forbid);
            } else if (SmartConfigs.keyState.get(i) == 0X2B) {
                btnRemoteID8.setBackgroundResource(R.drawable.channel_reduction);
            } else if (SmartConfigs.keyState.get(i) == 0X2C) {
                btnRemoteID9.setBackgroundResource(R.drawable.channel_plus);
            } else if (SmartConfigs.keyState.get(i) == 0X2D) {
                btnRemoteID10.setBackgroundResource(R.drawable.volume_reduction);
            } else if (SmartConfigs.keyState.get(i) == 0X2E) {
                btnRemoteID11.setBackgroundResource(R.drawable.volume);
            } else if (SmartConfigs.keyState.get(i) == 0X2F) {
                btnRemoteID12.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X30) {
                btnRemoteID13.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X31) {
                btnRemoteID14.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X32) {
                btnRemoteID15.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X33) {
                btnRemoteID16.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X34) {
                btnRemoteID17.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X35) {
                btnRemoteID18.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X36) {
                btnRemoteID19.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X37) {
                btnRemoteID20.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X38) {
                btnRemoteID21.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X39) {
                btnRemoteID22.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X3A) {
                btnRemoteID23.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X3B) {
                btnRemoteID24.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X3C) {
                btnRemoteID25.setBackgroundResource(R.drawable.universal);
            } else if (SmartConfigs.keyState.get(i) == 0X3D) {
                btnRemoteID26.setBackgroundResource(R.drawable.universal);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData data) {
        System.out.println("---------------ConditionControl-onRecord--------------------");
        byte[] package_body;
        // LAN replies are used whole; replies on the remote path start with a 20-byte prefix that
        // is copied off, e.g. a 56-byte datagram leaves a 36-byte body.
        if (mInfrared.isLan()) {
            package_body = data.getData();
        } else {
            package_body = new byte[data.getData().length - 20];
            System.arraycopy(data.getData(), 20, package_body, 0, package_body.length);
        }
        // In the body, the type is the int at offset 8 and the command the int at offset 12;
        // replies of any other type are ignored.
        int package_type = ByteConvert.getInt(package_body, 8);
        int package_cmd = ByteConvert.getInt(package_body, 12);
        if (package_type == PackType.TP_ZNBOX.getValue()) {
            if (package_cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {//控制、学习电视遥控器红外码
                // Status is the int at offset 16; its meaning depends on whether the screen is in
                // control or learning mode.
                state = ByteConvert.getInt(package_body, 16);
                if (isCtrl) {
                    // Only 0 and 1 are answered in control mode; any other status posts nothing,
                    // so the loading dialog stays until the 3000 ms timeout started by control
                    // fires.
                    switch (state) {
                        case 0:
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_success)).sendToTarget();
                            break;
                        case 1:
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_fail)).sendToTarget();
                            break;
                    }
                } else {
                    // Status 2 records the irID saved by setInfra as learned and clears isLearn,
                    // which ends the countdown loop at its next check; the id is appended without
                    // a contains test, so learning one key twice stores it twice.
                    if (state == 2) {//学习成功
                        SmartConfigs.keyState.add(irID);
                        isLearn = false;
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong)).sendToTarget();
                        mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
                    } else if (state == 3) {
                        mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_shi_bai)).sendToTarget();
                    } else if (state == 8) {
                        mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING).sendToTarget();
                    }
                }

            } else if (package_cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {//获取已学习的电视红外码
                // The count at offset 16 is capped by how many 4-byte ids really follow offset 20:
                // a count of 5 in a 32-byte body gives min(5, (32 - 20) / 4) = 3 ids read.
                int irCount = Math.min(ByteConvert.getInt(package_body, 16), (package_body.length - 20) / 4);
                // This branch tests the raw count field, not the capped irCount.
                if (ByteConvert.getInt(package_body, 16) > 0) {
                    // An existing list is merged, skipping ids already present, so a repeated
                    // reply adds no duplicates; otherwise a new list is filled in reply order.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        for (int i = 0; i < irCount; i++) {
                            if (!SmartConfigs.keyState.contains(ByteConvert.getInt(package_body, 20 + i * 4))) {
                                SmartConfigs.keyState.add(ByteConvert.getInt(package_body, 20 + i * 4));
                                System.out.println("收到：" + ByteConvert.getInt(package_body, 20 + i * 4));
                            }
                        }
                    } else {
                        SmartConfigs.keyState = new ArrayList<>();
                        for (int i = 0; i < irCount; i++) {
                            SmartConfigs.keyState.add(ByteConvert.getInt(package_body, 20 + i * 4));
                            System.out.println("收到：" + ByteConvert.getInt(package_body, 20 + i * 4));
                        }
                    }
                } else {
                    // A count of zero or less empties the list but leaves keyState non-null, so
                    // control reports keys as not learned through its search rather than the null
                    // case.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        SmartConfigs.keyState.clear();
                    } else {
                        SmartConfigs.keyState = new ArrayList<>();
                    }
                }
                // HIDE_PROMPT without text closes the loading dialog and stops the timeout without
                // a toast; the repaint then follows.
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();//更新按键状态
            } else if (package_cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {//清空状态
                // The clear-data reply only records its status; nothing else here reacts to it.
                state = ByteConvert.getInt(package_body, 16);
            }
        }
    }

    private void show60Dialog() {
        // isLearn is set before the thread starts so the loop condition holds from the first pass.
        isLearn = true;
        View view = LayoutInflater.from(instance).inflate(R.layout.infrared_60_dialog, null);
        show60Dialog = new AlertDialog.Builder(instance).create();
        show60Dialog.setView(view, 0, 0, 0, 0);
        show60Dialog.show();
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        // Counts down from 60; txtTime is kept in a field so HANDLER_MSG_SHOWTEXTIME can redraw
        // it.
        time = 60;
        txtTime.setText(time + "");
        // The thread keeps its own reference to the dialog it belongs to, so if show60Dialog opens
        // again the older thread sees the field changed and stops without touching the new
        // countdown.
        final AlertDialog dialog = show60Dialog;
        mCountdownThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The loop ends after 60 one-second ticks or when isLearn drops; the check
                    // after sleep keeps a cancelled countdown from posting one more tick.
                    for (int i = 0; i < 60 && isLearn; i++) {
                        sleep(1000);
                        if (!isLearn || show60Dialog != dialog) {
                            break;
                        }
                        time--;
                        mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();
                        // On the last tick, i == 59, time has reached 0 and a learning_time_out
                        // toast is posted.
                        if (i == 59) {
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.learning_time_out)).sendToTarget();
                        }
                    }
                    // Reached whenever the loop ends without interruption, so the dialog this
                    // thread owns is closed; an interrupt from onDestroy skips this line, and
                    // onDestroy dismisses the dialog itself.
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mCountdownThread.start();
        // A long press ends learning locally: clearing isLearn stops the countdown at its next
        // check, without telling the gateway.
        btnCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //取消学习状态
                isLearn = false;
                show60Dialog.dismiss();
                return true;
            }
        });
        // A short press sends type 8 with the last key stored by setInfra, always straight to the
        // gateway IP on SmartConfigs.port; it neither clears isLearn nor closes the dialog, which
        // only happens when a status 8 reply reaches QUIT_LEARNING.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消学习状态
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing isLearn and interrupting wakes the countdown thread from sleep so it ends now
        // rather than after up to 60 seconds.
        isLearn = false;
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
        if (show60Dialog != null) {
            show60Dialog.dismiss();
        }
        super.onDestroy();
    }

    private void setInfra(int type, String name, int id, int infrared_type) {
        // Name, id and type are kept because a status 2 reply adds irID to keyState and the cancel
        // button resends them with type 8.
        irName = name;
        irID = id;
        irType = infrared_type;
        // This request always goes directly to the gateway IP on SmartConfigs.port, whatever isLan
        // returns.
        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, type, id, name, telecontrollerNO, mInfrared.getGatewayID(), infrared_type));
    }

    public void startTimeOutThread(int time, final String msg) {
        // The previous thread is interrupted before the next is created, so a new request replaces
        // the timeout of an older one.
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        // When the time runs out the callback posts HIDE_PROMPT with msg, which closes the loading
        // dialog and shows msg as a toast.
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, time, true);
        mTimeoutThread.start();
    }

    @Override
    public void onClick(View view) {
        // Every button follows one pattern: in control mode it fires its key id through control
        // with type 0; in learning mode it first opens the countdown dialog, so isLearn is already
        // true when a reply arrives, then sends type 2 for the same id through setInfra.
        if (view.getId() == R.id.btnRemoteID1) {//电源
            if (isCtrl) {
                control(0, 0x24, getString(R.string.close), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.close), 0x24, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID2) {//静音
            if (isCtrl) {
                control(0, 0x25, getString(R.string.jin_yin), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.jin_yin), 0x25, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID3) {//上
            if (isCtrl) {
                control(0, 0x26, getString(R.string.up), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.up), 0x26, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID4) {//左
            if (isCtrl) {
                control(0, 0x28, getString(R.string.left), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.left), 0x28, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID5) {//确定
            if (isCtrl) {
                control(0, 0x2A, getString(R.string.que_ding), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.que_ding), 0x2A, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID6) {//右
            if (isCtrl) {
                control(0, 0x29, getString(R.string.right), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.right), 0x29, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID7) {//下
            if (isCtrl) {
                control(0, 0x27, getString(R.string.down), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.down), 0x27, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID8) {//CH-
            if (isCtrl) {
                control(0, 0x2B, getString(R.string.ch_jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.ch_jian), 0x2B, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID9) {//CH+
            if (isCtrl) {
                control(0, 0x2C, getString(R.string.ch_jia), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.ch_jia), 0x2C, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID10) {//VOL-
            if (isCtrl) {
                control(0, 0x2D, getString(R.string.vol_jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.vol_jian), 0x2D, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID11) {//VOL+
            if (isCtrl) {
                control(0, 0x2E, getString(R.string.vol_jia), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.vol_jia), 0x2E, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID12) {//数字1
            if (isCtrl) {
                control(0, 0x2F, getString(R.string.one), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.one), 0x2F, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID13) {//数字2
            if (isCtrl) {
                control(0, 0x30, getString(R.string.two), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.two), 0x30, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID14) {//数字3
            if (isCtrl) {
                control(0, 0x31, getString(R.string.three), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.three), 0x31, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID15) {//数字4
            if (isCtrl) {
                control(0, 0x32, getString(R.string.four), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.four), 0x32, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID16) {//数字5
            if (isCtrl) {
                control(0, 0x33, getString(R.string.five), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.five), 0x33, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID17) {//数字6
            if (isCtrl) {
                control(0, 0x34, getString(R.string.six), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.six), 0x34, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID18) {//数字7
            if (isCtrl) {
                control(0, 0x35, getString(R.string.seven), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.seven), 0x35, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID19) {//数字8
            if (isCtrl) {
                control(0, 0x36, getString(R.string.eight), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.eight), 0x36, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID20) {//数字9
            if (isCtrl) {
                control(0, 0x37, getString(R.string.nine), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.nine), 0x37, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID21) {//数字0
            if (isCtrl) {
                control(0, 0x38, getString(R.string.zero), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.zero), 0x38, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID22) {//back返回
            if (isCtrl) {
                control(0, 0x39, getString(R.string.back), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.back), 0x39, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID23) {//A源
            if (isCtrl) {
                control(0, 0x3A, getString(R.string.A), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.A), 0x3A, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID24) {//B源
            if (isCtrl) {
                control(0, 0x3B, getString(R.string.B), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.B), 0x3B, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID25) {//C源
            if (isCtrl) {
                control(0, 0x3C, getString(R.string.C), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.C), 0x3C, 0);
            }
        } else if (view.getId() == R.id.btnRemoteID26) {//D源
            if (isCtrl) {
                control(0, 0x3D, getString(R.string.D), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.D), 0x3D, 0);
            }
        }
    }

    /**
     * irType and telecontrollerNO here are parameters that shadow the fields of the same names;
     * onClick always passes 0 and the field value 2.
     */
    private void control(int type, int id, String name, int irType, int telecontrollerNO) {
        // A null list means no key state has been loaded, so every key counts as not learned.
        if (SmartConfigs.keyState == null) {
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
        } else {
            boolean flag = false;
            // Sends only if id is in keyState; the loop breaks at the first match, so an id stored
            // twice is still sent once.
            for (int ir_id : SmartConfigs.keyState) {
                if (ir_id == id) {
                    flag = true;
                    mLoadingDialog = new LoadingDialog(instance, getString(R.string.dev_controling), false);
                    mLoadingDialog.showDialog();
                    // A 3000 ms timeout reports control_fail unless a status 0 or 1 reply closes
                    // the prompt first.
                    startTimeOutThread(3000, getString(R.string.control_fail));
                    // Same LAN-or-relay choice as getKeyState, with the relay form also carrying
                    // the gateway IP and port.
                    if (mInfrared.isLan()) {
                        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, type, id, name, telecontrollerNO, mInfrared.getGatewayID(), irType));
                    } else {
                        UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, type, id, name, telecontrollerNO, mInfrared.getGatewayID(), irType));
                    }
                    break;
                }
            }
            if (!flag) {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
            }
        }
    }

    /*******************************************************************************************************/
    //Handler消息
    /*******************************************************************************************************/
    class MyHander extends Handler {

        /**
         * The handler is created in initData on the main thread, so every message, including those
         * posted by the countdown and timeout threads, is handled on the UI thread where views and
         * dialogs may be touched.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Used for replies and for timeouts alike; mLoadingDialog may be null when no
                // prompt was ever opened, e.g. with a cached keyState during learning.
                case HANDLER_MSG_HIDE_PROMPT://关闭加载框，有提示文字时显示提示，并停止超时线程
                    if (mLoadingDialog != null)
                        mLoadingDialog.closeDialog();
                    if (msg.obj != null) {
                        String text = (String) msg.obj;
                        showToast(text);
                    }
                    if (mTimeoutThread != null) {
                        mTimeoutThread.setTimeOut(false);
                    }
                    break;
                case HANDLER_MSG_UPDATEVIEW:
                    //更新界面
                    updateView();
                    break;
                case HANDLER_MSG_QUIT_LEARNING:
                    // Ignored if no learning dialog was ever opened; otherwise isLearn is cleared
                    // so the countdown thread stops, then the dialog closes.
                    if (show60Dialog != null) {
                        showToast(R.string.quit_learning);
                        isLearn = false;
                        show60Dialog.dismiss();
                    }
                    break;
                case HANDLER_MSG_SHOWTEXTIME:
                    // time is written by the countdown thread and read here after its tick message
                    // arrives.
                    txtTime.setText(time + "");
                    break;
            }
        }
    }
}
