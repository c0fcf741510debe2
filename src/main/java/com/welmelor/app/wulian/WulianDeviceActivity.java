/*
 * Shows the devices of one gateway, whose ID comes from the launch bundle, and keeps that list in
 * step with DeviceEvent actions from the event bus. A refresh (on start or by pull-down) clears
 * the adapter, shows a cancelable progress dialog and asks NetSDK to resend the gateway's device
 * list. Devices then arrive one at a time: action 303 adds a device, 304 removes one by devID and
 * 305 replaces one with fresh data. Tapping a row passes that device, serialized to JSON, to
 * WulianDetailActivity.
 */
package com.welmelor.app.wulian;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.DeviceEPInfo;
import cc.wulian.ihome.wan.entity.DeviceInfo;

import com.brirolor.global.okhttp.convert.JsonConvert;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.wulian.adapter.WulianDeviceAdapter;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianDeviceTool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 描述: 设备列表.
 */
public class WulianDeviceActivity extends EventBaseActivity {
    public static final int DEFAULT_SHOULD_WAIT_MILLIS_FROM_LAST = 10 * 1000; // 上次登录后，再次登录时的等待时间
    public static final int MAX_SHOULD_WAIT_MILLIS_FROM_LAST = 60 * 1000; // 网关登录中发生异常后，再次登录时的最大等待时间
    /**
     * Grows by 10% on each action 306 until it reaches MAX_SHOULD_WAIT_MILLIS_FROM_LAST; because
     * the check comes before the multiply, it can overshoot, e.g. 10000, 11000, 12100 … 55585,
     * then 61143 after the 19th exception, and it stays there.
     */
    private long SHOULD_WAIT_MILLIS_FROM_LAST = DEFAULT_SHOULD_WAIT_MILLIS_FROM_LAST; // 上次登录后，再次登录时的等待时间

    private ListView lv;
    private SwipeRefreshLayout srl;

    private WulianDeviceAdapter adapter;

    private String gwID;
    /**
     * Set to true by every refresh request; the shown code never sets it back, and it gates the
     * refresh on action 313.
     */
    private boolean isReConnecting = false;

    /**
     * mOnStopTime holds the time of the latest refresh request.
     */
    private long mOnStartTime, mOnStopTime;

    @Override
    protected void initBundle(Bundle bundle){
        // Falls back to an empty ID when the bundle has no "gateway_id".
        gwID = bundle.getString("gateway_id", "");
    }

    @Override
    protected void initView() {
        // 初始化头部视图
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.equipment_list);
        // 刷新列表
        srl = findViewById(R.id.srl_device);
        // Pull-down runs the same refresh as the first load; the spinner is stopped only when a
        // device arrives as action 303.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
            }
        });
        lv = findViewById(R.id.lv_smart);
    }

    @Override
    protected void initData() {
        adapter = new WulianDeviceAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The cast relies on the adapter holding DeviceInfo items at each position.
                DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position);
                String json = JsonConvert.toJson(deviceInfo);
                bundle.putString("device_info", json);
                startActivity(WulianDetailActivity.class, bundle);
            }
        });
        // 初始化设备特征配置
        WulianDeviceTool.initProperties(this);
        // 获取设备列表
        getDeviceList();
    }

    /**
     * Clearing the adapter before the request means the list is rebuilt only from the 303 events
     * that answer it. If no device arrives, the dialog and the spinner stay up until cancelled.
     */
    private void getDeviceList() {
        showCancelProgressDialog();
        adapter.removeAllDeviceInfo();
        NetSDK.sendRefreshDevListMsg(gwID, null);
        mOnStopTime = System.currentTimeMillis();
        isReConnecting = true;
        Timber.d("getDeviceList: ");
    }

    /**
     * Runs on the main thread, so it can touch the adapter and views directly; the action numbers
     * match the names in the log lines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(DeviceEvent event) {
        DeviceInfo deviceInfo = event.deviceInfo;
        switch (event.action) {
            case 301:
                Timber.d("handleMessage: CONNECT_FAILED");
                break;
            case 302:
                Timber.d("handleMessage: 网关登陆成功");
                break;
            case 303:
                // The first device to arrive closes the dialog and the pull-down spinner; later
                // arrivals repeat this harmlessly.
                hideProgressDialog();
                srl.setRefreshing(false);
                adapter.addDeviceInfo(deviceInfo.getDevID(), deviceInfo);
                Timber.d("DEVICE_UP gwID:" + deviceInfo.getGwID()
                            + ", devID:" + deviceInfo.getDevID()
                            + ", type:" + deviceInfo.getType()
                            + ", category:" + deviceInfo.getCategory()
                            + ", name:" + deviceInfo.getName()
                            + ", roomID:" + deviceInfo.getRoomID()
                            + ", idOnline:" + deviceInfo.getIsOnline()
                            + ", epData:" + deviceInfo.getEpData()
                            + ", interval:" + deviceInfo.getInterval());
                break;
            case 304:
                hideProgressDialog();
                // Removal is keyed by the event's devID, not by event.deviceInfo.
                adapter.removeDeviceInfo(event.devID);
                Timber.d("handleMessage: device_down");
                break;
            case 305:
                hideProgressDialog();
                // Replaces the stored entry for this devID with the updated data.
                adapter.setDeviceInfo(deviceInfo.getDevID(), deviceInfo);
                String gwID = deviceInfo.getGwID();
                String devType = deviceInfo.getType();
                String devID = deviceInfo.getDevID();
                // The log below dereferences the endpoint info, so a 305 event must carry a
                // DeviceInfo with endpoint data.
                DeviceEPInfo deviceEPInfo = deviceInfo.getDevEPInfo();
                Timber.d("DeviceData: gwID:" + gwID
                        + ", devID:" + devID
                        + ", devType:" + devType
                        + ", ep:" + deviceEPInfo.getEp()
                        + ", epType:" + deviceEPInfo.getEpType()
                        + ", epName:" + deviceEPInfo.getEpName()
                        + ", epData:" + deviceEPInfo.getEpData()
                        + ", epStatus:" + deviceEPInfo.getEpStatus()
                        + ", epMsg:" + deviceEPInfo.getEpMsg()
                        + ", time:" + deviceEPInfo.getTime()
                        + ", interval:" + deviceEPInfo.getInterval());
                break;
            case 306:
                Timber.d("handleMessage: EXECEPTION");
                if (SHOULD_WAIT_MILLIS_FROM_LAST < MAX_SHOULD_WAIT_MILLIS_FROM_LAST) {
                    SHOULD_WAIT_MILLIS_FROM_LAST = (long) (SHOULD_WAIT_MILLIS_FROM_LAST * 1.1);
                }
                break;
            case 307:
                Timber.d("handleMessage: ATTEMP_CONNECT");
                break;
            case 313:
                // 未在重连时重新获取设备列表
                if (!isReConnecting) {
                    // Starts a full refresh: the list is cleared and re-requested for the same
                    // gwID.
                    getDeviceList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onXmlClick(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wulian_device;
    }

}
