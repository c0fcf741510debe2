/*
 * Drives the main smart-home screen: it lists host machines for the session account, keeps one
 * selected, and routes each tile to a page for that machine. refresh posts to the host device list
 * endpoint, appends the machines from MachineCacheUtil.getAddedMachine, caches the combined list
 * and restores the selection by device number, preferring the current selection, then the last
 * cached one, else the first item. selectedMachine updates the toolbar title and caches the
 * choice. The tile listener places the selected machine into ControllingMachineHolder, mostly
 * after SmartHomeAreaUtil.reJudgeNetMode, before starting the target fragment, and an EventBus
 * event with action 1 reloads the list.
 */
package com.brirolor.smarthome.page.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.brirolor.code.http.RestClient;
import com.brirolor.code.http.RestClientBuilder;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.alarminfo.AlarmInfoListFragment;
import com.brirolor.smarthome.page.devicecontrol.DeviceControlFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.DoorLockMainFragment;
import com.brirolor.smarthome.page.machinemanage.machinelist.MachineListFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartHomeMainFragment extends SwipeBackBaseFragment implements ISmartHomeMain, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_smartHomeMain;

    /**
     * Null until the first successful load; handed to SelectMachineDialog, which reports the
     * picked position back through selectedMachine.
     */
    private List<Equipment> mMachineList;
    /**
     * Kept across reloads, so a refresh keeps the same machine selected while its device number is
     * still in the list.
     */
    private Equipment currentSelectMachine;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_smarthome_main;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        EventBus.getDefault().register(this);
        initViews();
        initListeners();
        refresh(true);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolBal = findView(R.id.toolBal);
        srl_smartHomeMain = findView(R.id.srl_smartHomeMain);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        // Tiles that need a selected machine go to SubOnClickListener; the toolbar buttons, title
        // and alarm tile go to onClick.
        SubOnClickListener subOnClickListener = new SubOnClickListener();

        srl_smartHomeMain.setOnRefreshListener(this);
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        toolBal.getTitle().setOnClickListener(this);
        findView(R.id.vg_alarm).setOnClickListener(this);//报警点击事件
        findView(R.id.vg_device_control).setOnClickListener(subOnClickListener);//智能控制点击事件
        findView(R.id.vg_lock).setOnClickListener(subOnClickListener);//门锁点击事件
        findView(R.id.vg_camera).setOnClickListener(subOnClickListener);//摄像头点击事件
        findView(R.id.vg_environment).setOnClickListener(subOnClickListener);//室内环境点击事件
    }

    /**
     * 刷新
     *
     * @param isShowLoadingDialog isShowLoadingDialog
     */
    private void refresh(boolean isShowLoadingDialog) {
        searchMachine(isShowLoadingDialog);
    }

    /**
     * 请求获取网关设备列表
     *
     * @param isShowLoadingDialog isShowLoadingDialog
     */
    private void searchMachine(boolean isShowLoadingDialog) {
        RestClientBuilder restClientBuilder = RestClient.builder();
        if (isShowLoadingDialog) {
            // The loading dialog is added only for the first load and event reloads, not for
            // pull-to-refresh.
            restClientBuilder.loading(getContext());
        }
        restClientBuilder.url("/api/app/smarthome/getHostDeviceList")
                .exitPageAutoCancel(this).param("account", SessionCache.get().getAccount())
                .callback(new ResultListCallBack<Equipment>(Equipment.class) {
                    @Override
                    public void onSuccess(List<Equipment> gateways) {

                        // A null server list becomes empty so locally added machines can still be
                        // appended.
                        if (gateways == null) {
                            gateways = new ArrayList<>();
                        }

                        // Locally added machines are appended after the server list, so they come
                        // last in both the cached and the shown list.
                        List<Equipment> machines = MachineCacheUtil.getAddedMachine();
                        if (machines != null) {
                            gateways.addAll(machines);
                        }

                        // Only a toast; searchMachineSuccess still runs and sets the title for the
                        // empty case.
                        if (!Utils.isListNotNull(gateways)) {
                            showShort("无主机");
                        }

                        LogUtil.d(TAG, "onSuccess: " + gateways);
                        searchMachineSuccess(gateways);
                    }

                    @Override
                    public void onFail(String code, String message) {
                        // On failure the list and selection stay as they were; only the swipe
                        // spinner is stopped.
                        showShort(message);
                        srl_smartHomeMain.setRefreshing(false);
                    }
                }).build().post();
    }

    /**
     * 获取主机成功的回调
     *
     * @param machineList DATA
     */
    private void searchMachineSuccess(List<Equipment> machineList) {
        // The whole combined list is cached, including the locally added machines.
        MachineCacheUtil.cacheGateways(machineList);

        srl_smartHomeMain.setRefreshing(false);

        mMachineList = machineList;

        if (Utils.isListNotNull(mMachineList)) {
            // The current selection wins over the cached name, so a refresh keeps what was picked
            // during this session.
            String lastSelectMachineName = currentSelectMachine == null ? MachineCacheUtil.getLastSelectMachine()
                    : currentSelectMachine.getDevice_num();
            int selectedPos = 0;
            // An empty or null name skips the search and keeps position 0.
            if (!TextUtils.isEmpty(lastSelectMachineName)) {
                int size = mMachineList.size();
                // Trace: with device numbers A, B, C and name B, pass 0 misses and sets -1, pass 1
                // matches, sets 1 and breaks; with name D each pass sets -1 and the selection
                // falls back to 0.
                for (int i = 0; i < size; i++) {
                    if ((mMachineList.get(i).getDevice_num()).equals(lastSelectMachineName)) {
                        selectedPos = i;
                        break;
                    }
                    selectedPos = -1;
                }
            }

            selectedMachine(selectedPos == -1 ? 0 : selectedPos);
        } else {
            // Clearing the selection makes the tiles toast and the alarm tile do nothing.
            currentSelectMachine = null;
            toolBal.setTitle("无主机");
        }
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    /**
     * 检查到具体控制页面
     *
     * @param equipment
     * @param currentNetMode
     */
    private void checkToSmartControl(Equipment equipment, int currentNetMode) {
        // Machines that MachineUtil reports as old open the control page only when net mode is not
        // 0; other machines always open it.
        if (MachineUtil.isOldMachine(equipment)) {
            if (currentNetMode == 0) {
                showShort("请先连接与主机同个局域网的网络");
            } else {
                start(new DeviceControlFragment());
            }
        } else {
            start(new DeviceControlFragment());
        }
    }

    /**
     * 检查到具体智能门锁页面
     *
     * @param equipment
     */
    private void checkToDoorLock(Equipment equipment) {
        // Machines reported as old get a toast; every other machine opens DoorLockMainFragment.
        if (MachineUtil.isOldMachine(equipment)) {
            showShort("此主机不支持智能门锁");
        } else if (equipment.getDtid() == 3) {
            start(new DoorLockMainFragment());
        } else {
            start(new DoorLockMainFragment());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            getActivity().finish();
        } else if (id == toolBal.getRightBtn().getId()) {
            // Clears the controlling equipment before opening MachineListFragment.
            ControllingMachineHolder.getInstance().removeEquipment();
            start(new MachineListFragment(), 2);
        } else if (id == toolBal.getTitle().getId()) {
            // The picker opens only when there is at least one machine.
            if (Utils.isListNotNull(mMachineList)) {
                new SelectMachineDialog(getContext(), this, mMachineList).show();
            }
        } else if (id == R.id.vg_alarm) {//进系统报警信息页
            // Without a selected machine the alarm tile does nothing.
            if (currentSelectMachine != null) {
                start(AlarmInfoListFragment.newInstance(currentSelectMachine.getDevice_num()));
            }
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Override
    public void selectedMachine(int selectedPos) {
        // Out-of-range positions are ignored, leaving the previous selection and title unchanged.
        if (mMachineList != null && mMachineList.size() > selectedPos) {
            currentSelectMachine = mMachineList.get(selectedPos);
            toolBal.setTitle(currentSelectMachine.getDevice_name());
            // Caches the device number so a later load with no held selection can restore this
            // choice.
            MachineCacheUtil.cacheLastSelectMachine(currentSelectMachine.getDevice_num());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Only action 1 reloads, with the loading dialog; other actions are ignored.
        if (eventData.eventAction == 1) {
            refresh(true);
        }
    }

    private class SubOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(@NonNull View v) {
            if (currentSelectMachine == null) {
                showShort("无主机");
                return;
            }

            // Final so the net-mode callback can still branch on it after the judgement finishes.
            final int id = v.getId();
            // The camera tile starts an activity by implicit action and uses neither the selected
            // machine nor the net mode.
            if (id == R.id.vg_camera) {
                Intent intent = new Intent();
                intent.setAction("com.brirolor.p2pcamera.cameralist");
                startActivity(intent);
            } else if (id == R.id.vg_device_control && currentSelectMachine.getDtid() == 3) {
                SmartHomeAreaUtil.currentNetMode = 0;
                ControllingMachineHolder.getInstance().setEquipment(currentSelectMachine);
                start(new DeviceControlFragment());
            } else {
                // The other tiles first judge the net mode; the returned equipment is stored
                // before branching, so the target page reads the judged equipment.
                LoadingUtil.showLoadingDialog(getContext());
                SmartHomeAreaUtil.reJudgeNetMode(getContext(), currentSelectMachine, new SmartHomeAreaUtil.SelectNetModeCallBack() {
                    @Override
                    public void onFinish(Equipment equipment, int netMode) {
                        LoadingUtil.stopLoadingDialog();
                        ControllingMachineHolder.getInstance().setEquipment(equipment);

                        if (id == R.id.vg_device_control) {
                            checkToSmartControl(equipment, netMode);
                        } else if (id == R.id.vg_lock) {//点击进智能门锁
                            checkToDoorLock(equipment);
                        } else if (id == R.id.vg_environment) {//室内环境
                            showShort("室内环境，开发中");
                        }
                    }
                });
            }
        }
    }
}
