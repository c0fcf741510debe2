/*
 * Lets the user add a gateway in one of two modes, chosen from a two-item dialog. In the first
 * mode, a device number and code are sent to the server through addHostDevice; they can be typed
 * or read from a scanned "number/code" string. In the other mode, the current Wi-Fi name and
 * password are broadcast through SmartLinkManipulator on a background thread, and the timeout
 * callback retries until a ReceiveData reply arrives. That reply is parsed into an Infrared and
 * shown in a confirm dialog, and confirming stores the gateway in a JSON list in SPUtils. The
 * isCalled flag links these steps: it is set when broadcasting starts, checked before each retry
 * and before a reply is accepted, and cleared by stopPacketData or by the final timeout.
 */
package com.welmelor.app.smarthome.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.entity.ModuleInfo;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.wifi.CC3XWifiManager;
import com.welmelor.app.smarthome.wifi.SmartLinkManipulator;
import com.welmelor.app.ui.ConfirmDialog;
import com.welmelor.app.ui.ItemRountGoto;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 智能家居网关添加
 */
public class SmartHomeAddActivity extends EventBaseActivity {

    private EditText et_name, et_num, et_code;
    private ItemRountGoto item_type, item_wifi_name;
    private ImageView iv_infrared;
    private RelativeLayout rl_num;

    /**
     * True selects server mode (device number and code); false selects Wi-Fi broadcast mode; it is
     * only changed through setType.
     */
    private boolean isSmart;
    /**
     * True while a broadcast run is active; it makes sendPacketData stop instead of start, decides
     * whether a timeout retries, and whether a received reply is shown.
     */
    private boolean isCalled = false;
    /**
     * wifiName comes from the current SSID in initWifi; wifiPwd is read in comfirm just before
     * broadcasting, and startWIFI passes both on.
     */
    private String name, wifiName, wifiPwd;
    private CC3XWifiManager mCC3XWifiManager = null;
    private UHomeServiceImpl wifiHomeServiceImpl;
    /**
     * Holds the instance obtained in startWIFI so that stopPacketData can stop the same run.
     */
    private static SmartLinkManipulator sm;
    /**
     * Counts timeouts in the current run; reset by onConnectOk and shortly after the second
     * timeout.
     */
    private int num = 0;
    /**
     * The gateway parsed from the most recent accepted UDP reply.
     */
    private Infrared info;

    /**
     * Only binds views; which mode-specific rows are visible is left to setType, which initData
     * calls.
     */
    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.add_gateway);
        et_name = findViewById(R.id.et_smart_name);
        item_type = findViewById(R.id.item_smart_type);
        item_type.setLeftTv(getString(R.string.equipment_type));
        item_type.showRightIv();
        rl_num = findViewById(R.id.rl_smart_num);
        et_num = findViewById(R.id.et_smart_num);
        et_code = findViewById(R.id.et_smart_code);
        item_wifi_name = findViewById(R.id.item_smart_wifi_name);
        item_wifi_name.setLeftTv(getString(R.string.current_network));

        et_wifi_pwd = findViewById(R.id.et_smart_wifi_pwd);
        iv_infrared = findViewById(R.id.iv_smart_infrared);
    }

    @Override
    protected void initData() {
        // Starts in server mode, so Wi-Fi and the UDP service are not set up until the user picks
        // the other type.
        setType(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_smart_type:
                showTypeDialog();
                break;
            case R.id.iv_smart_scan:
                // Request code 40 is matched again in onActivityResult to fill the number and code
                // fields from the scan.
                startActivityForResult(CaptureActivity.class, null, 40);
                break;
            case R.id.btn_smart_confirm:
                comfirm();
                break;
        }
    }

    /**
     * Validates the name first, then branches on the mode: server mode needs both number and code
     * before addSmartGateway; Wi-Fi mode needs an SSID from initWifi, a password and a live Wi-Fi
     * connection before sendPacketData. Each failed check shows a toast and returns.
     */
    private void comfirm() {
        name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_set_equipment_name);
            return;
        }

        if (isSmart) {
            String num = et_num.getText().toString().trim();
            String code = et_code.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                showToast(R.string.add_devid);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                showToast(R.string.add_code);
                return;
            }

            addSmartGateway(name, num, code);
        } else {
            if (TextUtils.isEmpty(wifiName)) {
                showToast(R.string.please_connect_wifi_first);
                return;
            }
            wifiPwd = et_wifi_pwd.getText().toString().trim();
            if (TextUtils.isEmpty(wifiPwd)) {
                showToast(R.string.please_input_wifi_pwd);
                return;
            }

            // checkNetwork shows its own toast when Wi-Fi is down, so this branch needs no extra
            // message.
            if (checkNetwork()) {
                try {
                    sendPacketData();
                } catch (Exception e) {
                    showToast(R.string.connect_wifi_failed);
                }
            }
        }
    }

    // 选择添加的网关类型
    private void setType(boolean isSmart) {
        // Server mode shows the number and code fields; the other mode shows the Wi-Fi name,
        // password and image, and also runs initWifi each time it is selected.
        this.isSmart = isSmart;
        item_type.setRightTv(getString(this.isSmart ? R.string.smart_gateway : R.string.smart_infrared_gateway));
        rl_num.setVisibility(this.isSmart ? View.VISIBLE : View.GONE);
        et_code.setVisibility(this.isSmart ? View.VISIBLE : View.GONE);
        item_wifi_name.setVisibility(this.isSmart ? View.GONE : View.VISIBLE);
        et_wifi_pwd.setVisibility(this.isSmart ? View.GONE : View.VISIBLE);
        iv_infrared.setVisibility(this.isSmart ? View.GONE : View.VISIBLE);
        if (!this.isSmart) initWifi();
    }

    private void showTypeDialog() {
        PopListDialog dialog = new PopListDialog(this);
        dialog.setListData(new String[]{getString(R.string.smart_gateway), getString(R.string.smart_infrared_gateway)});
        dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 is the first list entry (smart gateway); any other position selects
                // the infrared gateway mode.
                setType(position == 0);
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setGravity(this);
    }

    /**
     *  添加智能网关
     * @param name 网关名称
     * @param mac 设备号
     * @param devcode 设备码
     */
    private void addSmartGateway(String name, String mac, String devcode) {
        // Only name, mac and devcode come from the user; the remaining arguments are constants.
        // The progress dialog is shown in onBefore and hidden in onAfter.
        OkHttpRequest.addHostDevice(this, name, mac, devcode, "admin", "9888", "gateway.vendor.example", "3", "000000-A", new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString info, Call call, Response response) {
                showToast(info.getMsg());
                // The server message is toasted either way; only when Utils.isState accepts the
                // result code is SmartEvent(202) posted and the screen closed, so a rejected add
                // leaves the form open for another try.
                if (Utils.isState(info.getResultCode())) {
                    EventBus.getDefault().post(new SmartEvent(202));
                    finish();
                }
            }

            @Override
            public void onAfter(ResultString info, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     *  本地添加红外网关
     */
    private void addInfrared(String devId) {

        // Every field except the name and devId is fixed, and the device code is left empty.
        Equipment e = new Equipment();
        e.setDevice_name(name);
        e.setDevice_num(devId);
        e.setDevice_code("");
        e.setDevice_pwd("1234");
        e.setTx_port1("9888");
        e.setDomain("gateway.vendor.example");
        e.setDtid("4");
        e.setPid("000000-A");

        List<Equipment> list = new ArrayList<>();

        // The whole stored list is read, searched for the same device number and rewritten.
        // Example: stored numbers A and B with devId B gives a toast and a return with nothing
        // written, while devId C saves A, B, C. Missing or empty JSON starts from a new empty
        // list.
        String json = SPUtils.get().getString("equipmentInfrared");
        if (!TextUtils.isEmpty(json)) {
            list = (List<Equipment>) JsonConvert.fromJson(json, new TypeToken<List<Equipment>>() {
            }.getType());
            for (Equipment equipment : list) {
                if (devId.equals(equipment.getDevice_num())) {
                    showToast(R.string.already_has_the_device);
                    return;
                }
            }
        }
        list.add(e);
        SPUtils.get().putString("equipmentInfrared", JsonConvert.toJson(list));
        showToast(R.string.add_success);
        // Posts 203 rather than the 202 used for a server add, so listeners can tell the two kinds
        // of add apart.
        EventBus.getDefault().post(new SmartEvent(203));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_home_add;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan result must be "number/code". Example: "ABC123/9F8E" fills et_num with ABC123
        // and et_code with 9F8E. "ABC123/" splits to one element, because String.split drops
        // trailing empty strings, so it shows code_error. In "a/b/c" only a and b are used.
        if (data != null && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            Log.d(TAG, "onActivityResult: " + result);
            if (!TextUtils.isEmpty(result) && result.contains("/") && result.split("/").length > 1) {
                String str[] = result.split("/");
                if (requestCode == 40) {
                    et_num.setText(str[0]);
                    et_code.setText(str[1]);
                }
            } else {
                showToast(R.string.code_error);
            }
        }
    }

    // ########################  WIFI配置   #########################

    private void initWifi() {
        // Releases the shared SmartConfigs service and any earlier local one before creating a new
        // one, so each switch into this mode replaces the previous instance.
        if (SmartConfigs.mUHomeServiceImpl != null) {
            SmartConfigs.mUHomeServiceImpl.release();
        }
        if (wifiHomeServiceImpl != null) wifiHomeServiceImpl.release();
        wifiHomeServiceImpl = new UHomeServiceImpl(7800);
        // The SSID is only read while Wi-Fi is connected; otherwise wifiName keeps its earlier
        // value, and comfirm rejects it if it is null or empty.
        if (!checkNetwork()) return;
        if (getWiFiManagerInstance().getCurrentSSID() != null
                && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
            wifiName = getWiFiManagerInstance().getCurrentSSID();
            item_wifi_name.setRightTv(wifiName);
        }
    }

    private boolean checkNetwork() {
        if (!getWiFiManagerInstance().isWifiConnected()) {
            showToast(R.string.not_connect_wifi);
            return false;
        }
        return true;
    }

    /**
     * Creates the CC3XWifiManager lazily, once per activity instance, and reuses it afterwards.
     */
    public CC3XWifiManager getWiFiManagerInstance() {
        if (mCC3XWifiManager == null) {
            mCC3XWifiManager = new CC3XWifiManager(this);
        }
        return mCC3XWifiManager;
    }

    SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {
        @Override
        public void onConnect(ModuleInfo info) {   //   监听是否连接上智能网关

        }

        @Override
        public void onConnectOk() {
            // A successful connection clears the timeout count so the next run starts fresh.
            num = 0;
        }

        @Override
        public void onConnectTimeOut() {
            // The first timeout (num 1) retries startWIFI after one second if isCalled is still
            // set. The second (num 2) gives up: it clears isCalled, hides the progress dialog,
            // toasts through runOnUiThread so the toast is shown on the main thread, and resets
            // num to 0 after 500 ms.
            Timber.d("onConnectTimeOut: " + Thread.currentThread().getName());
            num++;
            Timber.d("onConnectTimeOut: num: " + num);
            if (num == 2) {
                isCalled = false;
                hideProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.alert_connection_timeout);
                    }
                });

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                            num = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            } else {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                            if (isCalled) startWIFI();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Works as a toggle: when idle it shows progress, sets isCalled and runs startWIFI on a new
     * thread to keep the UI thread free; while a run is active it stops that run.
     */
    private void sendPacketData() throws Exception {
        if (!isCalled) {
            showProgressDialog();
            isCalled = true;
            new Thread() {
                @Override
                public void run() {
                    startWIFI();
                }
            }.start();
        } else {
            stopPacketData();
        }
    }

    /**************************************
     * 启动发配任务
     ***********************************************/
    private void startWIFI() {
        // Configures the shared manipulator with the SSID and password, then starts it with
        // callback. Socket and host exceptions are only logged, and Startconnection is called
        // anyway.
        sm = SmartLinkManipulator.getInstence();
        try {
            sm.setConnection(wifiName, wifiPwd, this);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        sm.Startconnection(callback);
    }

    /**********************************
     * 停止发配
     *********************************************/
    public void stopPacketData() {
        // Hides progress even when nothing is running. isCalled is cleared before StopConnection,
        // so later timeouts and replies are ignored.
        hideProgressDialog();
        if (isCalled) {
            try {
                isCalled = false;
                sm.StopConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showConnectionSuccess(final Infrared info) {
        // Cannot be cancelled, so the dialog only closes through confirmation, which saves the
        // gateway locally with its parsed ID as the device number.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.alert_successfully_connected));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmClickListener("", new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                //用户点击确认连接后，操作本地接口，完成网关的添加
                addInfrared(info.getGatewayID());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Ends any broadcast run, then releases the local UDP service. A new shared service is
        // created whenever this activity had its own service or no shared one exists.
        stopPacketData();
        super.onDestroy();
        if (wifiHomeServiceImpl != null) wifiHomeServiceImpl.release();
        if (wifiHomeServiceImpl != null || SmartConfigs.mUHomeServiceImpl == null) {
            SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
        }
    }

    private EditText et_wifi_pwd;


    // ########################  UDP数据包解析    #########################

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData rd) {
        // The reply is read at fixed offsets: the int at 8 is the packet type and the int at 12 is
        // the command, and only a TP_ZNBOX / CMD_ZNBOX_CONNECT_OK reply is handled. Then 32 GBK
        // bytes from offset 16 give the name, the int at 48 gives the type, and 24 GBK bytes from
        // offset 52 give the ID, with the strings trimmed.
        hideProgressDialog();
        //远程IP
        String ip = rd.getAddress().getHostAddress();
        //实体数据
        byte[] realData = rd.getData();
        int stype = ByteConvert.getInt(realData, 8);
        int cmd = ByteConvert.getInt(realData, 12);

        if (stype == PackType.TP_ZNBOX.getValue() && cmd == Gateway.CMD_ZNBOX_CONNECT_OK.getValue()) {
            try {
                info = new Infrared();
                String ModuleName = new String(realData, 16, 32, "GBK").trim();
                int type = ByteConvert.getInt(realData, 48);
                String mac = new String(realData, 52, 24, "GBK").trim();
                Timber.d("onEventMainThread: 微网关名称为:" + ModuleName + "type:" + type + "机身号：" + mac);
                info.setGatewayName(ModuleName);
                info.setGatewayID(mac);
                info.setType(type);
                info.setGatewayIP(ip);
                // The reply is only shown during an active run; stopPacketData then clears
                // isCalled, so a repeated reply opens no second dialog.
                if (isCalled) {
                    showConnectionSuccess(info);   //   显示是否连接成功视图
                    stopPacketData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
