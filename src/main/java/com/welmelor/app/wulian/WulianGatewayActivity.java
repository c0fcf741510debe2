/*
 * Lists the saved gateways and logs in to the one the user taps. Gateways persist as a JSON map
 * from gateway ID to password under "gateway_map" in SPUtils. gatewayList holds that map's keys in
 * display order, so each add or remove updates both. A tap starts the login; when action 302
 * arrives for a login started here, WulianDeviceActivity opens. A long press offers deletion, and
 * the title's add icon opens WulianLoginActivity, whose successful login comes back as action 310
 * and adds or updates the entry.
 */
package com.welmelor.app.wulian;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.wulian.ihome.wan.NetSDK;
import cc.wulian.ihome.wan.entity.RegisterInfo;
import cc.wulian.ihome.wan.util.TaskExecutor;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.wulian.adapter.WulianGatewayAdapter;
import com.welmelor.app.wulian.callback.CallBackDevice;
import com.welmelor.app.wulian.event.DeviceEvent;
import com.welmelor.app.wulian.util.WulianUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 描述: 无线网关列表.
 */
public class WulianGatewayActivity extends EventBaseActivity {

    private ListView lv;
    private WulianGatewayAdapter adapter;

    private List<String> gatewayList;
    /**
     * Replaced by the stored map in initData when one exists; it must hold a password for every ID
     * in gatewayList, or a tap on that row does nothing.
     */
    private Map<String, String> gatewayMap;
    private String gwID;
    /**
     * True only between a tap that starts a login and that login's result, so a 302 caused by
     * another screen does not open the device list.
     */
    private boolean isGateway;

    private RegisterInfo registerInfo;

    @Override
    protected void initView() {
        // 初始化头部视图
        initTitle();
        // 空布局
        TextView tv_empty = findViewById(R.id.tv_smart_empty);
        // 网关列表
        lv = findViewById(R.id.lv_smart_gateway);
        lv.setEmptyView(tv_empty);
        // 注册监听事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index gatewayList, which backs the adapter.
                String gwID_list = gatewayList.get(position);
                String gwPwd_list = gatewayMap.get(gwID_list);
                Timber.d("onItemClick: gwID: " + gwID_list);
                // A row with no stored password is ignored.
                if (TextUtils.isEmpty(gwID_list) || TextUtils.isEmpty(gwPwd_list)) {
                    return;
                }
                isGateway = true;
                loginGateway(gwID_list, gwPwd_list);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(gatewayList.get(position));
                // Returning true consumes the long press, so the row's click handler does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * 删除网关的弹出框
     */
    private void showDeleteDialog(final String gwID){
        final CommonDialog dialog = new CommonDialog(WulianGatewayActivity.this);
        dialog.setTitle("删除网关");
        dialog.setMessage("你确定要删除当前网关吗");
        dialog.setConfirmClickListener(null, new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                removeGateway(gwID);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initTitle() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.gateway_list);
        titleBar.setRightIv(R.drawable.ic_title_add);
        titleBar.setOnRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gateway added there reaches this list through the action 310 event.
                startActivity(WulianLoginActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        gatewayList = new ArrayList<>();
        gatewayMap = new HashMap<>();
        adapter = new WulianGatewayAdapter(gatewayList);
        lv.setAdapter(adapter);

        // Each getGatewayMap call reads and parses the stored JSON again. A missing or empty map
        // keeps the fresh empty HashMap.
        if (getGatewayMap() != null && getGatewayMap().size() > 0) {
            gatewayMap = getGatewayMap();
            // HashMap key order decides row order, so rows need not appear in the order they were
            // added.
            for (String gwID : gatewayMap.keySet()) {
                gatewayList.add(gwID);
            }
            adapter.notifyDataSetChanged();
        }

        NetSDK.init(new CallBackDevice());
    }

    /**
     * If the gateway is already connecting or connected, the device list opens at once and
     * isGateway is cleared, so the later 302 cannot open it a second time. The background task
     * checks the state again and connects only in the other case. The shown code never assigns
     * registerInfo, so it reaches getRegisterInfo as null.
     */
    private void loginGateway(final String gwID, final String pwd) {
        this.gwID = gwID;
        // 判断网关是否已经连接或者正在连接
        if (NetSDK.isConnecting(gwID) || NetSDK.isConnected(gwID)) {
            isGateway = false;
            Bundle bundle = new Bundle();
            bundle.putString("gateway_id", gwID);
            startActivity(WulianDeviceActivity.class, bundle);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 判断网关是否已经连接或者正在连接
                if (!NetSDK.isConnecting(gwID) && !NetSDK.isConnected(gwID)) {
                    // Drops every existing gateway connection before connecting this one.
                    NetSDK.disconnectAll();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showCancelProgressDialog();
                        }
                    });
                    NetSDK.connect(gwID, pwd, WulianUtils.getRegisterInfo(WulianGatewayActivity.this, registerInfo));
                }
            }
        });
    }

    /**
     * 添加网关
     */
    private void addGatewayMap(final String gwID, final String gwPwd) {
        // Changes only the in-memory map; nothing is saved and the list is not redrawn.
        if (gatewayMap != null) {
            gatewayMap.put(gwID, gwPwd);
        }
    }

    private void removeGateway(String gwID) {
        if (gatewayMap != null) {
            // If the deleted gateway is the one the login screen remembers, its stored credentials
            // are blanked, so that screen no longer pre-fills them.
            if (gwID.equals(SPUtils.get().getString("gateway_id"))) {
                SPUtils.get().putString("gateway_id", "");
                SPUtils.get().putString("gateway_pwd", "");
            }
            gatewayMap.remove(gwID);
            saveGatewayMap(gatewayMap);
            gatewayList.remove(gwID);
            adapter.notifyDataSetChanged();
        }
    }

    private void saveGatewayMap(Map<String, String> gatewayMap) {
        SPUtils.get().putString("gateway_map", JsonConvert.toJson(gatewayMap));
    }

    /**
     * Returns null when nothing is stored or the stored string is empty.
     */
    private Map<String, String> getGatewayMap() {
        String json = SPUtils.get().getString("gateway_map");
        if (!TextUtils.isEmpty(json)) {
            return JsonConvert.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
        }
        return null;
    }

    private void refreshGatewayList(String gwID, String pwd) {
        // Ignores results without an ID or a password.
        if (TextUtils.isEmpty(gwID) || TextUtils.isEmpty(pwd)) {
            return;
        }
        // 判断网关 ID 是否存在
        if (!gatewayList.contains(gwID)) {
            gatewayList.add(gwID);
        }
        if (gatewayMap == null) {
            gatewayMap = new HashMap<>();
        }
        gatewayMap.put(gwID, pwd);
        saveGatewayMap(gatewayMap);
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(DeviceEvent event){
        switch (event.action){
            case 301:
                Timber.d("deviceEvent: CONNECT_FAILED");
                hideProgressDialog();
                showToast("网关登陆失败，请检查网关账号和密码重新连接");
                // Clearing the flag on 301 and 311 stops a later 302 from opening the device list
                // for a failed tap.
                isGateway = false;
                break;
            case 302:
                Timber.d("handleMessage: 网关登陆成功");
                hideProgressDialog();
                if (isGateway) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gateway_id", gwID);
                    // Uses the gwID stored by loginGateway, i.e. the last gateway tapped.
                    startActivity(WulianDeviceActivity.class, bundle);
                    isGateway = false;
                }
                break;
            case 311:
                hideProgressDialog();
                Timber.d("handleMessage: LOGIN_FAILED");
                showToast("账号或密码错误");
                isGateway = false;
                break;

            case 306:
                Timber.d("handleMessage: EXECEPTION");
                break;
            case 307:
                Timber.d("handleMessage: ATTEMP_CONNECT");
                break;
            case 310:
                // 登录页登录成功后更新网关列表
                hideProgressDialog();
                Timber.d("handleMessage: LOGIN_SUCCESS, gwID: " + event.gwID);
                refreshGatewayList(event.gwID, event.pwd);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wulian_gateway;
    }

}
