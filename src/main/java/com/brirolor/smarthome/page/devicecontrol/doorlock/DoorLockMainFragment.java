/*
 * Shows the door locks attached to the machine being controlled, lets the user pick one, opens its
 * key, password, open-log and linkage pages, and sends an unlock command. Listing and unlocking
 * each take one of two paths: an HTTP request when the machine's dtid is 3 or the net mode is 0,
 * otherwise a direct AreaNetClient call using the machine's area IP, device number and password.
 * Both listing paths keep only devices of type 18 or 33 and pass them to
 * searchDoorLockListSuccess, which restores the earlier choice and calls selectedDoorLock. Every
 * action button and unlock request works on currentSelectDevice, so they can only act after a
 * refresh has set it.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceListCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlDeviceBean;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorkeymanage.DoorKeyManageFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorlinkage.DoorLockLinkageFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.doorpassword.DoorLockPswFragment;
import com.brirolor.smarthome.page.devicecontrol.doorlock.openlog.DoorLockOpenLogFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.DeviceCacheUtil;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorLockMainFragment extends CheckMachineFragment implements View.OnClickListener, IDoorLockMain, SwipeRefreshLayout.OnRefreshListener {
    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_smartHomeMain;

    /**
     * Last filtered lock list; null until the first successful search, then replaced as a whole by
     * each result.
     */
    private List<ControlDevice> mDoorLockList;
    /**
     * Null while no lock is known and cleared when a search finds none; it survives refreshes, so
     * it takes priority over the cached id when the list is re-selected.
     */
    private ControlDevice currentSelectDevice;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_doorlock_main;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initViews();
        initListeners();
        // Shows the loading dialog on the first load, while pull-to-refresh relies on the swipe
        // spinner.
        refresh(true);
    }

    private void initViews() {
        toolBal = findView(R.id.toolBal);
        srl_smartHomeMain = findView(R.id.srl_smartHomeMain);
        // Same condition refresh and requestUnlock use to pick the HTTP path, so the linkage row
        // is hidden exactly when that path applies at bind time.
        if (ControllingMachineHolder.getInstance().getEquipment().getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0) { //dtid为3或wan模式下，不显示联动设置
            findView(R.id.vg_linkageSetting).setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // One shared listener for the action rows, so the machine and selection checks run before
        // any of them dispatches.
        SubOnClickListener mOnClickListener = new SubOnClickListener();
        srl_smartHomeMain.setOnRefreshListener(this);
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getTitle().setOnClickListener(this);
        findView(R.id.vg_keyManage).setOnClickListener(mOnClickListener);
        findView(R.id.vg_doorPsw).setOnClickListener(mOnClickListener);
        findView(R.id.vg_openRecord).setOnClickListener(mOnClickListener);
        findView(R.id.vg_linkageSetting).setOnClickListener(mOnClickListener);
        findView(R.id.imv_unlock).setOnClickListener(mOnClickListener);
    }

    private class SubOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When checkControllingMachine returns false, no page opens and no unlock is sent.
            if (!checkControllingMachine()) {
                return;
            }

            // Guards every action below, since each passes or reads currentSelectDevice.
            if (currentSelectDevice == null) {
                showShort("无门锁");
                return;
            }

            if (v.getId() == R.id.vg_keyManage) {
                start(DoorKeyManageFragment.newInstance(currentSelectDevice));
            } else if (v.getId() == R.id.vg_doorPsw) {
                start(DoorLockPswFragment.newInstance(currentSelectDevice));
            } else if (v.getId() == R.id.vg_openRecord) {
                start(DoorLockOpenLogFragment.newInstance(currentSelectDevice));
            } else if (v.getId() == R.id.vg_linkageSetting) { //门锁联动配置
                start(DoorLockLinkageFragment.newInstance(currentSelectDevice));
            } else if (v.getId() == R.id.imv_unlock) {
                requestUnlock();
            }
        }
    }

    private void refresh(boolean showLoading) {
        if (!checkControllingMachine()) {
            // Clears the spinner here because no callback will arrive to clear it.
            srl_smartHomeMain.setRefreshing(false);
            return;
        }
        Equipment controllingMachine = ControllingMachineHolder.getInstance().getEquipment();
        // Route choice; net mode 0 is the WAN mode per the comment in initViews.
        if (controllingMachine.getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0) {
            searchDevicesByWan(showLoading, controllingMachine);
        } else {
            searchDevicesByArea(showLoading, controllingMachine);
        }
    }

    /**
     * Posts the account and device number; exitPageAutoCancel ties the request to this fragment's
     * lifetime.
     */
    private void searchDevicesByWan(boolean showLoading, Equipment controllingMachine) {
        if (showLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        RestClient.builder()
                .url("/api/app/ctrl/GetDeviceList")
                .exitPageAutoCancel(this)
                .param("account", SessionCache.get().getAccount())
                .param("devId", controllingMachine.getDevice_num())
                .callback(new ResultDataCallBack<ControlDeviceBean>(ControlDeviceBean.class) {
                    @Override
                    public void onSuccess(ControlDeviceBean controlDeviceBean) {
                        List<ControlDevice> doorLockList = new ArrayList<>();
                        // A null bean or null device list yields an empty list, which ends in the
                        // "no lock" state rather than the failure message.
                        if(controlDeviceBean != null && controlDeviceBean.getDevices()!= null){
                            for (ControlDevice controlDevice : controlDeviceBean.getDevices()) {
                                // Same type filter as the area path, so both routes produce
                                // comparable lists.
                                if (controlDevice.getType() == 18
                                        || controlDevice.getType() == 33) {
                                    doorLockList.add(controlDevice);
                                }
                            }
                        }
                        searchDoorLockListSuccess(doorLockList);
                    }

                    @Override
                    public void onFail(String msgCode, String msg) {
                        searchDoorLockListFail(msg);
                    }
                })
                .build()
                .post();
    }

    private void searchDevicesByArea(boolean showLoading, Equipment equipment) {
        //通过组态局域网方式获取设备列表信息。
        if (showLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        AreaNetClient.searchDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchDeviceListCallBack() {
            @Override
            public void onSuccess(List<Device> devices) {
                // Converts SDK Device objects into ControlDevice so both routes feed the same
                // success handler.
                List<ControlDevice> controlDeviceList = DeviceTypeUtil.deviceToControlDevice(devices);
                List<ControlDevice> doorLockList = new ArrayList<>();
                for (ControlDevice controlDevice : controlDeviceList) {
                    if (controlDevice.getType() == 18
                            || controlDevice.getType() == 33) {
                        doorLockList.add(controlDevice);
                    }
                }
                searchDoorLockListSuccess(doorLockList);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The error code is mapped through getErrMsg; the callback's own errorMsg text is
                // not shown.
                searchDoorLockListFail(SmartHomeAreaUtil.getErrMsg(errorCode));
            }
        });
    }

    /**
     * Closes both the dialog and the swipe spinner, since either may have been started.
     */
    private void searchDoorLockListFail(String errorMsg) {
        showShort(errorMsg);
        LoadingUtil.stopLoadingDialog();
        srl_smartHomeMain.setRefreshing(false);
    }

    private void searchDoorLockListSuccess(List<ControlDevice> doorLocks) {
        LoadingUtil.stopLoadingDialog();
        srl_smartHomeMain.setRefreshing(false);
        mDoorLockList = doorLocks;
        if (Utils.isListNotNull(mDoorLockList)) {
            // On a refresh the current selection's id wins; on first load the cached int is turned
            // into a string, e.g. cache 12 becomes "12".
            String cacheDoorLockId = currentSelectDevice == null ? String.valueOf(DeviceCacheUtil.getLastSelectDoorLock()) : currentSelectDevice.getId();
            int index = 0;
            for (int i = 0, size = mDoorLockList.size(); i < size; i++) {
                // With ids [3, 7, 12] and "12" cached, index becomes 2; with no match index stays
                // 0 and the first lock is chosen.
                if (!TextUtils.isEmpty(cacheDoorLockId) && mDoorLockList.get(i).getId().equals(cacheDoorLockId)) {
                    index = i;
                    break;
                }
            }
            selectedDoorLock(index);
        } else {
            // Clearing the selection makes the action rows report no lock instead of acting on a
            // stale device.
            currentSelectDevice = null;
            toolBal.setTitle("无门锁信息");
            showShort("无门锁信息");
        }
    }

    @Override
    public void selectedDoorLock(int index) {
        // Ignores an index past the end, leaving the previous selection in place.
        if (mDoorLockList != null && mDoorLockList.size() > index) {
            currentSelectDevice = mDoorLockList.get(index);
            toolBal.setTitle(currentSelectDevice.getName());
            // Converts the id to an Integer for the cache, so the id must be a numeric string or
            // this throws NumberFormatException.
            DeviceCacheUtil.cacheLastSelectDoorLock(Integer.valueOf(currentSelectDevice.getId()));
            if (currentSelectDevice.getType() == 33) {
                //类型33的门锁不显示密码入口
                findView(R.id.vg_doorPsw).setVisibility(View.GONE);
            } else {
                // Restores the row when switching away from a type 33 lock, which hid it.
                findView(R.id.vg_doorPsw).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean useEventBus() {
        // Registers with the event bus so onEventMainThread receives events.
        return true;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    private void requestUnlock() {
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Same routing condition as refresh, with the operands in the other order.
        if (SmartHomeAreaUtil.currentNetMode == 0 || equipment.getDtid() == 3) {
            requestUnlockByWan(equipment);
        } else {
            requestUnlockByArea(equipment);
        }
    }

    /**
     * Sends the selected lock's id as opid; SubOnClickListener has already ensured
     * currentSelectDevice is not null.
     */
    private void requestUnlockByWan(Equipment equipment) {
        //走广域网对设备进行控制
        RestClient.builder()
                .loading(getContext())
                .exitPageAutoCancel(this)
                .url("/api/app/ctrl/SmartLockOpen")
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .param("opid", currentSelectDevice.getId())
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String result) {
                        showShort("开锁成功");
                    }

                    @Override
                    public void onFail(String msgCode, String msg) {
                        showShort(msg);
                    }
                })
                .build()
                .post();
    }

    private void requestUnlockByArea(Equipment equipment) {
        //走组态局域网对设备进行控制
        LoadingUtil.showLoadingDialog(getContext());
        // The lock id is parsed to int and sent with its unit code and the fixed control value
        // 100.
        AreaNetClient.controlDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                Integer.parseInt(currentSelectDevice.getId()), currentSelectDevice.getUnitCode(), 100,
                new ControlDeviceCallBack() {
                    @Override
                    public void onSuccess(int controlCode) {
                        // The dialog is closed on both outcomes because it was opened manually
                        // above.
                        LoadingUtil.stopLoadingDialog();
                        showShort("开锁成功");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        LoadingUtil.stopLoadingDialog();
                        showShort(SmartHomeAreaUtil.getErrMsg(errorCode));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Compares view ids because this listener serves both toolbar views.
        if (v.getId() == toolBal.getLeftBtn().getId()) { //返回
            pop();
        } else if (v.getId() == toolBal.getTitle().getId()) { //门锁选择
            if (Utils.isListNotNull(mDoorLockList)) {
                // Passes this fragment, which implements IDoorLockMain with selectedDoorLock,
                // along with the current list.
                new SelectDoorLockDialog(getContext(), this, mDoorLockList).show();
            } else {
                showShort("无门锁信息，请先刷新");
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without the dialog, since the spinner already shows progress.
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData event) {
        // Only events with action 7 trigger a reload, and they show the dialog; all other events
        // are ignored.
        if (event.eventAction == 7) {
            refresh(true);
        }
    }
}
