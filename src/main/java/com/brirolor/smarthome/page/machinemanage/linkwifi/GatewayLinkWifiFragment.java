/*
 * Guides the user through handing the phone's current Wi-Fi name and a typed password to a gateway
 * device through AreaNetClient, then opens MachineEditFragment with the returned device details
 * filled in. onBindView reads the Equipment argument, binds the views and registers a network
 * receiver whose status callback reruns checkWifi, so ssid tracks the current network. The link
 * button toggles between startConnect and stopConnect. SDK results are posted to the main handler
 * and dropped once isConnecting is false. While connecting, a Timer cycles three Wi-Fi images,
 * using imv_wifi's tag as the frame counter.
 */
package com.brirolor.smarthome.page.machinemanage.linkwifi;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.bean.ModuleInfo;
import com.brirolor.areasdk.sdk.callback.WifiConnectCallBack;
import com.brirolor.code.app.AppGlobal;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.receiver.NetBroadcastReceiver;
import com.brirolor.code.ui.skin.ButtonSkinWrapper;
import com.brirolor.code.utils.NetWorkUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.machineedit.MachineEditFragment;
import com.brirolor.smarthome.ui.CustomToolBar;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/*
*
*  设备连接WiFi(网关的添加设置步骤)
*
* */

public class GatewayLinkWifiFragment extends SwipeBackBaseFragment implements View.OnClickListener {

    /**
     * Created and registered in onBindView and unregistered in onDestroyView.
     */
    private NetBroadcastReceiver mNetBroadcastReceiver;

    // view
    private CustomToolBar toolBal;
    private ImageView iv_smart_infrared;
    private ImageView imv_wifi;
    private ViewGroup vg_switchWifi;
    private TextView tv_currentWifi;
    private TextView tv_connectStatus;
    private EditText edt_wifiPsw;
    private CheckBox cb_showHidePsw;
    private TextView btn_link;
    private ButtonSkinWrapper wrapper_btn_link;
    private ImageView imv_delete;

    /**
     * Read from the arguments in getBundle; initViews and connectSuccess dereference it, so
     * newInstance has to be given a non-null Equipment.
     */
    private Equipment equipment;
    /**
     * Unquoted name of the current network, or null when there is none; onClick refuses to start a
     * connection while it is null.
     */
    private String ssid;
    /**
     * True between startConnect and stop, fail or success; the posted SDK callbacks check it so
     * late results are ignored.
     */
    private boolean isConnecting = false;
    /**
     * Non-null only while the connecting animation runs.
     */
    private Timer timer;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered first so status changes no longer reach checkWifi, then a
        // pending connection is stopped so the SDK and the timer do not outlive the view.
        if (mNetBroadcastReceiver != null) mNetBroadcastReceiver.unRegisterThis(getContext());
        if (isConnecting) stopConnect();
        super.onDestroyView();
    }

    /**
     * The equipment is stored as a Serializable under "equipment", the same key getBundle reads
     * back.
     */
    public static GatewayLinkWifiFragment newInstance(Equipment equipment) {
        Bundle args = new Bundle();
        args.putSerializable("equipment", equipment);
        GatewayLinkWifiFragment fragment = new GatewayLinkWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_linkwifi;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        // getBundle has to run before initViews, because initViews reads the equipment's dtid.
        getBundle();
        initViews();
        initListeners();

        mNetBroadcastReceiver = new NetBroadcastReceiver();
        mNetBroadcastReceiver.registerThis(getContext());
        mNetBroadcastReceiver.setWifiConnectCallBack(new NetBroadcastReceiver.WifiConnectCallBack() {
            @Override
            public void onWifiStatusChange() {
                checkWifi();
            }

            @Override
            public void onWifiEnabled() {
            }

            @Override
            public void onWifiDisabled() {
            }
        });
        // Runs once here so the label shows the current network before the receiver reports any
        // change.
        checkWifi();
    }

    private void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            equipment = (Equipment) bundle.getSerializable("equipment");
        }
    }

    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        iv_smart_infrared = (ImageView) findView(R.id.iv_smart_infrared);
        imv_wifi = (ImageView) findView(R.id.imv_wifi);
        vg_switchWifi = (ViewGroup) findView(R.id.vg_switchWifi);
        tv_currentWifi = (TextView) findView(R.id.tv_currentWifi);
        tv_connectStatus = (TextView) findView(R.id.tv_connectStatus);
        edt_wifiPsw = (EditText) findView(R.id.edt_wifiPsw);
        cb_showHidePsw = (CheckBox) findView(R.id.cb_showHidePsw);
        btn_link = (TextView) findView(R.id.btn_link);
        // Wraps the link button so the text watcher below can switch it between its active and
        // negative looks.
        ButtonSkinWrapper.SkinConfig skinConfig = new ButtonSkinWrapper.SkinConfig();
        skinConfig.negativeBgResId = R.drawable.shape_btn_negative_bg_login;
        skinConfig.btnTextColorActive = ContextCompat.getColor(getContext(), com.brirolor.code.R.color.text_normal);
        wrapper_btn_link = new ButtonSkinWrapper(btn_link, skinConfig);
        imv_delete = (ImageView) findView(R.id.imv_delete);

        //根据设备 DTID 设置下indicator，即图片的显示也不同
        if(equipment.getDtid()==2){
            iv_smart_infrared.setImageResource(R.drawable.wifi_connect2);
        }else if(equipment.getDtid()==1){
            iv_smart_infrared.setImageResource(R.drawable.wifi_connect1);
        }
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        btn_link.setOnClickListener(this);
        vg_switchWifi.setOnClickListener(this);
        imv_delete.setOnClickListener(this);

        edt_wifiPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button looks active only while the password field holds at least one
                // character.
                if (TextUtils.isEmpty(s)) {
                    wrapper_btn_link.setActive(false);
                } else {
                    wrapper_btn_link.setActive(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while there is text to clear; tapping it empties
                // the field, which hides it again.
                if (s.length() > 0) {
                    imv_delete.setVisibility(View.VISIBLE);
                } else {
                    imv_delete.setVisibility(View.GONE);
                }
            }
        });
        cb_showHidePsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // After switching between plain and masked text, the cursor is put back at the end
                // so typing continues after the last character.
                if (isChecked) {
                    edt_wifiPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    edt_wifiPsw.setSelection(edt_wifiPsw.getText().length());
                } else {
                    edt_wifiPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edt_wifiPsw.setSelection(edt_wifiPsw.getText().length());
                }
            }
        });
    }

    private void checkWifi() {
        // ssid is reset first so a lost connection, or a null WifiInfo, leaves it null and the
        // label shows "无".
        ssid = null;
        WifiInfo wifiInfo = NetWorkUtil.getWifiInfo(mActivity);
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // getSSID can return the name wrapped in double quotes, so "\"Home\"" becomes Home
            // after the two trims.
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length());
            }
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            // Android reports "<unknown ssid>" when the name is not available; that case is
            // treated like no network.
            if (ssid.contains("unknown ssid")) {
                ssid = null;
            }
        }
        if (ssid == null) {
            setWifiName("无");
        } else {
            setWifiName(ssid);
        }
    }

    private void setWifiName(String name) {
        tv_currentWifi.setText("你当前的网络：\"" + name + "\"");
    }

    private void startWifiAnimation() {
        // A non-null tag marks the animation as running and holds the next frame: 1 shows wifi1, 2
        // shows wifi2, 3 shows wifi3, then it wraps back to 1, once per second with no initial
        // delay.
        imv_wifi.setTag(1);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (imv_wifi.getTag() != null) {
                    // The TimerTask runs on the timer's own thread, so the image change is posted
                    // to the main handler.
                    AppGlobal.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The tag is checked again on the main thread because
                            // stopWifiAnimation may clear it after the post but before this runs.
                            if (imv_wifi.getTag() == null) return;
                            int index = (int) imv_wifi.getTag();
                            switch (index) {
                                case 1:
                                    imv_wifi.setImageResource(R.drawable.wifi1);
                                    break;
                                case 2:
                                    imv_wifi.setImageResource(R.drawable.wifi2);
                                    break;
                                case 3:
                                    imv_wifi.setImageResource(R.drawable.wifi3);
                                    break;
                            }
                            index++;
                            if (index == 4) index = 1;
                            imv_wifi.setTag(index);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void stopWifiAnimation() {
        // Clearing the tag also makes any runnable that is already posted return without touching
        // the image.
        if (timer != null) timer.cancel();
        timer = null;
        imv_wifi.setTag(null);
    }

    private void startConnect() {
        // Set before the SDK call so callbacks arriving during or after the call pass the
        // isConnecting guard.
        isConnecting = true;
        startWifiAnimation();
        btn_link.setText("停止连接");
        tv_connectStatus.setText("连接中");
        tv_connectStatus.setVisibility(View.VISIBLE);
        try {
            // The SDK gets the current ssid and the password text. Each result is posted to the
            // main handler before it touches views.
            AreaNetClient.startConnectWifi(getContext(), ssid, edt_wifiPsw.getText().toString(), new WifiConnectCallBack() {
                @Override
                public void onConnectOk(final Machine machine) {
                    AppGlobal.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the result if the user already stopped, or the connection
                            // already ended.
                            if (!isConnecting) return;
                            showLong("连接成功");
                            connectSuccess(machine);
                        }
                    });
                }

                @Override
                public void onConnectTimeOut() {
                    AppGlobal.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isConnecting) return;
                            connectFail();
                        }
                    });
                }

                @Override
                public void onConnect(ModuleInfo moduleInfo) {

                }

            });
        } catch (SocketException e) {
            // If starting the connection throws, the UI and SDK are reset through stopConnect and
            // a short failure toast is shown.
            e.printStackTrace();
            stopConnect();
            showShort("连接失败");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            stopConnect();
            showShort("连接失败");
        }
    }

    private void stopConnect() {
        isConnecting = false;
        btn_link.setText("开始连接");
        tv_connectStatus.setVisibility(View.GONE);
        stopWifiAnimation();
        imv_wifi.setImageResource(R.drawable.wifi3);
        // Besides resetting the UI, this also tells the SDK to stop the attempt.
        AreaNetClient.stopConnectWifi();
    }

    private void connectFail() {
        // Clears the flag so the next tap calls startConnect, and leaves the failure image and
        // message visible.
        isConnecting = false;
        stopWifiAnimation();
        imv_wifi.setImageResource(R.drawable.wifi_connection_fails);
        tv_connectStatus.setText("连接失败或密码错误！");
        tv_connectStatus.setVisibility(View.VISIBLE);
        btn_link.setText("开始连接");
    }

    private void connectSuccess(Machine machine) {
        isConnecting = false;
        btn_link.setText("开始连接");
        tv_connectStatus.setVisibility(View.GONE);
        stopWifiAnimation();
        imv_wifi.setImageResource(R.drawable.wifi3);
        // Copies the device's number, name and IP into the equipment passed on to the edit page.
        equipment.setDevice_num(machine.getNum());
        equipment.setDevice_name(machine.getName());
        equipment.setAreaIP(machine.getIp());
        String hardCode = machine.getHardCode();
        // Only dtid 1 or 2 gets a lowercased code, so "AB12" becomes "ab12"; other types keep the
        // code as returned, and null stays null.
        if (hardCode != null && (equipment.getDtid() == 2 || equipment.getDtid()==1) ) {
            hardCode = hardCode.toLowerCase();

        }
        equipment.setDevice_code(hardCode);
        // Opens the edit page with 0 and the filled-in equipment.
        start(MachineEditFragment.newInstance(0, equipment));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {//返回上一页
            pop();
        } else if (id == R.id.btn_link) {
            // The same button both starts and stops a connection, depending on isConnecting.
            if (isConnecting) {
                stopConnect();
            } else {
                if (ssid == null) {
                    showShort("请先连接wifi");
                } else startConnect();
            }
        } else if (id == R.id.imv_delete) {
            edt_wifiPsw.setText("");
        } else if (id == R.id.vg_switchWifi) {
            // Opens the system Wi-Fi settings; if the user switches network there, the receiver's
            // callback updates ssid and the label.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
