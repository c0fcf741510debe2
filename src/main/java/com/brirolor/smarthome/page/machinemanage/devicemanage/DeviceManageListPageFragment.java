/*
 * One pager page listing the devices of a single room. Its data comes from the arguments made by
 * newInstance, or from saved state, and is read in onCreate. Once the view exists, refreshData
 * updates the shown list in place; before that it replaces the arguments so onCreate reads the new
 * data. Tapping a row's edit area opens EditDeviceDialog. For an alarm device that can be
 * controlled, the alarm info is fetched first and EditAlarmDeviceDialog opens instead. A delete
 * removes the row locally, while an edit posts an event that makes DeviceManageFragment reload
 * everything.
 */
package com.brirolor.smarthome.page.machinemanage.devicemanage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.SearchAlarmDeviceCallBack;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备管理   ---   某个房间下的设备列表
 */

public class DeviceManageListPageFragment extends CheckMachineFragment implements IDeviceListPage {


    /**
     * All four values go into the argument Bundle under the keys read in onCreate, so a recreated
     * fragment gets them back.
     */
    public static DeviceManageListPageFragment newInstance(Room room, List<Room> roomList, List<Device> deviceListAtThisRoom, List<Device> allDevices) {
        Bundle bundle = new Bundle();
        putData(bundle, room, roomList, deviceListAtThisRoom, allDevices);
        DeviceManageListPageFragment fragment = new DeviceManageListPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * isCreate turns true in onCreateView. Until then there is no adapter to notify, so the new
     * data is stored as arguments instead.
     */
    public void refreshData(Room room, List<Room> roomList, List<Device> deviceListAtThisRoom, List<Device> allDevices) {
        if (isCreate) {
            this.room = room;
            this.roomList = roomList;
            if (this.deviceListAtThisRoom == null) {
                this.deviceListAtThisRoom = deviceListAtThisRoom;
            } else {
                // Refilled rather than reassigned because DeviceListAdapter holds this exact list
                // object; a new list would leave the adapter on the old rows.
                this.deviceListAtThisRoom.clear();
                this.deviceListAtThisRoom.addAll(deviceListAtThisRoom);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Bundle bundle = new Bundle();
            putData(bundle, room, roomList, deviceListAtThisRoom, allDevices);
            setArguments(bundle);
        }

    }

    /**
     * The lists are cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here.
     */
    private static void putData(Bundle bundle, Room room, List<Room> roomList, List<Device> deviceListAtThisRoom, List<Device> allDevices) {
        bundle.putSerializable("room", room);
        bundle.putSerializable("roomList", (Serializable) roomList);
        bundle.putSerializable("deviceListAtThisRoom", (Serializable) deviceListAtThisRoom);
        bundle.putSerializable("allDevices", (Serializable) allDevices);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current fields, so data given by refreshData after creation also survives
        // recreation.
        putData(outState, room, roomList, deviceListAtThisRoom, allDevices);
        super.onSaveInstanceState(outState);
    }

    private RecyclerView rcv_deviceList;
    private DeviceListAdapter mAdapter;
    private Room room;//当前房间
    private List<Device> deviceListAtThisRoom;//当前房间下的设备list
    private List<Device> allDevices;//全部的设备
    private List<Room> roomList;//所有房间列表
    /**
     * Set in onCreateView and never cleared; refreshData uses it to choose between updating in
     * place and replacing the arguments.
     */
    private boolean isCreate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and skips onCreate across configuration changes.
        setRetainInstance(true);
        setSwipeBackEnable(false);
        // Saved state wins over the arguments; the arguments are used only on a first creation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            room = (Room) savedInstanceState.getSerializable("room");
            deviceListAtThisRoom = (List<Device>) savedInstanceState.getSerializable("deviceListAtThisRoom");
            allDevices = (List<Device>) savedInstanceState.getSerializable("allDevices");
            roomList = (List<Room>) savedInstanceState.getSerializable("roomList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // From here on refreshData updates fields and the adapter directly.
        isCreate = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_device_list_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        initViews();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        rcv_deviceList = (RecyclerView) findView(R.id.rcv_deviceList);
        initAdapter();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        rcv_deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets this page as its IDeviceListPage and the field's list by reference,
        // which is what refreshData relies on.
        mAdapter = new DeviceListAdapter(getContext(), this, deviceListAtThisRoom);
        rcv_deviceList.setAdapter(mAdapter);
        rcv_deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void editDevice(final Device device, final int position) {
        int devType = device.getDevType();
        // Alarm-type devices that can be controlled go through a network lookup first; all other
        // devices open EditDeviceDialog at once.
        if (DeviceTypeUtil.isAlarmDevice(devType) && !DeviceTypeUtil.isCannotControlAlarmDevice(devType)) {
            //单独请求报警的延时信息  然后和已有的设备信息合并
            if (checkControllingMachine()){
                final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
                LoadingUtil.showLoadingDialog(getContext());
                AreaNetClient.searchAlarmDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                        new SearchAlarmDeviceCallBack() {
                            @Override
                            public void onSuccess(List<AlarmDevice> alarmDeviceList) {
                                // The loading dialog is closed before the isAlive check, so it
                                // also closes when the page is gone.
                                LoadingUtil.stopLoadingDialog();
                                if (isAlive()) {
                                    for (AlarmDevice ad : alarmDeviceList) {
                                        LogUtil.d(TAG, "onSuccess: " + ad);
                                        // Matched by device id. The list device's name, room,
                                        // status, type and unit code are copied onto the alarm
                                        // record, so the dialog has both the delay data and the
                                        // current fields. The first match opens the dialog and
                                        // returns; no match ends in a toast.
                                        if (ad.getDevID() == device.getDevID()) {
                                            LogUtil.d(TAG, "onSuccess: " + ad + "   position = " + position);
                                            ad.setName(device.getName());
                                            ad.setRoomID(device.getRoomID());
                                            ad.setStatus(device.getStatus());
                                            ad.setDevType(device.getDevType());
                                            ad.setUnitCode(device.getUnitCode());
                                            new EditAlarmDeviceDialog(getContext(), DeviceManageListPageFragment.this, ad
                                                    , roomList, new EditAlarmDeviceDialog.EditDeviceCallBack() {
                                                @Override
                                                public void onDeleted() {
                                                    if (isAlive()) {
                                                        // Removes the row at the position captured when the
                                                        // row was bound; the parent is not told.
                                                        mAdapter.notifyItemRemovedAndRangeChanged(position);
                                                    }
                                                }

                                                @Override
                                                public void onEdited() {
                                                    // Action 2 makes DeviceManageFragment reload rooms
                                                    // and devices and refresh every page.
                                                    EventBus.getDefault().post(new EventData(2, null));
                                                }
                                            }).show();
                                            return;
                                        }
                                    }
                                    showShort("搜索不到该设备的报警延时信息");
                                }
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                LoadingUtil.stopLoadingDialog();
                                showShort(SmartHomeAreaUtil.getErrMsg(errCode));
                            }
                        });
            }

        } else {
            new EditDeviceDialog(getContext(), this, device, roomList, allDevices
                    , new EditDeviceDialog.EditDeviceCallBack() {
                @Override
                public void onDeleted() {
                    // Same local row removal as the alarm path, here without the isAlive check.
                    mAdapter.notifyItemRemovedAndRangeChanged(position);
                }

                @Override
                public void onEdited() {
                    EventBus.getDefault().post(new EventData(2, null));
                }
            }).show();
        }
    }

}
