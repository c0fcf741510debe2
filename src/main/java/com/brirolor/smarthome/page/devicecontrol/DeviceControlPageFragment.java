/*
 * Shows one room's devices in a list through DeviceControlPageAdapter and acts as its
 * IDeviceControl, sending each command either over HTTP or through the local network SDK. The
 * room, room list and device list travel in the arguments Bundle until the view exists; after that
 * refreshData updates the fields and the shared device list in place. Each command ends in
 * controlSuccess, which records the new state on the ControlDevice, or controlFail, which shows a
 * message and rebinds the row so it falls back to the stored state.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.callback.ControlDeviceCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlRoom;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceControlPageFragment extends CheckMachineFragment implements IDeviceControl {

    private ControlRoom room;
    private List<ControlRoom> roomList;
    private List<ControlDevice> deviceList;
    /**
     * Set in onCreateView and never cleared; refreshData uses it to choose between updating fields
     * and replacing the arguments.
     */
    private boolean isCreate;

    private RecyclerView rcv_deviceList;
    private DeviceControlPageAdapter mAdapter;

    /**
     * 创建fragment
     */
    public static DeviceControlPageFragment newInstance(ControlRoom room, List<ControlRoom> roomList, List<ControlDevice> deviceList) {
        Bundle bundle = new Bundle();
        putData(bundle, room, roomList, deviceList);
        DeviceControlPageFragment fragment = new DeviceControlPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 更新数据
     */
    public void refreshData(ControlRoom room, List<ControlRoom> roomList, List<ControlDevice> deviceList) {
        // Before the view exists, the data goes into new arguments that onCreate reads later;
        // afterwards it is applied directly to the fields.
        if (isCreate) {
            this.room = room;
            this.roomList = roomList;
            if (this.deviceList == null) {
                this.deviceList = deviceList;
            } else {
                // Clearing and refilling keeps the list object the adapter holds, so
                // notifyDataSetChanged sees the new rows; assigning a new list would leave the
                // adapter on the old one.
                this.deviceList.clear();
                this.deviceList.addAll(deviceList);
            }
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        } else {
            Bundle bundle = new Bundle();
            putData(bundle, room, roomList, deviceList);
            setArguments(bundle);
        }
    }

    private static void putData(Bundle bundle, ControlRoom room, List<ControlRoom> roomList, List<ControlDevice> deviceList) {
        bundle.putSerializable("room", room);
        // The lists are cast to Serializable, so callers must pass list types that implement it,
        // such as ArrayList, or the cast throws ClassCastException.
        bundle.putSerializable("roomList", (Serializable) roomList);
        bundle.putSerializable("deviceList", (Serializable) deviceList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current fields, including updates from refreshData, so a recreated fragment
        // restores them in onCreate.
        putData(outState, room, roomList, deviceList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setSwipeBackEnable(false);

        // A saved state takes priority over the arguments when both exist.
        Bundle bundle = (savedInstanceState == null ? getArguments() : savedInstanceState);
        if (bundle != null) {
            room = (ControlRoom) bundle.getSerializable("room");
            deviceList = (List<ControlDevice>) bundle.getSerializable("deviceList");
            roomList = (List<ControlRoom>) bundle.getSerializable("roomList");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isCreate = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_device_list_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        initViews();
    }

    private void initViews() {
        rcv_deviceList = (RecyclerView) findView(R.id.rcv_deviceList);
        initAdapter();
    }

    private void initAdapter() {
        rcv_deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this same deviceList reference, which is why refreshData edits it
        // in place.
        mAdapter = new DeviceControlPageAdapter(getContext(), this, deviceList);
        rcv_deviceList.setAdapter(mAdapter);
        rcv_deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void toDetailControl(int position) {
        // Posts the clicked device with event code 5 for another component to open its detail
        // view.
        EventBus.getDefault().post(new EventData<>(5, deviceList.get(position)));
    }

    @Override
    public void controlDevice(int position, int status) {//状态或百分比
        // When the controlling host check fails, no command is sent and the row keeps whatever the
        // user set.
        if (!checkControllingMachine()) {
            return;
        }
        Equipment machine = ControllingMachineHolder.getInstance().getEquipment();
        ControlDevice controlDevice = deviceList.get(position);
        // Routing: hosts with dtid 3 always go over WAN; in net mode 0 newer hosts go over WAN and
        // old hosts fail with a same-network message; any other net mode uses the local SDK.
        if (machine.getDtid() == 3) {//外网控制设备
            controlDeviceByWAN(machine, controlDevice, position, status);
        } else if (SmartHomeAreaUtil.currentNetMode == 0) {
            if (!MachineUtil.isOldMachine(machine)) {
                controlDeviceByWAN(machine, controlDevice, position, status);
            } else {
                controlFail(position, "请检查是否跟主机处于同一局域网");
            }
        } else {
            controlDeviceByArea(machine, controlDevice, position, status);
        }
    }

    private void controlDeviceByWAN(Equipment machine, final ControlDevice controlDevice, final int position, final int status) {
        // With no control URL, the request fails and the row returns to its last confirmed value.
        if (TextUtils.isEmpty(controlDevice.getControl_url())) {
            controlFail(position, "控制失败，请刷新重试");
            return;
        }
        LogUtil.d(TAG, "setControlDevice: 控制参数:" + status + "    url: " + controlDevice.getControl_url());
        // The request shows a loading dialog, is cancelled when this page exits, skips the shared
        // public parameters and sends the account, host number, device id, type and requested
        // status.
        RestClient.builder()
                .exitPageAutoCancel(this)
                .loading(getContext())
                .url(controlDevice.getControl_url())
                .isUsePublicParams(false)
                .param("account", SessionCache.get().getAccount())
                .param("devId", machine.getDevice_num())//主机编号
                .param("opid", controlDevice.getId())
                .param("type", controlDevice.getType() + "")
                .param("status", status + "")
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String data) {
                        // The requested status, not a server value, becomes the device's stored
                        // state.
                        controlSuccess(controlDevice, status);
                    }

                    @Override
                    public void onFail(String resultCode, String message) {
                        controlFail(position, message);
                    }
                }).build().post();
    }

    /**
     * 局域网SDK控制设备
     */
    private void controlDeviceByArea(Equipment machine, final ControlDevice controlDevice, final int position, final int status) {
        // The loading dialog is shown by hand here; both callbacks close it through controlSuccess
        // or controlFail.
        LoadingUtil.showLoadingDialog(getContext(), false);
        LogUtil.d(TAG, "controlDevice: status=" + status + "   " + controlDevice);
        Device device = new Device();
        // Integer.parseInt throws NumberFormatException if the device id is not a decimal number.
        device.setDevID(Integer.parseInt(controlDevice.getId()));
        device.setUnitCode(controlDevice.getUnitCode());
        AreaNetClient.controlDevice(machine.getAreaIP(), machine.getDevice_num(), machine.getDevice_pwd(),
                device.getDevID(), 0, status, new ControlDeviceCallBack() {
                    @Override
                    public void onSuccess(int resultStatus) {
                        Log.d(TAG, "controlDevice onSuccess: resultStatus = " + resultStatus);
                        // Unlike the WAN path, the status reported by the SDK is stored, which may
                        // differ from the requested value.
                        controlSuccess(controlDevice, resultStatus);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        controlFail(position, SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
    }

    private void controlSuccess(final ControlDevice controlDevice, final int resultStatus) {
        LoadingUtil.stopLoadingDialog();
        // The dialog is closed even when the fragment is gone; no row is rebound, and the stored
        // state is used on the next bind and by the switch listener's checks.
        if (isAlive()) {
            controlDevice.setSwitchState(resultStatus);
        }
    }

    private void controlFail(int position, String message) {
        LoadingUtil.stopLoadingDialog();
        if (isAlive()) {
            showShort(message);
            // Rebinding resets the switch or seek bar from the unchanged stored state, undoing the
            // user's change on screen.
            mAdapter.notifyItemChanged(position);
        }
    }
}
