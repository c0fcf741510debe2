/*
 * Shows a grid of smart-home host devices built from two sources: hosts saved locally as JSON
 * under "equipmentInfrared" in SPUtils, followed by the list returned by
 * OkHttpRequest.getHostDeviceList. initData creates the shared IRHostManager if needed, reads the
 * "isPressRoom" flag and creates a new UHomeServiceImpl. It then broadcasts a UDP search on a
 * background thread before the first fetch. Pull-to-refresh and SmartEvent actions 202 or 203
 * rerun the same fetch. Tapping a device with dtid 4 opens CtrlInfraredActivity with an Infrared
 * built from either the local or the server data; any other device opens CtrlRoomActivity. The UDP
 * service stored in SmartConfigs is released in onDestroy.
 */
package com.welmelor.app.smarthome.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.ControlTerminalAdapter;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.RefreshableGridView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 描    述：智能家居的设备列表界面
 * -----------------------------------------------
 */
public class CtrlHostActivity extends EventBaseActivity {
    /**
     * Created empty in initData and handed to ControlTerminalAdapter; the item click handler reads
     * the tapped device from it by grid position.
     */
    private List<Equipment> mEquipments;
    private GridView gridControlDev;
    private RefreshableGridView refreshableGridView;
    private ControlTerminalAdapter controlTerminalAdapter;
    private SharedPreferences sp;
    /**
     * Self-reference used as the Context for IRHostManager, the "cfg" preferences and the adapter.
     */
    private CtrlHostActivity instance = this;

    @Override
    public void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.smarthome);
        titleBar.showRightTv(getString(R.string.equipment_manager));
        titleBar.setOnRightTvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EqManageActivity.class);
            }
        });
        refreshableGridView = (RefreshableGridView) findViewById(R.id.refreshable_GridView);
        gridControlDev = (GridView) findViewById(R.id.gridControlDev);


        // Both views must already be looked up, because setListener attaches listeners to them.
        setListener();
    }

    public void setListener() {
        refreshableGridView.setOnRefreshListener(new RefreshableGridView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // getEquipment touches the adapter and progress dialogs, so the refresh is posted
                // to the UI thread whichever thread calls onRefresh.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getEquipment();
                    }
                });
            }
        }, 0);
        gridControlDev.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // Devices with dtid 4 open the infrared control screen; every other device is
                // passed whole to CtrlRoomActivity.
                if (mEquipments.get(arg2).getDtid() == 4) {
                    Bundle bundle = new Bundle();
                    // When IRHostManager already knows this device number locally, its own
                    // Infrared object is reused and flagged as LAN. CtrlInfSceneActivity then
                    // sends UDP straight to the gateway IP.
                    if (SmartConfigs.mIRHostManager.isInLocList(mEquipments.get(arg2).getDevice_num())) //先确定在不在通过在设备列表
                    {
                        // 红外主机在局域网下
                        Infrared locInfrared = SmartConfigs.mIRHostManager.findInfrared(mEquipments.get(arg2).getDevice_num());

                        locInfrared.setLan(true);
                        bundle.putSerializable("infrared", locInfrared);
                    } else {
                        // 红外主机在广域网下
                        Infrared wanInfrared = new Infrared();
                        wanInfrared.setGatewayID(mEquipments.get(arg2).getDevice_num());
                        wanInfrared.setGatewayIP(mEquipments.get(arg2).getEquipmentIP());
                        wanInfrared.setGatewayName(mEquipments.get(arg2).getDevice_name());
                        wanInfrared.setLan(false);
                        bundle.putSerializable("infrared", wanInfrared);
                    }
                    startActivity(CtrlInfraredActivity.class, bundle);

                } else {
                    Equipment mEqp = mEquipments.get(arg2);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("equipment", mEqp);
                    startActivity(CtrlRoomActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_host;
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The manager lives in SmartConfigs and is only created when missing, so its lists survive
        // reopening this screen.
        if (SmartConfigs.mIRHostManager == null) {
            SmartConfigs.mIRHostManager = new IRHostManager(instance);
        }

        sp = instance.getSharedPreferences("cfg", Context.MODE_PRIVATE);
        // 设置为默认选中房间列表
        SmartConfigs.isPressRoom = sp.getBoolean("isPressRoom", true);
        // 实例化UDP
        SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
        // 调用UDP协议广播搜索设备
        getLocalDev();

        mEquipments = new ArrayList<>();
        controlTerminalAdapter = new ControlTerminalAdapter(instance, mEquipments);
        // The adapter must exist before getEquipment, because every callback path ends in
        // controlTerminalAdapter.setItem.
        gridControlDev.setAdapter(controlTerminalAdapter);
        getEquipment();
    }

    /**
     * 广播搜索.
     */
    private void getLocalDev() {
        new Thread() {
            @Override
            public void run() {
                UDPProtocol udpp = new UDPProtocol();
                UHomeServiceImpl.sendUDPData(SmartConfigs.broadcastIp, SmartConfigs.port, udpp.searchEquipment());
            }
        }.start();
    }


    /**
     * 获取智能设备的信息
     */
    private void getEquipment() {
        //展示终端设备总得加上手动添加的
        final List<Equipment> listTemp = new ArrayList<>();
        //用户在记录用户自定的红外主机ip和端口
        String equipJson = SPUtils.get().getString("equipmentInfrared");
        Timber.d("getEquipment: " + equipJson);
        // A missing or empty value skips the saved hosts, and the grid then shows only server
        // devices.
        if (!TextUtils.isEmpty(equipJson)) {
            List<Equipment> typeDeviceList = JsonConvert.fromJson(equipJson, new TypeToken<List<Equipment>>() {
            }.getType());
            for (Equipment equip : typeDeviceList) {
                // Each saved host is also registered with IRHostManager through addWEBList,
                // including its password, so it can be reached without a LAN match.
                Infrared wanInfrared = new Infrared();
                wanInfrared.setGatewayID(equip.getDevice_num());
                wanInfrared.setGatewayIP(equip.getEquipmentIP());
                wanInfrared.setGatewayName(equip.getDevice_name());
                wanInfrared.setGatewayPW(equip.getDevice_pwd());
                SmartConfigs.mIRHostManager.addWEBList(wanInfrared);
                listTemp.add(equip);
            }
        }

        // Saved hosts always come first in listTemp, and server devices are appended after them.
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest request) {
                // 网络请求加载中
                showCancelProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<Equipment> result, Call call, Response response) {
                // Example: 2 saved hosts and a successful reply with 3 devices show 5 items. A
                // successful empty reply shows the 2 saved hosts, or the no_equipment toast when
                // there are none. A failing result code or a network error also falls back to the
                // saved hosts if any exist.
                if (Utils.isState(result.getResultCode())) {
                    if (Utils.isListNotNull(result.getData())) {
                        for (Equipment equip : result.getData()) {
                            listTemp.add(equip);
                        }
                        controlTerminalAdapter.setItem(listTemp);
                    } else {
                        if (Utils.isListNotNull(listTemp)) {
                            controlTerminalAdapter.setItem(listTemp);
                        } else {
                            showToast(R.string.no_equipment);
                        }
                    }
                } else {
                    if (Utils.isListNotNull(listTemp)) {
                        controlTerminalAdapter.setItem(listTemp);
                    } else {
                        showToast(result.getMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                if (Utils.isListNotNull(listTemp)) {
                    controlTerminalAdapter.setItem(listTemp);
                } else {
                    // With nothing to show, error reporting is left to JsonCallback's default
                    // handling.
                    super.onError(call, response, e);
                }

            }

            @Override
            public void onAfter(ResultList<Equipment> result, Exception e) {
                // Stops the pull-to-refresh animation and hides the dialog opened in onBefore.
                refreshableGridView.finishRefreshing();
                hideProgressDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is only released when one was created.
        if (SmartConfigs.mUHomeServiceImpl != null)
            SmartConfigs.mUHomeServiceImpl.release();
    }

    /**
     * 收到设备变更事件后更新列表.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent smartEvent) {
        // Only SmartEvent actions 202 and 203 trigger a reload; the handler runs on the main
        // thread, as getEquipment requires.
        if (202 == smartEvent.action || 203 == smartEvent.action) {
            getEquipment();
        }
    }
}
