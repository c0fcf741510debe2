/*
 * Shows a dialog for renaming a device, moving it to another room, pairing it with or unpairing it
 * from another double-set device, or deleting it. The pairing row appears only for double-set
 * device types when the controlling machine is not an old one. Confirm always sends a
 * name-and-room edit first. On success, a pairing choice other than the first spinner entry
 * triggers a doubleSet request. editSuccess then stores name and room into DEVICE, closes the
 * dialog and notifies CALLBACK, and it runs whether the pairing request succeeds or fails.
 */
package com.brirolor.smarthome.page.machinemanage.devicemanage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.DoubleSetCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

public class EditDeviceDialog extends CommonDialog {

    private EditText edt_deviceName;
    private Spinner spinner_room, spinner_doubleSet;
    private ViewGroup vg_doubleSet;
    /**
     * Mutated in place by editSuccess, so holders of the same reference see the saved name and
     * room.
     */
    private final Device DEVICE;
    private final
    List<Room> ROOM_LIST;
    private final
    List<Device> DEVICE_LIST;
    /**
     * Pairing candidates in spinner order: spinner position p maps to index p - 2 here. It is only
     * built for double-set device types.
     */
    private List<Device> doubleSetDeviceList;
    private final
    IDeviceListPage DEVICE_LIST_PAGE;
    private final
    EditDeviceCallBack CALLBACK;

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_device_edit;
    }

    @Override
    protected void initViews(View v) {
        edt_deviceName = (EditText) v.findViewById(R.id.edt_deviceName);
        spinner_room = (Spinner) v.findViewById(R.id.spinner_room);
        spinner_doubleSet = (Spinner) v.findViewById(R.id.spinner_doubleSet);
        vg_doubleSet = (ViewGroup) v.findViewById(R.id.vg_doubleSet);

        edt_deviceName.setText(DEVICE.getName());
        edt_deviceName.setSelection(DEVICE.getName().length());

        //显示双联设置
        if (DeviceTypeUtil.isDoubleSetDevice(DEVICE.getDevType())) {
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            // Old machines hide the pairing row even for double-set types. editDevice's success
            // handler repeats this check, so a hidden spinner never triggers a doubleSet request.
            if (MachineUtil.isOldMachine(equipment)) {
                vg_doubleSet.setVisibility(View.GONE);
            }
        } else {
            vg_doubleSet.setVisibility(View.GONE);
        }

        initSpinner();
    }

    private void initSpinner() {
        List<String> roomNameList = new ArrayList<>();
        int size = ROOM_LIST.size();
        // Defaults to the first room when the device's room ID matches none; with duplicate IDs
        // the last match is selected.
        int deviceRoomIndex = 0;
        for (int i = 0; i < size; i++) {
            Room room = ROOM_LIST.get(i);
            roomNameList.add(room.getRoomName());
            int roomID = DEVICE.getRoomID();
            if (roomID == room.getRoomID()) {
                deviceRoomIndex = i;
            }
        }
        ArrayAdapter<String> roomAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_dialog, R.id.tv_name, roomNameList);
        spinner_room.setAdapter(roomAdapter);
        spinner_room.setSelection(deviceRoomIndex);

        //双联开关
        if (DeviceTypeUtil.isDoubleSetDevice(DEVICE.getDevType())) {
            doubleSetDeviceList = new ArrayList<>();
            List<String> doubleSetNameList = new ArrayList<>();
            // Positions 0 and 1 are fixed entries for no action and for cancelling the pairing;
            // real devices start at position 2.
            doubleSetNameList.add("不操作");
            doubleSetNameList.add("取消双联设置");
            for (int i = 0; i < DEVICE_LIST.size(); i++) {
                Device device = DEVICE_LIST.get(i);
                // Skips other device types and the device being edited. Example: A (double-set, id
                // 1), this device (id 2), C (double-set, id 3) give spinner entries [fixed, fixed,
                // A, C], so position 3 picks C.
                if (DeviceTypeUtil.isDoubleSetDevice(device.getDevType()) && device.getDevID() != DEVICE.getDevID()) {
                    doubleSetDeviceList.add(device);
                    doubleSetNameList.add(device.getName());
                }
            }
            ArrayAdapter<String> doubleSetDeviceAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_dialog, R.id.tv_name, doubleSetNameList);
            spinner_doubleSet.setAdapter(doubleSetDeviceAdapter);
            // Defaults to no action, so confirming without touching this spinner sends no
            // doubleSet request.
            spinner_doubleSet.setSelection(0);
        }
    }

    @Override
    protected void initListeners(View v) {
        v.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DEVICE_LIST_PAGE.showTipDialog("确定删除设备？", true, new TipDialog.TipClickCallBack() {
                    @Override
                    public void onConfirm() {
                        deleteDevice();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No change detection here: every valid confirm sends the name-and-room edit, even
                // if nothing was modified.
                if (checkForm()) {
                    editDevice();
                }
            }
        });
    }

    private boolean checkForm() {
        if (edt_deviceName.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void deleteDevice() {
        if (checkControllingEquipment()) {
            LoadingUtil.showLoadingDialog(CONTEXT, false);
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            AreaNetClient.deleteDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), DEVICE, new DeleteDeviceCallBack() {
                @Override
                public void onSuccess() {
                    LoadingUtil.stopLoadingDialog();
                    cancel();
                    if (CALLBACK != null) {
                        CALLBACK.onDeleted();
                    }
                }

                @Override
                public void onFail(int state, String details) {
                    LoadingUtil.stopLoadingDialog();
                    Toast.makeText(CONTEXT, "删除失败:" + SmartHomeAreaUtil.getErrMsg(state), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void editDevice() {
        if (checkControllingEquipment()) {
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();

            int selectedRoomIndex = spinner_room.getSelectedItemPosition();
            Room newRoom = ROOM_LIST.get(selectedRoomIndex);
            final short newRoomID = (short) newRoom.getRoomID();
            final String newName = edt_deviceName.getText().toString();

            Device newDevice = new Device();
            newDevice.setDevID(DEVICE.getDevID());
            newDevice.setUnitCode(DEVICE.getUnitCode());
            newDevice.setDevType(DEVICE.getDevType());

            newDevice.setName(newName);
            newDevice.setRoomID(newRoomID);
            LoadingUtil.showLoadingDialog(getContext(), false);
            AreaNetClient.editDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), newDevice, new com.brirolor.areasdk.sdk.callback.EditDeviceCallBack() {
                @Override
                public void onSuccess() {
                    // The pairing choice is read only after the name-and-room edit has succeeded;
                    // a failed edit sends nothing further.
                    int doubleSetPosition = spinner_doubleSet.getSelectedItemPosition();
                    //设置双联开关
                    if (DeviceTypeUtil.isDoubleSetDevice(DEVICE.getDevType()) && !MachineUtil.isOldMachine(equipment) && doubleSetPosition != 0) {
                        int id;
                        // Position 1 sends partner ID 0. Later positions skip the two fixed
                        // entries, so position 2 sends doubleSetDeviceList[0]'s ID.
                        if (doubleSetPosition == 1) {
                            //取消双联设置
                            id = 0;
                        } else {
                            id = doubleSetDeviceList.get(doubleSetPosition - 2).getDevID();
                        }

                        AreaNetClient.doubleSet(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                                DEVICE.getDevID(), id,
                                new DoubleSetCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        editSuccess(newName, newRoomID);
                                    }

                                    @Override
                                    public void onFail(int state, String details) {
                                        // The name-and-room edit already went through, so a
                                        // pairing failure only adds a longer toast and still
                                        // finishes through editSuccess.
                                        Toast.makeText(CONTEXT, "设置双联开关失败:" + SmartHomeAreaUtil.getErrMsg(state), Toast.LENGTH_LONG).show();
                                        editSuccess(newName, newRoomID);
                                    }
                                });
                    } else {
                        editSuccess(newName, newRoomID);
                    }
                }

                @Override
                public void onFail(int state, String details) {
                    // Failure state -16 gets a fixed name-length message; other states show the
                    // callback's details text.
                    if (state == -16) {
                        editFail("名字长度错误");
                    } else {
                        editFail(details);
                    }
                }
            });
        }
    }

    /**
     * The loading dialog started before editDevice stays visible through any doubleSet request and
     * is stopped here. The local copy changes only after the device accepted the edit.
     */
    private void editSuccess(String newName, short newRoomID) {
        LoadingUtil.stopLoadingDialog();
        DEVICE.setName(newName);
        DEVICE.setRoomID(newRoomID);
        cancel();
        if (CALLBACK != null) {
            CALLBACK.onEdited();
        }
    }

    /**
     * Leaves the dialog open after the toast so the user can retry.
     */
    private void editFail(String msg) {
        LoadingUtil.stopLoadingDialog();
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * All collaborators are final and assigned once; callback may be null and is checked before
     * each use.
     */
    public EditDeviceDialog(@NonNull Context context, IDeviceListPage devicePage, Device device, List<Room> roomList, List<Device> deviceList, EditDeviceCallBack callback) {
        super(context);
        DEVICE = device;
        ROOM_LIST = roomList;
        DEVICE_LIST = deviceList;
        DEVICE_LIST_PAGE = devicePage;
        CALLBACK = callback;
    }

    public interface EditDeviceCallBack {
        void onEdited();

        void onDeleted();
    }

    @Override
    protected String setTitle() {
        return "编辑设备";
    }
}
