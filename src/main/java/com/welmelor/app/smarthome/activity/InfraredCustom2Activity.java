/*
 * Runs a remote-control screen for infrared remote number 6 on a gateway. It has twelve fixed keys
 * with ids 138 to 149 and twelve renamable custom keys with ids 150 to 161. Depending on the
 * isCtrl extra, tapping a key either sends a control command for a key the gateway has already
 * learned, or opens a 60-second learning dialog and asks the gateway to learn that key; custom
 * keys can also be renamed from their text field. Each request is a UDP packet built by
 * UDPProtocol, sent straight to the gateway on a LAN and through SmartConfigs.ddnsIp port 9888
 * otherwise. Replies arrive as ReceiveData events on the main thread, are decoded by packType and
 * cmd, and become messages for MyHander, which closes the loading dialog, shows toasts and redraws
 * key backgrounds and names. Learned key ids are cached in SmartConfigs.keyState and custom names
 * in mIrRedInfos; initData needs initView to have run first, since it uses views bound there.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class InfraredCustom2Activity extends EventBaseActivity {


    private static final String TAG = "InfraredCustom1Activity";
    /**
     * Activity reference used as the Context for dialogs inside anonymous listeners, where this
     * would name the listener; initView assigns it again to the same object.
     */
    private InfraredCustom2Activity instance = this;

    private TextView txtTitle;
    private RelativeLayout left_rl;

    private Button btnRemoteID1;//关
    private Button btnRemoteID2;//消音
    private Button btnRemoteID3;//上
    private Button btnRemoteID4;//左
    private Button btnRemoteID5;//决定
    private Button btnRemoteID6;//右
    private Button btnRemoteID7;//下
    private Button btnRemoteID8;//减
    private Button btnRemoteID9;//加
    private Button btnRemoteID10;//返回
    private Button btnRemoteID11;//慢放
    private Button btnRemoteID12;//快放

    /**
     * Each custom key view pairs a button, used like a fixed key, with an editText for renaming;
     * the key id in each trailing comment is the one its listeners pass to control and setInfra.
     */
    private InfraredKeyEdit tnfraredKeyEdit13;//自定义keyID：150
    private InfraredKeyEdit tnfraredKeyEdit14;//自定义keyID：151
    private InfraredKeyEdit tnfraredKeyEdit15;//自定义keyID：152
    private InfraredKeyEdit tnfraredKeyEdit16;//自定义keyID：153
    private InfraredKeyEdit tnfraredKeyEdit17;//自定义keyID：154
    private InfraredKeyEdit tnfraredKeyEdit18;//自定义keyID：155
    private InfraredKeyEdit tnfraredKeyEdit19;//自定义keyID：156
    private InfraredKeyEdit tnfraredKeyEdit20;//自定义keyID：157
    private InfraredKeyEdit tnfraredKeyEdit21;//自定义keyID：158
    private InfraredKeyEdit tnfraredKeyEdit22;//自定义keyID：159
    private InfraredKeyEdit tnfraredKeyEdit23;//自定义keyID：160
    private InfraredKeyEdit tnfraredKeyEdit24;//自定义keyID：161


    /**
     * Current learning dialog; volatile because the countdown thread compares it with the dialog
     * it was started for, to notice that a newer dialog has replaced it.
     */
    private volatile AlertDialog show60Dialog;
    /**
     * Countdown thread of the latest learning dialog; interrupted when a new dialog opens and in
     * onDestroy.
     */
    private Thread mCountdownThread;
    /**
     * Countdown text inside the current learning dialog, bound again each time show60Dialog builds
     * a dialog.
     */
    private TextView txtTime;
    /**
     * Message codes for MyHander; the reply handler, the timeout callback and the countdown thread
     * post these so that view changes run in handleMessage.
     */
    private static final int HANDLER_MSG_HIDE_PROMPT = 10;
    private static final int HANDLER_MSG_UPDATEVIEW = 20;
    private static final int HANDLER_MSG_QUIT_LEARNING = 30;//退出学习
    private static final int HANDLER_MSG_SHOWTEXTIME = 40;//刷新倒计时
    private static final int  HANDLER_MSG_UPDATEKEYNAME = 50;//修改自定义学习与控制keyName
    /**
     * Loading dialog for the request in flight; replaced on every new request and closed by the
     * HIDE_PROMPT message.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Pending timeout for the request in flight; started by startTimeOutThread and switched by
     * HIDE_PROMPT through setTimeOut(false).
     */
    private TimeoutThread mTimeoutThread;
    /**
     * Created in initData; every code path that posts a message, including getKeyState and
     * control, needs it to exist first.
     */
    private MyHander mHandler;

    /**
     * Status code read from offset 16 of the last learn, control, rename or clear reply.
     */
    private int state = 0;
    /**
     * Seconds left in the learning countdown; decremented by the countdown thread and shown by the
     * SHOWTEXTIME message.
     */
    private int time;
    //遥控器 id 0X06
    private int telecontrollerNO = 6;
    /**
     * True while a learning dialog is open; volatile because the countdown thread reads it each
     * second while the main thread clears it on success, quit, long-press cancel or destroy.
     */
    private volatile boolean isLearn = false;

    /**
     * Custom key names reported by the gateway for this remote; filled by deal and by the rename
     * reply, and read when the custom key names are redrawn.
     */
    private List<IrRedInfo> mIrRedInfos = new ArrayList<IrRedInfo>();

    /**
     * One flag per packet of the multi-packet key-name reply, at index packetIdx - 1; sized from
     * the packet count of the first accepted packet.
     */
    private boolean receiveInfraredPacket[];
    /**
     * Set when every flag in receiveInfraredPacket is true, which triggers the name redraw.
     */
    private boolean finishRecInfrared;

    /**
     * Mode taken from the isCtrl extra: true sends control commands, false learns keys.
     */
    private boolean isCtrl = false;

//记录修改后的值
    private int keyNumber;
    /**
     * keyNumber and keyName hold the last rename sent, so the state 5 reply can apply it to
     * mIrRedInfos; a second rename sent before the first reply overwrites both.
     */
    private String keyName ;

    /**
     * Binds the back area and all 24 key views, then installs their listeners; setListener
     * dereferences these fields, so the lookups must come first.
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
        setListener();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.infrared_custom;
    }

    /**
     * Wires the back area to finish(), caps each custom name field with its own MaxLengthWatcher,
     * gives each custom button the same control-or-learn branch that onClick uses for the fixed
     * keys, and gives each name field a rename handler for the IME done action. The twelve copies
     * differ only in the view and the key id, 150 for edit 13 up to 161 for edit 24.
     */
    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each watcher gets 4 and its own field, so every name field is limited on its own; names
        // read back in deal come from a 16-byte GBK field.
        tnfraredKeyEdit13.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit13.editText));
        tnfraredKeyEdit14.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit14.editText));
        tnfraredKeyEdit15.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit15.editText));
        tnfraredKeyEdit16.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit16.editText));
        tnfraredKeyEdit17.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit17.editText));
        tnfraredKeyEdit18.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit18.editText));
        tnfraredKeyEdit19.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit19.editText));
        tnfraredKeyEdit20.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit20.editText));
        tnfraredKeyEdit21.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit21.editText));
        tnfraredKeyEdit22.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit22.editText));
        tnfraredKeyEdit23.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit23.editText));
        tnfraredKeyEdit24.editText.addTextChangedListener(new MaxLengthWatcher(4,tnfraredKeyEdit24.editText));

        // In control mode the button's text is sent as the key name. In learning mode the dialog
        // opens first, then setInfra sends a type 2 learn request and stores 150 in irID, which
        // the learning-success reply adds to SmartConfigs.keyState and which the dialog's cancel
        // button sends again with type 8.
        tnfraredKeyEdit13.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // control checks SmartConfigs.keyState itself and shows the not-learned prompt
                // instead of sending if 150 has not been learned.
                if(isCtrl){
                    control(0,150,tnfraredKeyEdit13.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit13.button.getText().toString(),150,0);
                }
                }
        });
        // Same control-or-learn branch as key 150, with key id 151.
        tnfraredKeyEdit14.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,151,tnfraredKeyEdit14.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit14.button.getText().toString(),151,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 152.
        tnfraredKeyEdit15.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,152,tnfraredKeyEdit15.button.getText().toString(),0,telecontrollerNO);
                }else{
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit15.button.getText().toString(),152,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 153.
        tnfraredKeyEdit16.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,153,tnfraredKeyEdit16.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit16.button.getText().toString(),153,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 154.
        tnfraredKeyEdit17.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,154,tnfraredKeyEdit17.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit17.button.getText().toString(),154,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 155.
        tnfraredKeyEdit18.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,155,tnfraredKeyEdit18.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit18.button.getText().toString(),155,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 156.
        tnfraredKeyEdit19.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,156,tnfraredKeyEdit19.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit19.button.getText().toString(),156,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 157.
        tnfraredKeyEdit20.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,157,tnfraredKeyEdit20.button.getText().toString(),0,telecontrollerNO);
                }else {
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit20.button.getText().toString(),157,0);
                }
                }
        });
        // Same control-or-learn branch, with key id 158.
        tnfraredKeyEdit21.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,158,tnfraredKeyEdit21.button.getText().toString(),0,telecontrollerNO);
                }else{
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit21.button.getText().toString(),158,0);
                }

                }
        });
        // Same control-or-learn branch, with key id 159.
        tnfraredKeyEdit22.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,159,tnfraredKeyEdit22.button.getText().toString(),0,telecontrollerNO);
                }else{
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit22.button.getText().toString(),159,0);
                }

                }
        });
        // Same control-or-learn branch, with key id 160.
        tnfraredKeyEdit23.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,160,tnfraredKeyEdit23.button.getText().toString(),0,telecontrollerNO);
                }else{
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit23.button.getText().toString(),160,0);
                }

                }
        });
        // Same control-or-learn branch, with key id 161.
        tnfraredKeyEdit24.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCtrl){
                    control(0,161,tnfraredKeyEdit24.button.getText().toString(),0,telecontrollerNO);
                }else{
                    show60Dialog();
                    setInfra(2,tnfraredKeyEdit24.button.getText().toString(),161,0);
                }

                }
        });


        // Only IME_ACTION_DONE is handled; other actions fall through to return false. False is
        // also returned after a rename, which leaves the default handling of the action in place.
        tnfraredKeyEdit13.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        // An empty name, or one equal to the localized R.string.custom text, is
                        // refused with a toast and the field stays open for another try.
                        if("".equals(tnfraredKeyEdit13.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit13.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            // Hides the keyboard and swaps the field back to the button before
                            // anything is sent.
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit13.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit13.editText.getWindowToken(), 0);
                            tnfraredKeyEdit13.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit13.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit13.editText.setFocusable(false);
                            tnfraredKeyEdit13.editText.requestFocus();
                            tnfraredKeyEdit13.button.setVisibility(View.VISIBLE);
                            // The loading dialog and a 2000 timeout that posts modify_fail start
                            // before the send, so the dialog still closes if no reply arrives.
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            // Type 5 is the rename request; setInfra also stores 150 and the new
                            // name in irID and irName, which the learning dialog's cancel button
                            // reads.
                            setInfra(5,tnfraredKeyEdit13.editText.getText().toString(),150,0);
                            // Recorded for the reply: state 5 copies keyNumber and keyName into
                            // mIrRedInfos, while state 6 only shows modify_fail.
                            keyNumber  = 150;
                            keyName  = tnfraredKeyEdit13.editText.getText().toString();
                        }

                    break;
                }
                return false;
            }
        });
        // Rename handler for key 151, with the same checks and steps as key 150.
        tnfraredKeyEdit14.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit14.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit14.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit14.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit14.editText.getWindowToken(), 0);
                            tnfraredKeyEdit14.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit14.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit14.editText.setFocusable(false);
                            tnfraredKeyEdit14.editText.requestFocus();
                            tnfraredKeyEdit14.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit14.editText.getText().toString(),151,0);
                            keyNumber  = 151;
                            keyName  = tnfraredKeyEdit14.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 152, with the same checks and steps as key 150.
        tnfraredKeyEdit15.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit15.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit15.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit15.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit15.editText.getWindowToken(), 0);
                            tnfraredKeyEdit15.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit15.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit15.editText.setFocusable(false);
                            tnfraredKeyEdit15.editText.requestFocus();
                            tnfraredKeyEdit15.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit15.editText.getText().toString(),152,0);
                            keyNumber  = 152;
                            keyName  = tnfraredKeyEdit15.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 153, with the same checks and steps as key 150.
        tnfraredKeyEdit16.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit16.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit16.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit16.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit16.editText.getWindowToken(), 0);
                            tnfraredKeyEdit16.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit16.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit16.editText.setFocusable(false);
                            tnfraredKeyEdit16.editText.requestFocus();
                            tnfraredKeyEdit16.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit16.editText.getText().toString(),153,0);
                            keyNumber  = 153;
                            keyName  = tnfraredKeyEdit16.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 154, with the same checks and steps as key 150.
        tnfraredKeyEdit17.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit17.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit17.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit17.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit17.editText.getWindowToken(), 0);
                            tnfraredKeyEdit17.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit17.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit17.editText.setFocusable(false);
                            tnfraredKeyEdit17.editText.requestFocus();
                            tnfraredKeyEdit17.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit17.editText.getText().toString(),154,0);
                            keyNumber  = 154;
                            keyName  = tnfraredKeyEdit17.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 155, with the same checks and steps as key 150.
        tnfraredKeyEdit18.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit18.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit18.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit18.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit18.editText.getWindowToken(), 0);
                            tnfraredKeyEdit18.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit18.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit18.editText.setFocusable(false);
                            tnfraredKeyEdit18.editText.requestFocus();
                            tnfraredKeyEdit18.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit18.editText.getText().toString(),155,0);
                            keyNumber  = 155;
                            keyName  = tnfraredKeyEdit18.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 156, with the same checks and steps as key 150.
        tnfraredKeyEdit19.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit19.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit19.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit19.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit19.editText.getWindowToken(), 0);
                            tnfraredKeyEdit19.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit19.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit19.editText.setFocusable(false);
                            tnfraredKeyEdit19.editText.requestFocus();
                            tnfraredKeyEdit19.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit19.editText.getText().toString(),156,0);
                            keyNumber  = 156;
                            keyName  = tnfraredKeyEdit19.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 157, with the same checks and steps as key 150.
        tnfraredKeyEdit20.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit20.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit20.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit20.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit20.editText.getWindowToken(), 0);
                            tnfraredKeyEdit20.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit20.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit20.editText.setFocusable(false);
                            tnfraredKeyEdit20.editText.requestFocus();
                            tnfraredKeyEdit20.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit20.editText.getText().toString(),157,0);
                            keyNumber  = 157;
                            keyName  = tnfraredKeyEdit20.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 158, with the same checks and steps as key 150.
        tnfraredKeyEdit21.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit21.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit21.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit21.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit21.editText.getWindowToken(), 0);
                            tnfraredKeyEdit21.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit21.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit21.editText.setFocusable(false);
                            tnfraredKeyEdit21.editText.requestFocus();
                            tnfraredKeyEdit21.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit21.editText.getText().toString(),158,0);
                            keyNumber  = 158;
                            keyName  = tnfraredKeyEdit21.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 159, with the same checks and steps as key 150.
        tnfraredKeyEdit22.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit22.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit22.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit22.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit22.editText.getWindowToken(), 0);
                            tnfraredKeyEdit22.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit22.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit22.editText.setFocusable(false);
                            tnfraredKeyEdit22.editText.requestFocus();
                            tnfraredKeyEdit22.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit22.editText.getText().toString(),159,0);
                            keyNumber  = 159;
                            keyName  = tnfraredKeyEdit22.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 160, with the same checks and steps as key 150.
        tnfraredKeyEdit23.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit23.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit23.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit23.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit23.editText.getWindowToken(), 0);
                            tnfraredKeyEdit23.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit23.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit23.editText.setFocusable(false);
                            tnfraredKeyEdit23.editText.requestFocus();
                            tnfraredKeyEdit23.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit23.editText.getText().toString(),160,0);
                            keyNumber  = 160;
                            keyName  = tnfraredKeyEdit23.editText.getText().toString();
                        }

                        break;
                }
                return false;
            }
        });
        // Rename handler for key 161, with the same checks and steps as key 150.
        tnfraredKeyEdit24.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_DONE://点击了确定按钮
                        if("".equals(tnfraredKeyEdit24.editText.getText().toString())){
                            showToast(getString(R.string.the_custom_cannot_be_empty));
                        }else if(getString(R.string.custom).equals(tnfraredKeyEdit24.editText.getText().toString())){
                            showToast(getString(R.string.name_cannot_be_custom));
                        }else{
                            InputMethodManager manager = ((InputMethodManager)tnfraredKeyEdit24.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                            manager.hideSoftInputFromWindow(tnfraredKeyEdit24.editText.getWindowToken(), 0);
                            tnfraredKeyEdit24.editText.setVisibility(View.GONE);
                            tnfraredKeyEdit24.editText.setFocusableInTouchMode(false);
                            tnfraredKeyEdit24.editText.setFocusable(false);
                            tnfraredKeyEdit24.editText.requestFocus();
                            tnfraredKeyEdit24.button.setVisibility(View.VISIBLE);
                            mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
                            mLoadingDialog.showDialog();
                            startTimeOutThread(2000,getString(R.string.modify_fail));
                            setInfra(5,tnfraredKeyEdit24.editText.getText().toString(),161,0);
                            keyNumber  = 161;
                            keyName  = tnfraredKeyEdit24.editText.getText().toString();
                        }
                        break;
                }
                return false;
            }
        });






    }

    /**
     * For each learned id in SmartConfigs.keyState, switches the matching key to its learned
     * background. Keys whose id is not in the list keep the background they already have, so
     * nothing is set back to unlearned here. Called only from the UPDATEVIEW message.
     */
    private void updateView() {
        if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() != 0) {
            for (int i = 0; i < SmartConfigs.keyState.size(); i++
                    ) {
                // Ids 138 to 149 map to the fixed buttons, but not in button order: 141 is
                // btnRemoteID7, 142 is btnRemoteID4, 143 is btnRemoteID6 and 144 is btnRemoteID5,
                // the same ids onClick sends for those buttons.
                if (SmartConfigs.keyState.get(i) == 138) {
                    btnRemoteID1.setBackgroundResource(R.drawable.switch_on);
                } else if (SmartConfigs.keyState.get(i) == 139) {
                    btnRemoteID2.setBackgroundResource(R.drawable.mute);
                } else if (SmartConfigs.keyState.get(i) == 140) {
                    btnRemoteID3.setBackgroundResource(R.drawable.up);
                } else if (SmartConfigs.keyState.get(i) == 141) {
                    btnRemoteID7.setBackgroundResource(R.drawable.down);
                } else if (SmartConfigs.keyState.get(i) == 142) {
                    btnRemoteID4.setBackgroundResource(R.drawable.left);
                } else if (SmartConfigs.keyState.get(i) == 143) {
                    btnRemoteID6.setBackgroundResource(R.drawable.right);
                } else if (SmartConfigs.keyState.get(i) == 144) {
                    btnRemoteID5.setBackgroundResource(R.drawable.forbid);
                } else if (SmartConfigs.keyState.get(i) == 145) {
                    btnRemoteID8.setBackgroundResource(R.drawable.subtract);
                } else if (SmartConfigs.keyState.get(i) == 146) {
                    btnRemoteID9.setBackgroundResource(R.drawable.ingtstrf_add);
                } else if (SmartConfigs.keyState.get(i) == 147) {
                    btnRemoteID10.setBackgroundResource(R.drawable.universal);
                } else if (SmartConfigs.keyState.get(i) == 148) {
                    btnRemoteID11.setBackgroundResource(R.drawable.slow_down);
                } else if (SmartConfigs.keyState.get(i) == 149) {
                    btnRemoteID12.setBackgroundResource(R.drawable.quick_release);
                } else if (SmartConfigs.keyState.get(i) == 150) {
                    // Ids 150 to 161 all get the same custom drawable on their edit view; for
                    // example, a keyState of [138, 152] changes only btnRemoteID1 and
                    // tnfraredKeyEdit15.
                    tnfraredKeyEdit13.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 151) {
                    tnfraredKeyEdit14.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 152) {
                    tnfraredKeyEdit15.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 153) {
                    tnfraredKeyEdit16.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 154) {
                    tnfraredKeyEdit17.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 155) {
                    tnfraredKeyEdit18.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 156) {
                    tnfraredKeyEdit19.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 157) {
                    tnfraredKeyEdit20.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 158) {
                    tnfraredKeyEdit21.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 159) {
                    tnfraredKeyEdit22.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 160) {
                    tnfraredKeyEdit23.setBackgroundResource(R.drawable.custom);
                } else if (SmartConfigs.keyState.get(i) == 161) {
                    tnfraredKeyEdit24.setBackgroundResource(R.drawable.custom);
                }
            }
        }


    }

    /**
     * Handles the twelve fixed buttons with one branch per view id. Each branch sends its key id,
     * from 138 to 149, with a localized label as the name: through control in control mode,
     * otherwise by opening the learning dialog and sending a type 2 learn request with setInfra.
     * Views with other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRemoteID1) {
            if(isCtrl){
                control(0,138,getString(R.string.close),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.close),138,0);
            }

        } else if (view.getId() == R.id.btnRemoteID2) {
            if(isCtrl){
                control(0,139,getString(R.string.jin_yin),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.jin_yin),139,0);
            }

        } else if (view.getId() == R.id.btnRemoteID3) {
            if(isCtrl){
                control(0,140,getString(R.string.up),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.up),140,0);
            }

        } else if (view.getId() == R.id.btnRemoteID4) {
            // btnRemoteID4 sends 142 and btnRemoteID7 sends 141, so button numbers and key ids do
            // not follow the same order; updateView uses the same mapping.
            if(isCtrl){
                control(0,142,getString(R.string.left),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.left),142,0);
            }

        } else if (view.getId() == R.id.btnRemoteID5) {
            if(isCtrl){
                control(0,144,getString(R.string.que_ding),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.que_ding),144,0);
            }

        } else if (view.getId() == R.id.btnRemoteID6) {
            if(isCtrl){
                control(0,143,getString(R.string.right),0,telecontrollerNO);
            }else{
                show60Dialog();
                setInfra(2,getString(R.string.right),143,0);
            }

        } else if (view.getId() == R.id.btnRemoteID7) {
            if(isCtrl){
                control(0,141,getString(R.string.down),0,telecontrollerNO);
            }else{
                show60Dialog();
                setInfra(2,getString(R.string.down),141,0);
            }

        } else if (view.getId() == R.id.btnRemoteID8) {
            if(isCtrl){
                control(0,145,getString(R.string.jian),0,telecontrollerNO);
            }else{
                show60Dialog();
                setInfra(2,getString(R.string.jian),145,0);
            }

        } else if (view.getId() == R.id.btnRemoteID9) {
            if(isCtrl){
                control(0,146,getString(R.string.jia),0,telecontrollerNO);
            }else{
                show60Dialog();
                setInfra(2,getString(R.string.jia),146,0);
            }

        } else if (view.getId() == R.id.btnRemoteID10) {
            if(isCtrl){
                control(0,147,getString(R.string.back),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.back),147,0);
            }

        } else if (view.getId() == R.id.btnRemoteID11) {
            if(isCtrl){
                control(0,148,getString(R.string.xiao_yu),0,telecontrollerNO);
            }else{
                show60Dialog();
                setInfra(2,getString(R.string.xiao_yu),148,0);
            }

        } else if (view.getId() == R.id.btnRemoteID12) {
            if(isCtrl){
                control(0,149,getString(R.string.da_yu),0,telecontrollerNO);
            }else {
                show60Dialog();
                setInfra(2,getString(R.string.da_yu),149,0);
            }

        }
    }



    /**
     * Sends a control request only when irID appears in SmartConfigs.keyState, the cached list of
     * learned ids; otherwise, or when the list is null, it posts the not-learned prompt through
     * the handler. Every caller passes 0 for type and irType, and telecontrollerNO for remoteID.
     */
    private void control(int type, int irID,String irName,int irType, int remoteID){
        // A null list means the key list was never loaded, so no key counts as learned.
        if(SmartConfigs.keyState == null){
            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
        }else{
            boolean isXue = false;
            // One packet is sent for each matching entry; with keyState [150, 152], irID 152 sends
            // one packet, while irID 151 sends none and leaves isXue false.
            for (Integer integer:SmartConfigs.keyState) {
                if(integer == irID){
                    isXue = true;
                    // A 3000 timeout posts control_fail unless a reply's HIDE_PROMPT switches it
                    // off first; either message closes this loading dialog.
                    mLoadingDialog = new LoadingDialog(instance, getString(R.string.dev_controling), false);
                    mLoadingDialog.showDialog();
                    startTimeOutThread(3000,getString(R.string.control_fail));
                    // On LAN the packet goes straight to the gateway at SmartConfigs.port;
                    // otherwise it goes to SmartConfigs.ddnsIp port 9888, with the gateway's IP
                    // and port passed to the longer setInfrared overload.
                    if (mInfrared.isLan()) {
                        UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                                udpProtocol.setInfrared(SmartConfigs.password, type, irID, irName, remoteID, mInfrared.getGatewayID(), irType));
                    } else {
                        UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888,
                                udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, type, irID, irName, remoteID, mInfrared.getGatewayID(), irType));
                    }

                }
            }
            if(!isXue){
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
            }
        }

    }







    /**
     * Carries out the view changes requested by the reply handler, the timeout callback and the
     * countdown thread. It is built in initData with the no-argument Handler constructor, so it
     * runs on the looper of the thread that calls initData.
     */
    class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the current request: closes the loading dialog, shows the text if one was
                // attached, and calls setTimeOut(false) on the pending timeout thread. Posted by
                // replies and by timeouts alike; the key-list reply posts it with no text.
                case HANDLER_MSG_HIDE_PROMPT:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.closeDialog();
                    }
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        showToast(message);
                    }
                    if (mTimeoutThread != null) {
                        mTimeoutThread.setTimeOut(false);
                    }
                    break;
                case HANDLER_MSG_UPDATEVIEW:
                    updateView();
                    break;
                // Posted for reply state 8, the answer to the cancel button's type 8 request; does
                // nothing if no learning dialog has been built yet.
                case HANDLER_MSG_QUIT_LEARNING://退出学习
                    if(show60Dialog!=null){
                        showToast(R.string.quit_learning);
                        isLearn = false;
                        show60Dialog.dismiss();
                    }
                    break;
                // The message carries no value; time is written by the countdown thread and read
                // here.
                case HANDLER_MSG_SHOWTEXTIME://刷新倒计时
                    txtTime.setText("" +time);
                    break;
                case HANDLER_MSG_UPDATEKEYNAME://刷新自定义按键名称

                    // Writes each cached name to the custom key with the same id, 150 to 161;
                    // entries with other ids are skipped, and keys without an entry keep their
                    // current text.
                    if(mIrRedInfos.size()>0){
                        for (IrRedInfo info:mIrRedInfos) {
                            if(info.getIrID() == 150){
                                tnfraredKeyEdit13.setText(info.getIrName());
                            }
                            if(info.getIrID() == 151){
                                tnfraredKeyEdit14.setText(info.getIrName());
                            }
                            if(info.getIrID() == 152){
                                tnfraredKeyEdit15.setText(info.getIrName());
                            }
                            if(info.getIrID() == 153){
                                tnfraredKeyEdit16.setText(info.getIrName());
                            }
                            if(info.getIrID() == 154){
                                tnfraredKeyEdit17.setText(info.getIrName());
                            }
                            if(info.getIrID() == 155){
                                tnfraredKeyEdit18.setText(info.getIrName());
                            }
                            if(info.getIrID() == 156){
                                tnfraredKeyEdit19.setText(info.getIrName());
                            }
                            if(info.getIrID() == 157){
                                tnfraredKeyEdit20.setText(info.getIrName());
                            }
                            if(info.getIrID() == 158){
                                tnfraredKeyEdit21.setText(info.getIrName());
                            }
                            if(info.getIrID() == 159){
                                tnfraredKeyEdit22.setText(info.getIrName());
                            }
                            if(info.getIrID() == 160){
                                tnfraredKeyEdit23.setText(info.getIrName());
                            }
                            if(info.getIrID() == 161){
                                tnfraredKeyEdit24.setText(info.getIrName());
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Replaces the pending timeout: the old thread is interrupted, then a new TimeoutThread is
     * started with timeOuts and true. Its callback posts HIDE_PROMPT carrying msg, so a request
     * that gets no reply still closes its loading dialog and shows msg. Only the latest timeout is
     * kept in mTimeoutThread.
     */
    public void startTimeOutThread(int timeOuts,final String msg) {
        if (mTimeoutThread != null) {
            mTimeoutThread.interrupt();
        }
        mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
            @Override
            public void timeOutCall() {
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,msg).sendToTarget();
            }
        }, timeOuts, true);
        mTimeoutThread.start();
    }


    /**
     * Gateway description taken from the launching intent in initData; every send reads it to
     * choose LAN or remote routing and to get the gateway's IP, port and id.
     */
    public static Infrared mInfrared;
    /**
     * Packet builder created in initData; every request in this class builds its bytes through it.
     */
    public static UDPProtocol udpProtocol;

    /**
     * Sets the title, reads the gateway and the mode from the intent extras, creates the handler
     * and the packet builder, then requests the learned key list and the custom key names. The
     * handler must exist before getKeyState, which may post UPDATEVIEW at once, and udpProtocol
     * must exist before either request.
     */
    @Override
    public void initData() {
        txtTitle.setText(getString(R.string.custom1));
        Intent intent = instance.getIntent();
        Bundle bundle = intent.getExtras();
        mInfrared = (Infrared) bundle.getSerializable("infrared");
        // Bundle.getBoolean returns false when isCtrl is absent, which selects learning mode.
        isCtrl = bundle.getBoolean("isCtrl");
        mHandler = new MyHander();
        udpProtocol = new UDPProtocol();
        getKeyState();
        getKeystrokeName();
    }

    /**
     * Decodes every ReceiveData event on the main thread. Over LAN the payload is used whole;
     * otherwise a 20-byte prefix is dropped first, so a 50-byte remote packet leaves 30 bytes.
     * Payloads under 16 bytes are ignored. packType at offset 8 and cmd at offset 12 pick the
     * branch, and ints are read with ByteConvert.getInt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData receiveData) {
        System.out.println("---------------ConditionControl-onRecord--------------------");
        byte[] Users = new byte[0];
        if (mInfrared.isLan()) {
            Users = receiveData.getData();
        } else {
            // Remote packets shorter than the 20-byte prefix are dropped here, which also keeps
            // the array size below from going negative.
            if (receiveData.getData().length < 20) {
                return;
            }
            Users = new byte[receiveData.getData().length - 20];
            //source源  起始位置  目标源  目标起始位置  copy大小
            System.arraycopy(receiveData.getData(), 20, Users, 0, Users.length);
        }
        // 16 bytes cover packType at offset 8 and cmd at offset 12.
        if (Users.length < 16) {
            return;
        }
        int packType = ByteConvert.getInt(Users, 8);
        int cmd = ByteConvert.getInt(Users, 12);
        // Only TP_ZNBOX packets are handled; any other packType is ignored.
        if (packType == PackType.TP_ZNBOX.getValue()) {
            // Reply to a learn, control, rename or quit request; which state codes are acted on
            // depends on isCtrl.
            if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {//红外学习与控制的返回
                state = ByteConvert.getInt(Users, 16);
                    if(isCtrl){
                        // Control mode: 0 means success and 1 means failure; any other state
                        // changes nothing, so the control timeout ends the wait.
                        switch (state){
                            case 0:
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.control_success)).sendToTarget();
                            break;
                            case 1:
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.control_fail)).sendToTarget();
                                break;
                        }
                    }else{
                        // Learning mode: 2 learned, 3 learning failed, 5 renamed, 6 rename failed,
                        // 8 learning quit; other states change nothing.
                        switch (state){
                            case 2:
                                // irID holds the key of the last setInfra call, so the learned id
                                // is taken from the latest request, not from the reply; it is
                                // added once. Clearing isLearn lets the countdown thread leave its
                                // loop and close the dialog within about a second.
                                if (!SmartConfigs.keyState.contains(irID)) SmartConfigs.keyState.add(irID);
                            isLearn = false;
                            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong)).sendToTarget();
                            // UPDATEVIEW redraws the newly learned key with its learned
                            // background.
                            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
                            break;
                            case 3:
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_shi_bai)).sendToTarget();
                                break;
                            case 5:
                            // Applies the pending rename from keyNumber and keyName to the cached
                            // list, then redraws the names; if no entry has that id, one is added.
                            boolean found = false;
                            for (IrRedInfo info:mIrRedInfos){
                                if(info.getIrID() == keyNumber){
                                    info.setIrName(keyName);
                                    found = true;
                                }
                            }
                            // Renaming a key that the gateway never reported adds a new entry with
                            // remote id telecontrollerNO.
                            if (!found) {
                                IrRedInfo info = new IrRedInfo();
                                info.setIrID(keyNumber);
                                info.setIrName(keyName);
                                info.setRemoteID(telecontrollerNO);
                                mIrRedInfos.add(info);
                            }
                                // UPDATEKEYNAME then puts the new name on the key's view from
                                // mIrRedInfos.
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_success)).sendToTarget();
                                mHandler.obtainMessage(HANDLER_MSG_UPDATEKEYNAME).sendToTarget();

                                break;
                            case 6:
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_fail)).sendToTarget();
                                break;
                            // State 8 answers the cancel button's type 8 request and closes the
                            // learning dialog.
                            case 8:
                                mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING).sendToTarget();
                                break;
                        }

                    }

            } else if(cmd==Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
                // Count of learned ids at offset 16, capped by how many four-byte ids follow
                // offset 20: with a 32-byte payload and a count of 5 the cap is (32 - 20) / 4 = 3,
                // so ids are read at 20, 24 and 28. A payload under 20 bytes gives 0.
                int keyCount = Users.length >= 20 ? Math.min(ByteConvert.getInt(Users, 16), (Users.length - 20) / 4) : 0;
                if (keyCount > 0) {
                    // Ids are merged into a non-empty list without duplicates; otherwise a new
                    // list is built from the reply as given.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        for (int i = 0; i < keyCount; i++) {
                            if (!SmartConfigs.keyState.contains(ByteConvert.getInt(Users, 20 + i * 4))) {
                                SmartConfigs.keyState.add(ByteConvert.getInt(Users, 20 + i * 4));
                                System.out.println("收到：" + ByteConvert.getInt(Users, 20 + i * 4));
                            }
                        }
                    } else {
                        SmartConfigs.keyState = new ArrayList<>();
                        for (int i = 0; i < keyCount; i++) {
                            SmartConfigs.keyState.add(ByteConvert.getInt(Users, 20 + i * 4));
                            System.out.println("收到：" + ByteConvert.getInt(Users, 20 + i * 4));
                        }
                    }
                }else{
                    // A count of 0 means nothing is learned: the shared list is emptied, or
                    // created empty, so it is non-null afterwards.
                    if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
                        SmartConfigs.keyState.clear();
                    }else{
                        SmartConfigs.keyState = new ArrayList<>();
                    }
                }

                // HIDE_PROMPT without text closes getKeyState's loading dialog and switches off
                // its timeout; UPDATEVIEW then redraws the learned keys.
                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
                mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();

            }else if (cmd == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
                // Custom key names arrive in one or more packets and are merged by deal.
                deal(Users);
            }else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
                // For the clear reply only the status is kept.
                state = ByteConvert.getInt(Users, 16);

            }
        }
    }


    /**
     * Asks the gateway for the learned ids only when SmartConfigs.keyState is null or empty,
     * showing a loading dialog and a 3000 timeout whose text is get_keystate; the reply is handled
     * under CMD_ZNBOX_GET_IR_OK_REP. With a non-empty cache no request is sent and only a redraw
     * is posted.
     */
    private void getKeyState(){
        if(SmartConfigs.keyState == null || SmartConfigs.keyState.size() <=0 ){
            mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
            mLoadingDialog.showDialog();
            startTimeOutThread(3000, getString(R.string.get_keystate));
            if (mInfrared.isLan()) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
            } else {
                UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getir(mInfrared.getGatewayIP(), mInfrared.getPort(), mInfrared.getGatewayID(), SmartConfigs.password));
            }
        }else{
            // The redraw is posted rather than run directly, so it goes through the same handler
            // path as a fresh reply.
            mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
        }
    }
    /**
     * Requests the key information for remote telecontrollerNO with 0 as the fourth argument;
     * replies come back as CMD_ZNBOX_GET_IR_REP and are merged by deal. No loading dialog or
     * timeout covers this request.
     */
    private void getKeystrokeName(){
        // Cleared before the request, so entries from earlier data do not mix with the new reply.
        mIrRedInfos.clear();
        if (mInfrared.isLan()) {
            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getKeyInformationByRemoteID(SmartConfigs.password, telecontrollerNO, 0, mInfrared.getGatewayID()));
        } else {
            UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, udpProtocol.getKeyInformationByRemoteID(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, telecontrollerNO, 0, mInfrared.getGatewayID()));
        }
    }


    /**
     * Opens the learning dialog and starts a countdown thread that ticks once a second for up to
     * 60 seconds, posting SHOWTEXTIME on each tick and a learning-timeout prompt on the 60th; the
     * thread then dismisses the dialog it was started for. It stops early when isLearn turns false
     * or a newer dialog replaces show60Dialog. Callers send the learn request right after this
     * returns.
     */
    private void show60Dialog() {
        isLearn = true;
        View dialogView = LayoutInflater.from(instance).inflate(R.layout.infrared_60_dialog, null);
        show60Dialog = new AlertDialog.Builder(instance).create();
        show60Dialog.setView(dialogView, 0, 0, 0, 0);
        show60Dialog.show();
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        txtTime = (TextView) dialogView.findViewById(R.id.txtTime);
        // Reset before the thread starts, so the display begins at 60.
        time = 60;
        txtTime.setText("" +time);
        // The old countdown is interrupted after show60Dialog already points at the new dialog, so
        // the old thread stops either through the catch or through its dialog check.
        if (mCountdownThread != null) {
            mCountdownThread.interrupt();
        }
        // Final copy lets the thread tell its own dialog from a newer one stored in show60Dialog.
        final AlertDialog dialog = show60Dialog;
        mCountdownThread = new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 60; i++) {
                        // Each tick first checks that learning is still on and that this dialog is
                        // still current; if either check fails, the loop ends and this dialog is
                        // dismissed.
                        if(isLearn && dialog == show60Dialog){
                            sleep(1000);
                            // Checked again after the sleep, so a dialog replaced during that
                            // second does not take a decrement meant for the old one.
                            if (dialog != show60Dialog) {
                                break;
                            }
                            time--;
                            mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();
                            // i = 59 is the 60th tick, when time has reached 0; HIDE_PROMPT closes
                            // any loading dialog and shows the timeout text.
                            if(i ==59 ){
                                mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.learning_time_out)).sendToTarget();
                            }
                        }else {
                            break;
                        }
                    }
                    // Reached after a normal end or a break, not after an interrupt; it dismisses
                    // the captured dialog, not whatever show60Dialog holds by then.
                    dialog.dismiss();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        mCountdownThread.start();

        // A long press closes the dialog without telling the gateway; clearing isLearn also ends
        // the countdown loop.
        btnCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLearn = false;
                show60Dialog.dismiss();
                return true;
            }
        });
        // A short press asks the gateway to quit learning with type 8 and the key fields stored by
        // the last setInfra; the dialog closes when the state 8 reply arrives. This send always
        // goes to the gateway IP and SmartConfigs.port, whatever isLan says.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                        udpProtocol.setInfrared(SmartConfigs.password,8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
            }
        });


    }


    /**
     * Stops the countdown, both the flag and the thread, and dismisses the learning dialog before
     * super.onDestroy, so the countdown stops ticking once the screen is gone.
     */
    @Override
    protected void onDestroy() {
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
     * Key id, name and type of the last setInfra call; the learning-success reply reads irID, and
     * the cancel button's quit request reads all three.
     */
    private int irID;
    private String irName;
    private int irType;
    /**
     * Callers use type 2 to learn and type 5 to rename. On LAN the request goes to the gateway IP
     * at SmartConfigs.port; otherwise to SmartConfigs.ddnsIp port 9888.
     */
    private void setInfra(int type, String irNAME, int irid, int irtype){
        // Stored before sending, so the reply handler and the cancel button see the key of this
        // request.
        irName = irNAME;
        irID = irid;
        irType = irtype;
        if (mInfrared.isLan()) {
            UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
                    udpProtocol.setInfrared(SmartConfigs.password, type, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
        } else {
            UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888,
                    udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, type, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
        }

    }

    /**
     * Parses one packet of the custom key name reply and merges its records into mIrRedInfos; once
     * every packet index from 1 to the first packet's count has been seen, it posts UPDATEKEYNAME.
     * Layout: packet count and index as shorts at offsets 16 and 18, record count at 20, then
     * 40-byte records from 24 with the id at +0, a 16-byte GBK name at +4, the type at +20 and the
     * remote id at +32.
     */
    private void deal(byte[] data) {
        synchronized (this) {
            System.out.println("收到红外按键回包");
            // 24 bytes cover the header up to the record count; a shorter packet is ignored and
            // marks nothing.
            if (data.length < 24) {
                return;
            }
            short packetCnt = ByteConvert.getShort(data[16], data[17]);
            short packetIdx = ByteConvert.getShort(data[18], data[19]);
            Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
            // Indexes are 1-based, so an index of 0 or one above packetCnt is dropped; with a
            // count of 2, only 1 and 2 are accepted.
            if (packetIdx > packetCnt || packetIdx < 1) {
                return;
            } else {
                if (receiveInfraredPacket == null) {
                    // The first accepted packet fixes the array size; later packets are checked
                    // against that size and skipped if their index has already been seen.
                    receiveInfraredPacket = new boolean[packetCnt];
                } else {
                    if (packetIdx > receiveInfraredPacket.length || receiveInfraredPacket[packetIdx - 1]) return;
                }
            }
            int irDataCnt = ByteConvert.getInt(data, 20);
            // A record count of -1 ends processing before the packet is marked as received.
            if (irDataCnt == -1) return;
            // Stops at the record count or when a record's start falls outside the data; with a
            // count of 3 and 144 bytes, records start at 24, 64 and 104, names span 28-43, 68-83
            // and 108-123, and remote ids sit at 56, 96 and 136.
            for (int i = 0; i < irDataCnt && 24 + 40 * i < data.length; i++) {
                try {
                    IrRedInfo irDataInfo = new IrRedInfo();
                    irDataInfo.setIrID(ByteConvert.getInt(data, 24 + 40 * i));
                    // The name is GBK-decoded and trimmed; a name that trims to empty is not added
                    // below.
                    irDataInfo.setIrName(new String(data, 28 + 40 * i, 16, "GBK").trim());
                    irDataInfo.setIrType(ByteConvert.getInt(data, 44 + 40 * i));
                    irDataInfo.setRemoteID(ByteConvert.getInt(data, 56 + 40 * i));
                    // contains relies on IrRedInfo's equals, so what counts as a duplicate is
                    // decided there.
                    if (!mIrRedInfos.contains(irDataInfo) && !irDataInfo.getIrName().equals("")) { // 去重名字不为空
                        mIrRedInfos.add(irDataInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Marked only after its records were read, so a packet dropped by an early return can
            // arrive again and still be counted.
            receiveInfraredPacket[packetIdx - 1] = true;
            // 检查是否收到所有包
            boolean recFinish = true;
            for (boolean recPacket : receiveInfraredPacket) {
                if (!recPacket) {
                    recFinish = false;
                    break;
                }
            }
            // Computed over all flags; with a count of 2 and only index 1 seen it stays false, and
            // the names wait for index 2.
            finishRecInfrared = recFinish;
            if (finishRecInfrared) {
                mHandler.obtainMessage(HANDLER_MSG_UPDATEKEYNAME).sendToTarget();
            }
        }
    }
}
