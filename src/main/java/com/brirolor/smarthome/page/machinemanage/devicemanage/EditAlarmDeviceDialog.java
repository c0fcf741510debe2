/*
 * Shows a dialog for editing one alarm device: its name, its room, its entry delay, its alarm
 * delay and its scene flag, plus a delete button. initViews fills the fields from DEVICE and
 * builds the room spinner. The confirm button checks the form first. If the name or room changed,
 * it sends a general device edit and, only after that succeeds, an alarm edit if any alarm value
 * also changed. If only alarm values changed, it goes straight to the alarm edit. Each successful
 * request writes the new values back into DEVICE before the dialog closes and CALLBACK is
 * notified.
 */
package com.brirolor.smarthome.page.machinemanage.devicemanage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.AlarmDevice;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.DeleteDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.EditAlarmDeviceCallBack;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CommonDialog;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

public class EditAlarmDeviceDialog extends CommonDialog {
    private EditText
            edt_deviceName,
            edt_intoDelay,
            edt_alarmDelay;
    private CheckBox cb_scene;
    private Spinner spinner_room;
    /**
     * The caller's own object, not a copy made here; the success handlers call its setters, so
     * anyone holding the same reference sees the saved name, room and delays.
     */
    private final AlarmDevice
            DEVICE;
    private final List<Room>
            ROOM_LIST;
    private final IDeviceListPage
            DEVICE_LIST_PAGE;
    private final EditDeviceCallBack CALLBACK;

    @Override
    protected Object setRootLayout() {
        return R.layout.dialog_alarmdevice_edit;
    }

    @Override
    protected void initViews(View v) {
        edt_deviceName = (EditText) v.findViewById(R.id.edt_deviceName);
        edt_intoDelay = (EditText) v.findViewById(R.id.edt_intoDelay);
        edt_alarmDelay = (EditText) v.findViewById(R.id.edt_alarmDelay);
        cb_scene = (CheckBox) v.findViewById(R.id.cb_scene);
        spinner_room = (Spinner) v.findViewById(R.id.spinner_room);
        edt_deviceName.setText(DEVICE.getName());
        // Puts the cursor after the last character of the prefilled name.
        edt_deviceName.setSelection(DEVICE.getName().length());
        edt_intoDelay.setText(String.valueOf(DEVICE.getIntoDelay()));
        edt_alarmDelay.setText(String.valueOf(DEVICE.getAlarmDelay()));
        int sceneFlag = DEVICE.getAlarmType();
        // Only alarm type 1 checks the box; every other value leaves it unchecked, and saving
        // writes back 1 or 0.
        cb_scene.setChecked(sceneFlag == 1);

        initSpinner();
    }

    private void initSpinner() {
        List<String> roomNameList = new ArrayList<>();
        int size = ROOM_LIST.size();
        // Stays 0 when no room matches the device's room ID, so the first room is preselected; if
        // several rooms share the ID, the last one wins. Example: room IDs [3, 5, 7] with device
        // room 5 give index 1.
        int deviceRoomIndex = 0;
        for (int i = 0; i < size; i++) {
            Room room = ROOM_LIST.get(i);
            roomNameList.add(room.getRoomName());
            int roomID = DEVICE.getRoomID();
            if (roomID == room.getRoomID()) {
                deviceRoomIndex = i;
            }
        }
        // Spinner positions equal ROOM_LIST indices, which the confirm handler relies on when it
        // maps the selected position back to a Room.
        ArrayAdapter<String> roomAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_dialog, R.id.tv_name, roomNameList);
        spinner_room.setAdapter(roomAdapter);
        spinner_room.setSelection(deviceRoomIndex);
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
                if (checkForm()) {
                    String newName = edt_deviceName.getText().toString();
                    int selectedRoomIndex = spinner_room.getSelectedItemPosition();
                    Room newRoom = ROOM_LIST.get(selectedRoomIndex);
                    int newRoomID = newRoom.getRoomID();
                    boolean general = true;
                    // general is false only when both name and room match the stored values. For
                    // example, the same name with room 2 changed to 4 still takes the general
                    // path.
                    if (DEVICE.getName().equals(newName) && DEVICE.getRoomID() == newRoomID) {
                        //名称与房间id没修改
                        general = false;
                    }
                    // editDevice chains the alarm edit itself after its own success, so one
                    // confirm can send two requests in sequence.
                    if (general) {
                        //修改了普通设备的信息
                        editDevice();
                    } else {
                        // When nothing at all changed, no request is sent and the dialog stays
                        // open.
                        if (checkNeedToEditAlarmInfo()) {
                            //修改了报警信息
                            editAlarmDevice();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rejects a blank name. Blank delay fields are rewritten to "0" so that later parsing
     * succeeds. Text that Integer.valueOf cannot parse, such as "1.5" or a number beyond int
     * range, is rejected with a toast.
     */
    private boolean checkForm() {
        if (edt_deviceName.getText().toString().trim().equals("")) {
            Toast.makeText(CONTEXT, "设备名称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edt_intoDelay.getText().toString().trim().equals("")) {
            edt_intoDelay.setText("0");
        }
        if (edt_alarmDelay.getText().toString().trim().equals("")) {
            edt_alarmDelay.setText("0");
        }
        try {
            Integer.valueOf(edt_intoDelay.getText().toString());
            Integer.valueOf(edt_alarmDelay.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(CONTEXT, "延时数值无效", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 验证是否需要修改报警设备参数
     */
    private boolean checkNeedToEditAlarmInfo() {
        // Reads the fields at call time, so it reflects whatever is on screen when editDevice's
        // success handler runs. Example: stored delays 10 and 0 against fields "10" and "5" return
        // true. A parse failure only logs and returns false.
        try {
            int newIntoDelay = Integer.valueOf(edt_intoDelay.getText().toString());
            int newAlarmDelay = Integer.valueOf(edt_alarmDelay.getText().toString());
            int newAlarmType = cb_scene.isChecked() ? 1 : 0;
            if (DEVICE.getIntoDelay() != newIntoDelay || DEVICE.getAlarmDelay() != newAlarmDelay || DEVICE.getAlarmType() != newAlarmType) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing unless checkControllingEquipment passes. The loading dialog is stopped in both
     * callbacks, and on success the dialog is cancelled before onDeleted is called.
     */
    private void deleteDevice() {
        if (checkControllingEquipment()) {
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            LoadingUtil.showLoadingDialog(getContext());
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
            // The room ID is narrowed to short because that value goes both into the request and
            // back into DEVICE on success.
            final short newRoomID = (short) newRoom.getRoomID();
            final String newName = edt_deviceName.getText().toString();

            // A fresh Device carrying only identity (ID, unit code, type) plus the new name and
            // room, so this request carries no alarm fields.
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
                    LoadingUtil.stopLoadingDialog();
                    // Name and room are stored locally before the alarm edit starts. If that edit
                    // then fails, they stay saved while the dialog remains open with the failure
                    // toast.
                    DEVICE.setName(newName);
                    DEVICE.setRoomID(newRoomID);
                    if (checkNeedToEditAlarmInfo()) {
                        //修改了报警信息
                        editAlarmDevice();
                    } else {
                        cancel();
                        if (CALLBACK != null) {
                            CALLBACK.onEdited();
                        }
                    }
                }

                @Override
                public void onFail(int state, String details) {
                    // Failure state -16 gets a fixed name-length message; any other state shows
                    // the details text from the callback.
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
     * Only stops loading and shows the message; the dialog stays open so the user can correct the
     * input and confirm again.
     */
    private void editFail(String msg) {
        LoadingUtil.stopLoadingDialog();
        Toast.makeText(CONTEXT, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses without a try block because both callers reach it only after checkForm has accepted
     * the delay fields. The request object holds just the device ID and the three alarm values,
     * and DEVICE is updated only once the request succeeds.
     */
    private void editAlarmDevice() {
        if (checkControllingEquipment()) {
            LoadingUtil.showLoadingDialog(getContext(), false);
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            final int newIntoDelay = Integer.valueOf(edt_intoDelay.getText().toString());
            final int newAlarmDelay = Integer.valueOf(edt_alarmDelay.getText().toString());
            final int newAlarmType = cb_scene.isChecked() ? 1 : 0;
            AlarmDevice newAlarmDevice = new AlarmDevice();
            newAlarmDevice.setDevID(DEVICE.getDevID());
            newAlarmDevice.setAlarmType(newAlarmType);
            newAlarmDevice.setIntoDelay(newIntoDelay);
            newAlarmDevice.setAlarmDelay(newAlarmDelay);

            AreaNetClient.editAlarmDevice(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), newAlarmDevice, new EditAlarmDeviceCallBack() {
                @Override
                public void onSuccess() {
                    LoadingUtil.stopLoadingDialog();
                    DEVICE.setAlarmType(newAlarmType);
                    DEVICE.setIntoDelay(newIntoDelay);
                    DEVICE.setAlarmDelay(newAlarmDelay);
                    cancel();
                    if (CALLBACK != null) {
                        CALLBACK.onEdited();
                    }
                }

                @Override
                public void onFail(int state, String details) {
                    LoadingUtil.stopLoadingDialog();
                    Toast.makeText(CONTEXT, "编辑报警延时失败:" + SmartHomeAreaUtil.getErrMsg(state), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * All four collaborators are final and set once here; callback may be null, which every use
     * checks.
     */
    public EditAlarmDeviceDialog(@NonNull Context context, IDeviceListPage devicePage, AlarmDevice device, List<Room> roomList, EditDeviceCallBack callback) {
        super(context);
        DEVICE = device;
        ROOM_LIST = roomList;
        DEVICE_LIST_PAGE = devicePage;
        CALLBACK = callback;
    }

    /**
     * onEdited follows any successful save and onDeleted a successful delete; both fire after the
     * dialog has been cancelled.
     */
    public interface EditDeviceCallBack {
        void onEdited();

        void onDeleted();
    }

    @Override
    protected String setTitle() {
        return "编辑设备";
    }
}
