/*
 * Shows the rooms of one smart-home host as a grid and opens a device screen for the room the user
 * taps. initView binds the title and grid and wires the listeners, and initData, which depends on
 * those views, reads the host Equipment from the intent, attaches an adapter over an empty list
 * and starts the first fetch. One request returns both the rooms and the devices; onSuccess
 * replaces roomList and deviceList, and the item-click handler later reads both to pick the
 * devices of the tapped room. Pull-to-refresh re-runs the same fetch, and onAfter clears the
 * dialog and the refresh state.
 */
package com.welmelor.app.smarthome.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlDeviceBean;
import com.brirolor.smarthome.bean.ControlRoom;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.ControlRoomAdapter;
import com.welmelor.app.smarthome.until.RefreshableGridView;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CtrlRoomActivity extends BaseActivity {
    /**
     * Kept so anonymous callbacks can pass the activity as a context, where a bare this would be
     * the inner class.
     */
    private CtrlRoomActivity instance = this;
    private RelativeLayout left_rl, right_rl;
    private RefreshableGridView refreshableGridView;
    private GridView gridControlRoom;
    private ControlRoomAdapter mControlRoomAdapter;
    /**
     * Replaced by each successful fetch and handed to the adapter, so a grid position indexes
     * straight into it.
     */
    private List<ControlRoom> roomList;
    /**
     * All devices of the host, null until the first successful fetch; the click handler filters it
     * by room.
     */
    private List<ControlDevice> deviceList;
    /**
     * The host device from the intent; its device number keys every request here and its name
     * forms the title.
     */
    private Equipment mEquipment;
    private TextView tv_title;

    @Override
    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // createFromAsset throws if the font asset cannot be loaded, so the file must ship in
        // assets/fonts.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/title_font.otf");
        tv_title.setTypeface(fontFace);
        refreshableGridView = (RefreshableGridView) findViewById(R.id.refreshable_GridView);
        gridControlRoom = (GridView) findViewById(R.id.gridControlRoom);
        setListener();
    }

    public void setListener() {
        refreshableGridView.setOnRefreshListener(new RefreshableGridView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Posts the fetch to the UI thread so the request and its progress dialog start
                // there, whichever thread calls onRefresh.
                CtrlRoomActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        getControlDeviceList();
                    }
                });
            }
        }, 0);
        gridControlRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Covers both the state before any response arrived and a host that reported no
                // devices.
                if (deviceList == null || deviceList.size() == 0) {
                    showToast(R.string.no_equipment);
                    return;
                }
                List<ControlDevice> devices = new ArrayList<>();
                ControlRoom mRoom = roomList.get(position);
                String roomId = mRoom.getId();
                for (ControlDevice device : deviceList) {
                    // Compares as strings: the + "" turns whatever getRoomId returns into text, so
                    // a room id "12" matches a device room id of 12.
                    if (roomId.equals(device.getRoomId() + "")) {
                        devices.add(device);
                    }
                }
                if (devices.size() == 0) {
                    showToast(R.string.room_no_equipment);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("equipment", mEquipment);
                // The filtered devices travel as JSON text, while the host equipment goes as a
                // Serializable.
                bundle.putString("deviceList", JsonConvert.toJson(devices));
                bundle.putString("roomId", roomId);
                bundle.putString("roomName", mRoom.getName());
                startActivity(SmartDeviceActivity.class, bundle);
            }
        });
    }

    @Override
    public void initData() {
        // Assumes the caller always puts an Equipment under "equipment".
        mEquipment = (Equipment) getIntent().getExtras().getSerializable("equipment");
        // For a host named "Home" the title reads "(Home)" followed by the localized room label.
        tv_title.setText("(" + mEquipment.getDevice_name() + ")" + getString(R.string.room));
        roomList = new ArrayList<>();
        // The adapter starts on an empty list so the grid is valid before the first response
        // arrives.
        mControlRoomAdapter = new ControlRoomAdapter(instance, roomList);
        gridControlRoom.setAdapter(mControlRoomAdapter);
        getControlDeviceList();
    }

    @Override
    public void onClick(View v) {
        // Title bar icons: back closes the screen, the warning icon opens messages for this host's
        // device number, and the scene icon opens the scene list for the same equipment.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_warn:
                Bundle bundle1 = new Bundle();
                bundle1.putString("devId", mEquipment.getDevice_num());
                startActivity(SmartWarnMsgActivity.class, bundle1);
                break;
            case R.id.iv_title_scene:
                Bundle bundle = new Bundle();
                bundle.putSerializable("equipment", mEquipment);
                startActivity(CtrlSceneActivity.class, bundle);
                break;
        }
    }

    //获取智能控制设备列表
    private void getControlDeviceList() {
        // A single call returns rooms and devices together, so both lists always come from the
        // same response.
        OkHttpRequest.getControlDeviceList(instance, mEquipment.getDevice_num(), new JsonCallback<ResultObj<ControlDeviceBean>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showCancelProgressDialog();
            }

            @Override
            public void onSuccess(ResultObj<ControlDeviceBean> deviceBeanResultObj, Call call, Response response) {
                // Utils.isState decides success from the result code; on failure only the server's
                // message is shown.
                if (Utils.isState(deviceBeanResultObj.getResultCode())) {
                    ControlDeviceBean deviceInfoBean = deviceBeanResultObj.getData();
                    if (deviceInfoBean != null) {
                        roomList = deviceInfoBean.getRooms();
                        // deviceList is updated even when the room list turns out empty.
                        deviceList = deviceInfoBean.getDevices();
                        if (Utils.isListNotNull(roomList)) {
                            mControlRoomAdapter.setItem(roomList);
                        } else {
                            roomList = new ArrayList<>();
                            mControlRoomAdapter.setItem(roomList);
                            showToast(R.string.no_room);
                        }
                    } else {
                        showToast(R.string.no_equipment);
                    }
                } else {
                    showToast(deviceBeanResultObj.getMsg());
                }
            }

            @Override
            public void onAfter(ResultObj<ControlDeviceBean> deviceBeanResultObj, Exception e) {
                hideProgressDialog();
                // onAfter also receives the exception of a failed call, so ending the
                // pull-to-refresh here keeps the spinner from staying on after an error.
                refreshableGridView.finishRefreshing();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_room;
    }
}
