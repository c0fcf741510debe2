/*
 * Drives a 24-key custom infrared remote screen that either teaches the gateway new IR codes or
 * sends already learned ones, depending on the isCtrl extra. User actions build packets with
 * UDPProtocol and send them over UDP. Requests go straight to the gateway, or, when mInfrared is
 * not on the LAN, through a relay at SmartConfigs.ddnsIp port 9888. Replies come back as EventBus
 * ReceiveData events on the main thread, and reply handling and the countdown thread mostly post
 * codes to MyHander, which closes the loading dialog, shows toasts, repaints learned keys and
 * writes custom key names. Learned key IDs live in the static SmartConfigs.keyState list, and
 * custom key names are rebuilt in mIrRedInfos from a reply that may span several packets.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.IrRedInfo;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.InfraredKeyEdit;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.MaxLengthWatcher;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 自定义遥控器
 */

public class InfraredCustom1Activity extends EventBaseActivity {

    /**
     * 更新键状态
     */
    private static final int HANDLER_MSG_UPDATEVIEW = 0x14;
    /**
     * 退出学习
     */
    private static final int HANDLER_MSG_QUIT_LEARNING = 0x1E;
    /**
     * 显示倒计时
     */
    private static final int HANDLER_MSG_SHOWTEXTIME = 0x28;
    /**
     * 更新按键名
     */
    private static final int HANDLER_MSG_UPDATEKEYNAME = 0x32;
    /**
     * 隐藏文本显示
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 0x0a;
    private TextView txtTitle;
    /**
     * Alias of this activity, used as the Context for dialogs and inflaters inside anonymous
     * listeners, where plain this would be the listener; initView assigns it again to the same
     * object.
     */
    private InfraredCustom1Activity instance = this;
    private RelativeLayout left_rl;
    /**
     * Gateway description taken from the launching intent in initData. Because it is static, it is
     * shared with anything else reading this field and stays set after the activity is gone. Its
     * isLan() result chooses between direct gateway addressing and relay addressing in control,
     * getKeyState and getKeystrokeName.
     */
    public static Infrared mInfrared;
    private Button btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4, btnRemoteID5, btnRemoteID6, btnRemoteID7,
            btnRemoteID8, btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12;
    /**
     * Last status word read from offset 16 of a reply; for IR replies it selects the success,
     * failure, rename or quit branch in onEventMainThread.
     */
    private int state = 0;
    /**
     * irID, irName and irType remember the key most recently passed to setInfra. A learn-success
     * reply adds irID to the learned list, and the dialog's cancel button sends the quit command
     * for this same key.
     */
    private int irID;
    private String irName;
    private int irType;
    /**
     * Seconds left in the learning countdown, reset to 60 by show60Dialog. The countdown thread
     * writes it, and the handler reads it when it redraws txtTime.
     */
    private int time;

    /**
     * Custom keys, one per IR ID from 0x7e to 0x89 in order, so tnfraredKeyEdit13 is 0x7e and
     * tnfraredKeyEdit24 is 0x89. Each exposes a button and an editText, and the rename handlers
     * below swap between the two.
     */
    private InfraredKeyEdit tnfraredKeyEdit13, tnfraredKeyEdit14, tnfraredKeyEdit15, tnfraredKeyEdit16,
            tnfraredKeyEdit17, tnfraredKeyEdit18, tnfraredKeyEdit19, tnfraredKeyEdit20, tnfraredKeyEdit21,
            tnfraredKeyEdit22, tnfraredKeyEdit23, tnfraredKeyEdit24;
    /**
     * Only one loading dialog is tracked. Each new request replaces the reference, and
     * HANDLER_MSG_HIDE_PROMPT closes whichever dialog it points to at that moment.
     */
    private LoadingDialog mLoadingDialog;
    private MyHander mHandler;
    /**
     * Timer for the current request's failure message; startTimeOutThread interrupts the previous
     * one before replacing it.
     */
    private TimeoutThread mTimeoutThread;
    // 定义遥控器号
    private int telecontrollerNO = 5;
    /**
     * Packet builder created in initData; static like mInfrared.
     */
    public static UDPProtocol udpProtocol;
    /**
     * Read by the countdown thread on every tick, hence volatile. Clearing it (learn success, quit
     * reply, cancel long-press, onDestroy) makes that thread stop at its next check.
     */
    private volatile boolean isLearn = false;
    /**
     * Identity of the current countdown thread. Each new learning dialog replaces it, and an older
     * thread that sees a different value here exits instead of decrementing the shared time.
     */
    private volatile Thread countdownThread;
    private TextView txtTime;
    private AlertDialog show60Dialog;
    /**
     * 键名
     */
    private List<IrRedInfo> mIrRedInfos = new ArrayList<>();
    /**
     * keyNumber and keyName hold the pending rename sent from a custom key's editor; the state 5
     * reply copies them into mIrRedInfos.
     */
    private int keyNumber;
    private String keyName;
    /**
     * One flag per packet index of a multi-packet key name reply. It is created, sized by that
     * packet's announced count, when the first packet is accepted, and kept afterwards.
     */
    private boolean[] receiveInfraredPacket;
    /**
     * True once every flag in receiveInfraredPacket is set; deal posts the name refresh at that
     * point.
     */
    private boolean finishRecInfrared;
    /**
     * Control mode when true (send learned codes), learning mode when false. initView reads it
     * from the intent, and initData reads it again from the extras.
     */
    private boolean isCtrl = false;

    /**
     * The layout must contain every view ID looked up in initView, or the casts and later listener
     * calls fail.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.infrared_custom;
    }

    /**
     * Binds all 24 keys and, in control mode, calls proLongClick on each custom key before wiring
     * listeners. The twelve fixed buttons are handled by the onClick override further down.
     */
    @Override
    public void initView() {
        instance = this;
        txtTitle = (TextView) findViewById(R.id.txtTitle);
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
        tnfraredKeyEdit13 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit13);
        tnfraredKeyEdit14 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit14);
        tnfraredKeyEdit15 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit15);
        tnfraredKeyEdit16 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit16);
        tnfraredKeyEdit17 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit17);
        tnfraredKeyEdit18 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit18);
        tnfraredKeyEdit19 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit19);
        tnfraredKeyEdit20 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit20);
        tnfraredKeyEdit21 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit21);
        tnfraredKeyEdit22 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit22);
        tnfraredKeyEdit23 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit23);
        tnfraredKeyEdit24 = (InfraredKeyEdit) findViewById(R.id.tnfraredKeyEdit24);
        // Read here so proLongClick can be applied during view setup; initData overwrites isCtrl
        // from the same extras afterwards.
        isCtrl = instance.getIntent().getBooleanExtra("isCtrl", false);
        if (isCtrl) {
            tnfraredKeyEdit13.proLongClick();
            tnfraredKeyEdit14.proLongClick();
            tnfraredKeyEdit15.proLongClick();
            tnfraredKeyEdit16.proLongClick();
            tnfraredKeyEdit17.proLongClick();
            tnfraredKeyEdit18.proLongClick();
            tnfraredKeyEdit19.proLongClick();
            tnfraredKeyEdit20.proLongClick();
            tnfraredKeyEdit21.proLongClick();
            tnfraredKeyEdit22.proLongClick();
            tnfraredKeyEdit23.proLongClick();
            tnfraredKeyEdit24.proLongClick();
        }
        setListener();
    }

    /**
     * Wires the back area, a length watcher on each custom key's editor, a click handler per
     * custom key and an IME Done handler per custom key. All twelve custom keys follow the same
     * pattern, each with its own IR ID from 0x7e to 0x89.
     */
    public void setListener() {
        // The back area only finishes the activity; onDestroy then stops any running learning
        // countdown and dismisses its dialog.
        left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each editor gets a MaxLengthWatcher built with 4 and that same editor, which bounds how
        // long a typed custom key name can get.
        tnfraredKeyEdit13.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit13.editText));
        tnfraredKeyEdit14.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit14.editText));
        tnfraredKeyEdit15.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit15.editText));
        tnfraredKeyEdit16.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit16.editText));
        tnfraredKeyEdit17.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit17.editText));
        tnfraredKeyEdit18.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit18.editText));
        tnfraredKeyEdit19.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit19.editText));
        tnfraredKeyEdit20.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit20.editText));
        tnfraredKeyEdit21.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit21.editText));
        tnfraredKeyEdit22.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit22.editText));
        tnfraredKeyEdit23.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit23.editText));
        tnfraredKeyEdit24.editText.addTextChangedListener(new MaxLengthWatcher(4, tnfraredKeyEdit24.editText));
        // In control mode the click sends the learned code for 0x7e under the button's current
        // label. In learning mode it opens the 60-second dialog first and then sends learn command
        // type 2, with that label as the key name. The remaining custom keys repeat this with IDs
        // 0x7f to 0x89.
        tnfraredKeyEdit13.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x7e, tnfraredKeyEdit13.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit13.button.getText().toString(), 0x7e, 0);
                }
            }
        });
        tnfraredKeyEdit14.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x7f, tnfraredKeyEdit14.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit14.button.getText().toString(), 0x7f, 0);
                }
            }
        });
        tnfraredKeyEdit15.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x80, tnfraredKeyEdit15.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit15.button.getText().toString(), 0x80, 0);
                }
            }
        });
        tnfraredKeyEdit16.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x81, tnfraredKeyEdit16.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit16.button.getText().toString(), 0x81, 0);
                }
            }
        });
        tnfraredKeyEdit17.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x82, tnfraredKeyEdit17.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit17.button.getText().toString(), 0x82, 0);
                }
            }
        });
        tnfraredKeyEdit18.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x83, tnfraredKeyEdit18.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit18.button.getText().toString(), 0x83, 0);
                }
            }
        });
        tnfraredKeyEdit19.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x84, tnfraredKeyEdit19.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit19.button.getText().toString(), 0x84, 0);
                }
            }
        });
        tnfraredKeyEdit20.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x85, tnfraredKeyEdit20.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit20.button.getText().toString(), 0x85, 0);
                }
            }
        });
        tnfraredKeyEdit21.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x86, tnfraredKeyEdit21.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit21.button.getText().toString(), 0x86, 0);
                }
            }
        });
        tnfraredKeyEdit22.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x87, tnfraredKeyEdit22.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit22.button.getText().toString(), 0x87, 0);
                }
            }
        });
        tnfraredKeyEdit23.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x88, tnfraredKeyEdit23.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit23.button.getText().toString(), 0x88, 0);
                }
            }
        });
        tnfraredKeyEdit24.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCtrl) {
                    control(0, 0x89, tnfraredKeyEdit24.button.getText().toString(), 0, telecontrollerNO);
                } else {
                    show60Dialog();
                    setInfra(2, tnfraredKeyEdit24.button.getText().toString(), 0x89, 0);
                }
            }
        });
        // IME Done on this editor commits a rename for key 0x7e; any other editor action passes
        // through untouched.
        tnfraredKeyEdit13.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Two names are refused with a toast and leave the editor open for correction:
                    // the empty string and the localized default label R.string.custom.
                    if (("").equals(tnfraredKeyEdit13.editText.getText().toString())) {
                        showToast(R.string.the_custom_cannot_be_empty);
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit13.editText.getText().toString())) {
                        showToast(R.string.name_cannot_be_custom);
                    } else {
                        // Hides the keyboard and swaps the editor back to its button before
                        // sending, so the key already looks committed while the gateway answers.
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit13.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit13.editText.getWindowToken(), 0);
                        tnfraredKeyEdit13.editText.setVisibility(View.GONE);
                        // Turning off focusability first means the following requestFocus cannot
                        // hand focus back to the hidden editor and bring the keyboard up again.
                        tnfraredKeyEdit13.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit13.editText.setFocusable(false);
                        tnfraredKeyEdit13.editText.requestFocus();
                        tnfraredKeyEdit13.button.setVisibility(View.VISIBLE);

                        // If no reply hides the prompt within 2000 ms, the timer posts
                        // modify_fail, which closes this dialog.
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        // Command type 5 carries the new name for IR ID 0x7e. The reply state, 5
                        // for success or 6 for failure, reports the outcome.
                        setInfra(5, tnfraredKeyEdit13.editText.getText().toString(), 0x7e, 0);
                        // Recorded right after sending. The state 5 branch of onEventMainThread
                        // uses these two fields to update or insert the IrRedInfo for this key.
                        keyNumber = 0x7e;
                        keyName = tnfraredKeyEdit13.editText.getText().toString();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });

        // Same rename flow for key 0x7f; the following blocks cover 0x80 to 0x89 in the same way,
        // each storing its own keyNumber.
        tnfraredKeyEdit14.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit14.editText.getText().toString())) {
                        showToast(R.string.the_custom_cannot_be_empty);
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit14.editText.getText().toString())) {
                        showToast(R.string.name_cannot_be_custom);
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit14.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit14.editText.getWindowToken(), 0);
                        tnfraredKeyEdit14.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit14.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit14.editText.setFocusable(false);
                        tnfraredKeyEdit14.editText.requestFocus();
                        tnfraredKeyEdit14.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit14.editText.getText().toString(), 0x7f, 0);
                        keyNumber = 0x7f;
                        keyName = tnfraredKeyEdit14.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit15.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit15.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit15.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit15.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit15.editText.getWindowToken(), 0);
                        tnfraredKeyEdit15.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit15.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit15.editText.setFocusable(false);
                        tnfraredKeyEdit15.editText.requestFocus();
                        tnfraredKeyEdit15.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit15.editText.getText().toString(), 0x80, 0);
                        keyNumber = 0x80;
                        keyName = tnfraredKeyEdit15.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit16.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit16.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit16.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit16.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit16.editText.getWindowToken(), 0);
                        tnfraredKeyEdit16.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit16.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit16.editText.setFocusable(false);
                        tnfraredKeyEdit16.editText.requestFocus();
                        tnfraredKeyEdit16.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit16.editText.getText().toString(), 0x81, 0);
                        keyNumber = 0x81;
                        keyName = tnfraredKeyEdit16.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit17.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit17.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit17.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit17.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit17.editText.getWindowToken(), 0);
                        tnfraredKeyEdit17.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit17.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit17.editText.setFocusable(false);
                        tnfraredKeyEdit17.editText.requestFocus();
                        tnfraredKeyEdit17.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit17.editText.getText().toString(), 0x82, 0);
                        keyNumber = 0x82;
                        keyName = tnfraredKeyEdit17.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit18.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit18.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit18.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit18.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit18.editText.getWindowToken(), 0);
                        tnfraredKeyEdit18.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit18.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit18.editText.setFocusable(false);
                        tnfraredKeyEdit18.editText.requestFocus();
                        tnfraredKeyEdit18.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit18.editText.getText().toString(), 0x83, 0);
                        keyNumber = 0x83;
                        keyName = tnfraredKeyEdit18.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit19.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit19.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit19.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit19.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit19.editText.getWindowToken(), 0);
                        tnfraredKeyEdit19.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit19.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit19.editText.setFocusable(false);
                        tnfraredKeyEdit19.editText.requestFocus();
                        tnfraredKeyEdit19.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit19.editText.getText().toString(), 0x84, 0);
                        keyNumber = 0x84;
                        keyName = tnfraredKeyEdit19.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit20.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit20.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit20.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit20.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit20.editText.getWindowToken(), 0);
                        tnfraredKeyEdit20.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit20.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit20.editText.setFocusable(false);
                        tnfraredKeyEdit20.editText.requestFocus();
                        tnfraredKeyEdit20.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit20.editText.getText().toString(), 0x85, 0);
                        keyNumber = 0x85;
                        keyName = tnfraredKeyEdit20.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit21.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit21.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit21.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit21.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit21.editText.getWindowToken(), 0);
                        tnfraredKeyEdit21.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit21.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit21.editText.setFocusable(false);
                        tnfraredKeyEdit21.editText.requestFocus();
                        tnfraredKeyEdit21.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit21.editText.getText().toString(), 0x86, 0);
                        keyNumber = 0x86;
                        keyName = tnfraredKeyEdit21.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit22.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit22.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit22.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit22.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit22.editText.getWindowToken(), 0);
                        tnfraredKeyEdit22.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit22.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit22.editText.setFocusable(false);
                        tnfraredKeyEdit22.editText.requestFocus();
                        tnfraredKeyEdit22.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit22.editText.getText().toString(), 0x87, 0);
                        keyNumber = 0x87;
                        keyName = tnfraredKeyEdit22.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit23.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit23.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit23.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit23.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit23.editText.getWindowToken(), 0);
                        tnfraredKeyEdit23.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit23.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit23.editText.setFocusable(false);
                        tnfraredKeyEdit23.editText.requestFocus();
                        tnfraredKeyEdit23.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit23.editText.getText().toString(), 0x88, 0);
                        keyNumber = 0x88;
                        keyName = tnfraredKeyEdit23.editText.getText().toString();
                    }
                }
                return false;
            }
        });

        tnfraredKeyEdit24.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (("").equals(tnfraredKeyEdit24.editText.getText().toString())) {
                        showToast(getString(R.string.the_custom_cannot_be_empty));
                    } else if (getString(R.string.custom).equals(tnfraredKeyEdit24.editText.getText().toString())) {
                        showToast(getString(R.string.name_cannot_be_custom));
                    } else {
                        InputMethodManager inputManager = (InputMethodManager) tnfraredKeyEdit24.editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(tnfraredKeyEdit24.editText.getWindowToken(), 0);
                        tnfraredKeyEdit24.editText.setVisibility(View.GONE);
                        tnfraredKeyEdit24.editText.setFocusableInTouchMode(false);
                        tnfraredKeyEdit24.editText.setFocusable(false);
                        tnfraredKeyEdit24.editText.requestFocus();
                        tnfraredKeyEdit24.button.setVisibility(View.VISIBLE);
                        mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                        mLoadingDialog.showDialog();
                        startTimeOutThread(2000, getString(R.string.modify_fail));
                        setInfra(5, tnfraredKeyEdit24.editText.getText().toString(), 0x89, 0);
                        keyNumber = 0x89;
                        keyName = tnfraredKeyEdit24.editText.getText().toString();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fixed keys map to IR IDs 0x72 to 0x7d. Like the custom keys, they either send the learned
     * code or start learning, here labelled with a fixed localized string instead of button text.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btnRemoteID1) {
            if (isCtrl) {
                control(0, 0x72, getString(R.string.close), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.close), 0x72, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID2) {
            if (isCtrl) {
                control(0, 0x73, getString(R.string.jin_yin), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.jin_yin), 0x73, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID3) {
            if (isCtrl) {
                control(0, 0x74, getString(R.string.up), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.up), 0x74, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID4) {
            // The ID order does not follow the button numbering: button 4 is 0x76, button 5 is
            // 0x78, button 6 is 0x77 and button 7 is 0x75. updateView uses the same mapping, so
            // the two must change together.
            if (isCtrl) {
                control(0, 0x76, getString(R.string.left), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.left), 0x76, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID5) {
            if (isCtrl) {
                control(0, 0x78, getString(R.string.que_ding), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.que_ding), 0x78, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID6) {
            if (isCtrl) {
                control(0, 0x77, getString(R.string.right), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.right), 0x77, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID7) {
            if (isCtrl) {
                control(0, 0x75, getString(R.string.down), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.down), 0x75, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID8) {
            if (isCtrl) {
                control(0, 0x79, getString(R.string.jian), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.jian), 0x79, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID9) {
            if (isCtrl) {
                control(0, 0x7a, getString(R.string.jia), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.jia), 0x7a, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID10) {
            if (isCtrl) {
                control(0, 0x7b, getString(R.string.back), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.back), 0x7b, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID11) {
            if (isCtrl) {
                control(0, 0x7c, getString(R.string.xiao_yu), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.xiao_yu), 0x7c, 0);
            }
        } else if (v.getId() == R.id.btnRemoteID12) {
            if (isCtrl) {
                control(0, 0x7d, getString(R.string.da_yu), 0, telecontrollerNO);
            } else {
                show60Dialog();
                setInfra(2, getString(R.string.da_yu), 0x7d, 0);
            }
        }
    }

    // 只对已学习的按键发送控制指令
    private void control(int cmd, int irID, String irName, int irType, int remoteID) {
        // A null learned list means the key state was never loaded; the handler then shows the
        // not-learned toast and also closes any loading dialog.
        if (SmartConfigs.keyState == null) {
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
        } else {
            boolean IsContain = false;
            // Every list entry equal to irID triggers its own dialog, timeout and send, so one
            // command goes out per matching entry.
            for (Integer int1 : SmartConfigs.keyState) {
                if (int1.intValue() == irID) {
                    IsContain = true;
                    mLoadingDialog = new LoadingDialog(instance, getString(R.string.dev_controling), false);
                    mLoadingDialog.showDialog();
                    // If no reply hides the prompt within 3000 ms, control_fail is shown.
                    startTimeOutThread(3000, getString(R.string.control_fail));
                    // On the LAN the packet goes straight to the gateway at SmartConfigs.port.
                    // Otherwise it goes to the relay at SmartConfigs.ddnsIp port 9888, and the
                    // gateway's own IP and port are packed into the payload through the longer
                    // setInfrared overload.
                    if (mInfrared.isLan()) {
                        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(
                                SmartConfigs.password, cmd, irID, irName, remoteID, mInfrared.getGatewayID(), irType));
                    } else {
                        UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.setInfrared(mInfrared.getGatewayIP(),
                                mInfrared.getPort(), SmartConfigs.password, cmd, irID, irName, remoteID,
                                mInfrared.getGatewayID(), irType));
                    }
                }
            }
            // No matching entry means the key has not been learned, so nothing is sent and only
            // the toast appears.
            if (!IsContain) {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
            }
        }
    }

    /**
     * Loads the gateway and the mode from the extras, then creates mHandler and udpProtocol before
     * getKeyState and getKeystrokeName, because both of them post to the handler or build packets
     * with the protocol object. It writes txtTitle, so initView must already have run.
     */
    @Override
    public void initData() {

        txtTitle.setText(getString(R.string.custom1));
        Bundle mBundle = instance.getIntent().getExtras();
        // The extras and their "infrared" entry are used without checks, so the launching intent
        // must supply a serialized Infrared.
        mInfrared = (Infrared) mBundle.getSerializable("infrared");
        isCtrl = mBundle.getBoolean("isCtrl");
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        getKeyState();
        getKeystrokeName();
    }

    /**
     * Entry point for every UDP reply. After any relay prefix is removed, the gateway packet needs
     * at least 20 bytes of header: pack type at offset 8, command at 12, and a status or count at
     * 16.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData msg) {
        System.out.println("---------------ConditionControl-onRecord--------------------");
        byte[] recData = null;
        if (msg.getData() == null) {
            return;
        }
        // Relayed replies carry 20 extra leading bytes that are stripped. For example, a relayed
        // 44-byte packet becomes a 24-byte recData. A relayed packet shorter than 20 bytes is
        // dropped before the copy, which keeps the new array length non-negative.
        if (mInfrared.isLan()) {
            recData = msg.getData();
        } else {
            if (msg.getData().length < 20) {
                return;
            }
            recData = new byte[msg.getData().length - 20];
            System.arraycopy(msg.getData(), 20, recData, 0, recData.length);
        }
        if (recData.length < 20) {
            return;
        }
        int packType = ByteConvert.getInt(recData, 8);
        int cmd = ByteConvert.getInt(recData, 12);
        // 是本类型包
        if (packType == PackType.TP_ZNBOX.getValue()) {
            // Packets of any other type, and ZNBOX commands other than the four checked below, are
            // ignored.
            if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {
                // 控制反馈
                state = ByteConvert.getInt(recData, 16);
                // The same reply command means different things by mode: control mode reads states
                // 0 and 1, and learning mode reads 2, 3, 5, 6 and 8. Any other state is ignored
                // and leaves the loading dialog to its timeout.
                if (isCtrl) {
                    switch (state) {
                        case 0:
                            // 成功
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_success)).sendToTarget();
                            break;
                        case 1:
                            // 失败
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_fail)).sendToTarget();
                            break;
                    }
                } else {
                    switch (state) {
                        case 2:
                            // 学习成功
                            if (!SmartConfigs.keyState.contains(irID)) {
                                // irID is the key last sent through setInfra. Adding it only when
                                // absent keeps this path from duplicating an ID in the learned
                                // list.
                                SmartConfigs.keyState.add(irID);
                            }
                            // Clearing isLearn makes the countdown thread stop at its next check
                            // and dismiss its dialog. The view refresh then repaints the newly
                            // learned key with its learned background.
                            isLearn = false;
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong))
                                    .sendToTarget();
                            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
                            break;
                        case 3:
                            // 学习失败
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_shi_bai)).sendToTarget();
                            break;
                        case 5:
                            // 修改成功
                            boolean found = false;
                            // A rename updates every IrRedInfo whose ID equals the pending
                            // keyNumber, or appends a new entry with remote ID telecontrollerNO
                            // when none exists. For example, renaming 0x80 when only 0x7e is known
                            // adds a second entry.
                            for (IrRedInfo irRedInfo : mIrRedInfos) {
                                if (irRedInfo.getIrID() == keyNumber) {
                                    irRedInfo.setIrName(keyName);
                                    found = true;
                                }
                            }
                            if (!found) {
                                IrRedInfo info = new IrRedInfo();
                                info.setIrID(keyNumber);
                                info.setIrName(keyName);
                                info.setRemoteID(telecontrollerNO);
                                mIrRedInfos.add(info);
                            }
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_success)).sendToTarget();
                            // Posted after the list change, so the handler writes the new keyName
                            // into the matching custom key.
                            mHandler.obtainMessage(HANDLER_MSG_UPDATEKEYNAME).sendToTarget();
                            break;
                        case 6:
                            // 修改失败
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_fail)).sendToTarget();

                            break;
                        // State 8 answers the quit command that the dialog's cancel button sends
                        // as type 8.
                        case 8:
                            // 退出学习
                            mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING).sendToTarget();
                            break;
                    }
                }
            } else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
                // 获取已经匹配的红外按键标示位
                int keyCount = Math.min(ByteConvert.getInt(recData, 16), (recData.length - 20) / 4);
                // keyCount is the announced count capped by how many 4-byte IDs actually follow
                // offset 20. For example, a count of 5 in a 32-byte packet gives min(5, 3) = 3
                // IDs, read from offsets 20, 24 and 28. A zero or negative count takes the else
                // branch.
                if (keyCount > 0) {
                    // A non-empty cached list is merged: only new IDs are added, and IDs the reply
                    // no longer lists stay. Otherwise a fresh list is filled in reply order.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        for (int i = 0; i < keyCount; i++) {
                            if (!SmartConfigs.keyState.contains(ByteConvert.getInt(recData, i * 4 + 20))) {
                                SmartConfigs.keyState.add(ByteConvert.getInt(recData, i * 4 + 20));
                                System.out.println("收到：" + ByteConvert.getInt(recData, i * 4 + 20));
                            }
                        }
                    } else {
                        SmartConfigs.keyState = new ArrayList<Integer>();
                        for (int i = 0; i < keyCount; i++) {
                            SmartConfigs.keyState.add(ByteConvert.getInt(recData, i * 4 + 20));
                            System.out.println("收到：" + ByteConvert.getInt(recData, i * 4 + 20));
                        }
                    }
                } else {
                    // No IDs leaves the list empty but non-null, which control treats as loaded
                    // with nothing learned.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        SmartConfigs.keyState.clear();
                    } else {
                        SmartConfigs.keyState = new ArrayList<Integer>();
                    }
                }
                // A null obj closes the loading dialog and stops the timer without showing a
                // toast.
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
            } else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
                // 处理红外按键名
                deal(recData);
            } else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
                // Clear-data replies only record their status; nothing else reacts to it here.
                state = ByteConvert.getInt(recData, 16);
            }
        }
    }

    /**
     * Arms a failure message for the current request: after time milliseconds the callback posts
     * HIDE_PROMPT with msg, which closes the loading dialog and toasts. The old timer thread is
     * interrupted before the field is pointed at the new one.
     */
    public void startTimeOutThread(int time, final String msg) {
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {

            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
            }
        }, time, true);
        mTimeoutThread.start();
    }

    /**
     * Built with the no-argument Handler constructor in initData, so it handles messages on that
     * thread's Looper. The countdown thread and the reply handling route their UI work through
     * these codes.
     */
    class MyHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shared by success, failure and timeout paths: closes the current loading dialog,
                // toasts obj when present, and calls setTimeOut(false) on the current timer.
                case HANDLER_MSG_HIDE_PROMPT:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.closeDialog();
                    }
                    // obj is cast to String, so every sender of this code must pass a String or
                    // null.
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        showToast(message);
                    }
                    if (mTimeoutThread != null) {
                        mTimeoutThread.setTimeOut(false);
                    }
                    break;
                // Used after learned-key state changes: initial load, a fresh key list, or a
                // successful learn.
                case HANDLER_MSG_UPDATEVIEW:
                    updateView();
                    break;
                // Acts only once a learning dialog has been created. It clears isLearn, so the
                // countdown thread exits as well.
                case HANDLER_MSG_QUIT_LEARNING:
                    if (show60Dialog != null) {
                        showToast(R.string.quit_learning);
                        isLearn = false;
                        show60Dialog.dismiss();
                    }
                    break;
                // Shows time as it is when the message is handled, not when it was sent.
                case HANDLER_MSG_SHOWTEXTIME:
                    txtTime.setText("" + time);
                    break;
                case HANDLER_MSG_UPDATEKEYNAME:
                    // 更新按键名
                    if (mIrRedInfos.size() > 0) {
                        // Writes each known name into the custom key with the matching ID. IDs
                        // outside 0x7e to 0x89 are skipped, and when two entries share an ID, the
                        // later one wins.
                        for (IrRedInfo irRedInfo : mIrRedInfos) {
                            if (irRedInfo.getIrID() == 0x7e) {
                                tnfraredKeyEdit13.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x7f) {
                                tnfraredKeyEdit14.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x80) {
                                tnfraredKeyEdit15.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x81) {
                                tnfraredKeyEdit16.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x82) {
                                tnfraredKeyEdit17.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x83) {
                                tnfraredKeyEdit18.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x84) {
                                tnfraredKeyEdit19.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x85) {
                                tnfraredKeyEdit20.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x86) {
                                tnfraredKeyEdit21.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x87) {
                                tnfraredKeyEdit22.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x88) {
                                tnfraredKeyEdit23.setText(irRedInfo.getIrName());
                            }
                            if (irRedInfo.getIrID() == 0x89) {
                                tnfraredKeyEdit24.setText(irRedInfo.getIrName());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Repaints learned keys using the same ID-to-widget mapping as onClick and the custom
     * listeners. It only sets backgrounds, so widgets whose ID is not in the list keep their
     * current background, and an emptied list repaints nothing.
     */
    private void updateView() {
        if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() != 0) {
            for (int i = 0; i < SmartConfigs.keyState.size(); i++) {
                if (SmartConfigs.keyState.get(i) == 0x72) {
                    btnRemoteID1.setBackgroundResource(R.drawable.switch_on);
                } else if (SmartConfigs.keyState.get(i) == 0x73) {
                    btnRemoteID2.setBackgroundResource(R.drawable.mute);
                } else if (SmartConfigs.keyState.get(i) == 0x74) {
                    btnRemoteID3.setBackgroundResource(R.drawable.up);
                } else if (SmartConfigs.keyState.get(i) == 0x75) {
                    btnRemoteID7.setBackgroundResource(R.drawable.down);
                } else if (SmartConfigs.keyState.get(i) == 0x76) {
                    btnRemoteID4.setBackgroundResource(R.drawable.left);
                } else if (SmartConfigs.keyState.get(i) == 0x77) {
                    btnRemoteID6.setBackgroundResource(R.drawable.right);
                } else if (SmartConfigs.keyState.get(i) == 0x78) {
                    btnRemoteID5.setBackgroundResource(R.drawable.forbid);
                } else if (SmartConfigs.keyState.get(i) == 0x79) {
                    btnRemoteID8.setBackgroundResource(R.drawable.subtract);
                } else if (SmartConfigs.keyState.get(i) == 0x7a) {
                    btnRemoteID9.setBackgroundResource(R.drawable.ingtstrf_add);
                } else if (SmartConfigs.keyState.get(i) == 0x7b) {
                    btnRemoteID10.setBackgroundResource(R.drawable.universal);
                } else if (SmartConfigs.keyState.get(i) == 0x7c) {
                    btnRemoteID11.setBackgroundResource(R.drawable.slow_down);
                } else if (SmartConfigs.keyState.get(i) == 0x7d) {
                    btnRemoteID12.setBackgroundResource(R.drawable.quick_release);
                } else if (SmartConfigs.keyState.get(i) == 0x7e) {
                    tnfraredKeyEdit13.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x7f) {
                    tnfraredKeyEdit14.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x80) {
                    tnfraredKeyEdit15.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x81) {
                    tnfraredKeyEdit16.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x82) {
                    tnfraredKeyEdit17.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x83) {
                    tnfraredKeyEdit18.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x84) {
                    tnfraredKeyEdit19.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x85) {
                    tnfraredKeyEdit20.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x86) {
                    tnfraredKeyEdit21.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x87) {
                    tnfraredKeyEdit22.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x88) {
                    tnfraredKeyEdit23.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 0x89) {
                    tnfraredKeyEdit24.setBackgroundResource(R.drawable.custom);
                }
            }
        }
    }

    /**
     * When SmartConfigs.keyState already has entries, this only repaints from that cache.
     * Otherwise it shows a loading dialog, arms a 3000 ms get_keystate message and asks the
     * gateway for the learned IDs; the reply arrives as CMD_ZNBOX_GET_IR_OK_REP.
     */
    private void getKeyState() {
        if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
        } else {
            mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
            mLoadingDialog.showDialog();
            startTimeOutThread(3000, getString(R.string.get_keystate));
            if (mInfrared.isLan()) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getir(mInfrared.getGatewayID(),
                        SmartConfigs.password));
            } else {
                UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getir(mInfrared.getGatewayIP(),
                        mInfrared.getPort(), mInfrared.getGatewayID(), SmartConfigs.password));
            }
        }
    }

    /**
     * Remembers the key for later replies and for the cancel button, then sends the given command
     * type; callers use 2 to start learning and 5 to rename. Packets go to
     * mInfrared.getGatewayIP() at SmartConfigs.port.
     */
    private void setInfra(int type, String irName, int irID, int irType) {
        this.irName = irName;
        this.irID = irID;
        this.irType = irType;
        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password,
                type, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
    }

    /**
     * 获取按键名
     */
    private void getKeystrokeName() {
        // Clearing first means names are rebuilt only from the upcoming CMD_ZNBOX_GET_IR_REP
        // packets. The request then asks for key information for remote telecontrollerNO (5),
        // addressed directly or through the relay as in control.
        mIrRedInfos.clear();
        if (mInfrared.isLan()) {
            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getKeyInformationByRemoteID(
                    SmartConfigs.password, telecontrollerNO, 0, mInfrared.getGatewayID()));
        } else {
            UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getKeyInformationByRemoteID(
                    mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, telecontrollerNO, 0,
                    mInfrared.getGatewayID()));
        }
    }

    /**
     * 学习时60秒对话框
     */
    private void show60Dialog() {
        // Set before the countdown thread starts, because the thread exits on its very first check
        // when the flag is false.
        isLearn = true;
        LayoutInflater inflater = LayoutInflater.from(instance);
        View view = inflater.inflate(R.layout.infrared_60_dialog, null);
        show60Dialog = new AlertDialog.Builder(instance).create();
        show60Dialog.setView(view, 0, 0, 0, 0);
        show60Dialog.show();
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        // Counts down from 60 in one-second steps. After three ticks the label reads 57, and on
        // the sixtieth tick it reads 0 and the learning timeout toast is posted.
        time = 60;
        txtTime.setText("" + time);
        // Captured locally so this thread dismisses its own dialog even after a newer dialog has
        // replaced show60Dialog.
        final AlertDialog dialog = show60Dialog;
        // Replacing countdownThread retires any thread from an earlier dialog, which sees it is no
        // longer current and exits.
        countdownThread = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 60; i++) {
                        // Both conditions are checked before sleeping and the identity again after
                        // waking, so a superseded thread leaves the shared time alone.
                        if (isLearn && countdownThread == this) {
                            sleep(1000);
                            if (countdownThread != this) {
                                break;
                            }
                            time--;
                            mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();
                            // The last iteration posts the timeout message, which also closes any
                            // loading dialog; the loop then ends and the dialog is dismissed.
                            if (i == 59) {
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.learning_time_out))
                                        .sendToTarget();
                            }
                        } else {
                            break;
                        }
                    }
                    // Reached when the loop ends, whether by running out of time, by a cleared
                    // isLearn or because a newer thread replaced this one.
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    // An interrupt during sleep, as sent by onDestroy, lands here and skips the
                    // dismiss above; onDestroy dismisses the dialog itself.
                    e.printStackTrace();
                }
            }
        };
        countdownThread.start();
        // A long press ends learning on this side only: it clears isLearn and dismisses the dialog
        // without telling the gateway.
        btnCancel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                isLearn = false;
                show60Dialog.dismiss();
                return true;
            }
        });
        // A short press sends command type 8 for the key being learned and leaves the dialog open.
        // The dialog closes when the gateway answers with state 8 or when the countdown ends.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(
                        SmartConfigs.password, 8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
            }
        });
    }

    /**
     * Stops the countdown thread both by flag and by interrupt, and dismisses the dialog so it is
     * not left showing over a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        isLearn = false;
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        if (show60Dialog != null) {
            show60Dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 处理返回包，获取红外按键名
     */
    private void deal(byte[] room) {
        // Handles one packet of a key name reply, synchronized on the activity. After the 20-byte
        // header come the packet count at offsets 16-17, the 1-based packet index at 18-19 and the
        // entry count at 20, followed by 40-byte entries from offset 24.
        synchronized (this) {
            System.out.println("收到红外按键回包");
            // 24 bytes is the smallest packet that holds the header, the two indexes and the entry
            // count.
            if (room == null || room.length < 24) {
                return;
            }
            short packetCnt = ByteConvert.getShort(room[16], room[17]);
            short packetIdx = ByteConvert.getShort(room[18], room[19]);
            Timber.d("room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
            // Indexes outside 1..packetCnt are ignored; for example, a count of 3 accepts indexes
            // 1, 2 and 3 only.
            if (packetCnt >= packetIdx && packetIdx >= 1) {
                // The flag array is sized by the first accepted packet and then kept. A later
                // index beyond that size, or one already flagged, is dropped, so repeated packets
                // add nothing.
                if (receiveInfraredPacket == null) {
                    receiveInfraredPacket = new boolean[packetCnt];
                } else if (packetIdx > receiveInfraredPacket.length) {
                    return;
                } else if (receiveInfraredPacket[packetIdx - 1]) {
                    // 如果已经收到过该包, 直接丢弃
                    return;
                }

                int number = ByteConvert.getInt(room, 20);
                // A count of -1 returns before the packet is flagged, so that index can still be
                // accepted later.
                if (number == -1) {
                    return;
                }
                // Entry i starts at 24+40i, and its last field read is the int at 56+40i, so the
                // loop needs 60+40i bytes. A 104-byte packet therefore yields at most 2 entries,
                // whatever count it claims.
                for (int i = 0; i < number && i * 40 + 60 <= room.length; i++) {
                    try {
                        IrRedInfo info = new IrRedInfo();
                        // Within an entry: ID at +0, a 16-byte name at +4, type at +20 and remote
                        // ID at +32; bytes +24 to +31 and +36 to +39 are not read.
                        info.setIrID(ByteConvert.getInt(room, i * 40 + 24));
                        byte irname[] = new byte[16];
                        System.arraycopy(room, i * 40 + 28, irname, 0, irname.length);
                        // The name is decoded as GBK and trimmed; a name that is empty after
                        // trimming is not stored.
                        info.setIrName(new String(irname, "GBK").trim());
                        info.setIrType(ByteConvert.getInt(room, i * 40 + 44));
                        info.setRemoteID(ByteConvert.getInt(room, i * 40 + 56));
                        // Duplicates are judged by IrRedInfo's equals. A failure while reading one
                        // entry is printed and skipped, and the remaining entries are still
                        // parsed.
                        if (!mIrRedInfos.contains(info) && !info.getIrName().equals("")) {
                            mIrRedInfos.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The packet is flagged only after its entries are parsed, and the name refresh is
                // posted once every index from 1 to the array length has arrived.
                receiveInfraredPacket[packetIdx - 1] = true;
                boolean finish = true;
                for (boolean isReceiver : receiveInfraredPacket) {
                    if (!isReceiver) {
                        finish = false;
                        break;
                    }
                }
                finishRecInfrared = finish;
                if (finishRecInfrared) {
                    mHandler.obtainMessage(HANDLER_MSG_UPDATEKEYNAME).sendToTarget();
                }
            }
        }
    }

}
