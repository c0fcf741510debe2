/*
 * Hosts the smart-home screens in one container and owns the lifetime of the AreaNetClient SDK.
 * onCreate starts the SDK and a network-change receiver before calling super, finishing the
 * activity if the SDK cannot start. onBindView then reads toPage and equipment from the Intent
 * and, when the SDK is running and none of the three root fragments is present yet, loads the main
 * list, the device control screen or the machine selection screen. When Wi-Fi status changes, the
 * net mode of the controlling equipment is judged again and an EventBus event with action 7 is
 * posted if the mode changed. onDestroy stops the SDK, clears the held equipment and unregisters
 * the receiver.
 */
package com.brirolor.smarthome.page.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.ContentFrameLayout;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.code.receiver.NetBroadcastReceiver;
import com.brirolor.code.utils.AndroidBug5497Workaround;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.base.TcSwipeBackActivity;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.machinemanage.machineselect.MachineSelectFragment;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.net.SocketException;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

public class SmartHomeActivity extends TcSwipeBackActivity {

    /**
     * Values for the "toPage" extra; a value outside these four loads no root fragment.
     */
    public static final int PAGE_NORMAL = 0;
    public static final int PAGE_GATEWAY_CONTROL = 1;
    public static final int PAGE_INDOOR_CONTROL = 2;
    public static final int PAGE_ADD_MACHINE = 3;

    //要显示主机控制界面时，将此页面的参数传至Intent即可
    private int toPage = 0;
    /**
     * Read from the "equipment" extra; only the gateway and indoor control pages use it.
     */
    private Equipment mEquipment;

    private NetBroadcastReceiver netBroadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // If start throws, initNetBroadcastReceiver is skipped, so netBroadcastReceiver stays null
        // and onDestroy skips unregistering it.
        try {
            //开启SDK
            AreaNetClient.start();
            initNetBroadcastReceiver();
        } catch (SocketException e) {
            e.printStackTrace();
            showLong("SDK开启失败");
            // finish() does not stop onCreate here; super.onCreate below still runs, as the
            // Android lifecycle requires it to be called.
            finish();
        }

        super.onCreate(savedInstanceState);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("toPage")) {
                toPage = intent.getIntExtra("toPage", PAGE_NORMAL);
            }

            if (intent.hasExtra("equipment")) {
                mEquipment = (Equipment) intent.getSerializableExtra("equipment");
            }
        }

    }

    @Override
    protected void onDestroy() {
        //停止SDK
        AreaNetClient.stop();
        //清空控制主机的对象缓存
        ControllingMachineHolder.getInstance().removeEquipment();

        // Null when the SDK failed to start, because the receiver is created only after a
        // successful start.
        if (netBroadcastReceiver != null) {
            netBroadcastReceiver.unRegisterThis(mInstance);
        }

        super.onDestroy();
    }

    @Override
    protected Object setLayout() {
        // The container is built in code and given the delegate_container id so each
        // loadRootFragment call below can target it.
        ContentFrameLayout rootView = new ContentFrameLayout(this);
        rootView.setId(R.id.delegate_container);
        return rootView;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState) {
        // When the SDK did not start, no root fragment is loaded at all.
        if (AreaNetClient.checkStart()) {
            AndroidBug5497Workaround.assistActivity(this, true);
            StatusBarCompat.translucentStatusBar(this, false);

            getIntentData();

            // Skips loading when any of these fragments already exists, for example when a
            // recreated activity has its fragments restored, so a second root is not stacked on
            // top.
            if (findFragment(SmartHomeMainFragment.class) == null && findFragment(DeviceControlFragment.class) == null
                    && findFragment(MachineSelectFragment.class) == null) {

                if (toPage == PAGE_NORMAL) {
                    loadRootFragment(R.id.delegate_container, new SmartHomeMainFragment());
                } else if (toPage == PAGE_GATEWAY_CONTROL) {
                    // The loading dialog stays up until reJudgeNetMode calls onFinish; only then
                    // is the control screen loaded, with the equipment that the callback returns
                    // rather than mEquipment.
                    LoadingUtil.showLoadingDialog(mInstance, false);
                    SmartHomeAreaUtil.reJudgeNetMode(mInstance, mEquipment, new SmartHomeAreaUtil.SelectNetModeCallBack() {
                        @Override
                        public void onFinish(Equipment equipment, int netMode) {
                            LoadingUtil.stopLoadingDialog();
                            ControllingMachineHolder.getInstance().setEquipment(equipment);

                            loadRootFragment(R.id.delegate_container, new DeviceControlFragment());
                        }
                    });
                } else if (toPage == PAGE_INDOOR_CONTROL) {
                    // Sets the shared net mode to 0 directly and holds mEquipment as given,
                    // without the judgement the gateway page does.
                    SmartHomeAreaUtil.currentNetMode = 0;
                    ControllingMachineHolder.getInstance().setEquipment(mEquipment);
                    loadRootFragment(R.id.delegate_container, new DeviceControlFragment());
                } else if (toPage == PAGE_ADD_MACHINE) {
                    loadRootFragment(R.id.delegate_container, new MachineSelectFragment());
                }
            }
        }
    }

    private void initNetBroadcastReceiver() {
        netBroadcastReceiver = new NetBroadcastReceiver();
        netBroadcastReceiver.registerThis(this);
        netBroadcastReceiver.setWifiConnectCallBack(new NetBroadcastReceiver.WifiConnectCallBack() {
            @Override
            public void onWifiStatusChange() {
                LogUtil.d(TAG, "onWifiStatusChange: 网络状态变化了");
                Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
                // Nothing is re-judged unless some equipment is currently being controlled.
                if (equipment != null) {
                    // Captured before the judgement so the new mode can be compared with the old
                    // one; final because the anonymous callback reads it.
                    final int currentMode = SmartHomeAreaUtil.currentNetMode;

                    SmartHomeAreaUtil.reJudgeNetMode(SmartHomeActivity.this, equipment, new SmartHomeAreaUtil.SelectNetModeCallBack() {
                        @Override
                        public void onFinish(Equipment equipment, int netMode) {
                            // The held equipment is replaced by the judged one even when the mode
                            // is unchanged.
                            ControllingMachineHolder.getInstance().setEquipment(equipment);
                            if (currentMode != netMode) {
                                // Posted only when the mode differs, for example 0 before and 1
                                // after; an unchanged mode posts nothing.
                                EventBus.getDefault().post(new EventData<>(7, null));
                            }
                        }
                    });
                }
            }

            @Override
            public void onWifiEnabled() {
            }

            @Override
            public void onWifiDisabled() {
            }
        });
    }
}
