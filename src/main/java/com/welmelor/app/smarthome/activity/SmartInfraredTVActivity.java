/*
 * Shows an infrared TV remote in which each button press maps to a fixed numeric key code.
 * Depending on the learning flag from the launch bundle, that code goes either to the learning
 * path or to the server as a control command. initData fetches the per-key status list before any
 * press is sent. controlTV reads that list to refuse codes with no learned entry, so list is the
 * state shared between the fetch callback and the button handler.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartKey;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 红外电视遥控页面
 *
 */

public class SmartInfraredTVActivity extends BaseActivity {

    /**
     * Device to control. Its control URL, id, type and name are read by the title, the key-status
     * request and the control request without a null check, so it must be set once initBundle has
     * run.
     */
    private ControlDevice device;//设备信息
    private String deviceNum;//主机序列号
    /**
     * When true, the title switches to the learning title and every press goes to setTVKey instead
     * of controlTV.
     */
    private boolean isLearning;//学习遥控
    /**
     * Stays null until the first getKeyStatus call returns a non-empty list. controlTV treats null
     * as not loaded yet.
     */
    private List<SmartKey> list;//遥控按钮状态

    @Override
    protected void initBundle(Bundle bundle) {
        // Reads the values stored under "device", "deviceNum" and "isLearning". A missing boolean
        // reads as false, so the screen then acts as a plain remote.
        device=(ControlDevice) bundle.getSerializable("device");
        deviceNum=bundle.getString("deviceNum");
        isLearning=bundle.getBoolean("isLearning");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_tv;
    }

    @Override
    protected void initView() {
        TitleBar tb=findViewById(R.id.title_bar);
        // The title is chosen in this order: the learning title when isLearning is set, otherwise
        // the fallback TV string when the device name is null or empty, otherwise the device's own
        // name.
        tb.setTitle(isLearning?getString(R.string.xue_xi_dian_shi_yao_kong):TextUtils.isEmpty(device.getName())?getString(R.string.dian_shi):device.getName());
    }

    @Override
    protected void initData() {
        // Loads key status up front so the first press can be checked against it without another
        // request.
        getKeyStatus();
    }

    @Override
    public void onClick(View v) {
        // Each TV button maps to its own code in the range 36 to 61, and no code is used twice.
        // The code itself is what gets sent: for example, button 1 sends 47 and back sends 57. Ids
        // not listed match no case and do nothing.
        switch (v.getId()){
            case R.id.btn_tv_1://1
                operationTV(47);
                break;
            case R.id.btn_tv_2://2
                operationTV(48);
                break;
            case R.id.btn_tv_3://3
                operationTV(49);
                break;
            case R.id.btn_tv_4://4
                operationTV(50);
                break;
            case R.id.btn_tv_5:
                operationTV(51);
                break;
            case R.id.btn_tv_6:
                operationTV(52);
                break;
            case R.id.btn_tv_7:
                operationTV(53);
                break;
            case R.id.btn_tv_8:
                operationTV(54);
                break;
            case R.id.btn_tv_9:
                operationTV(55);
                break;
            case R.id.btn_tv_0:
                operationTV(56);
                break;
            case R.id.btn_tv_channel_plus://频道+
                operationTV(44);
                break;
            case R.id.btn_tv_channel_minus://频道-
                operationTV(43);
                break;
            case R.id.btn_tv_vol_plus://音量+
                operationTV(46);
                break;
            case R.id.btn_tv_vol_minus://音量-
                operationTV(45);
                break;
            case R.id.btn_tv_up://向上
                operationTV(38);
                break;
            case R.id.btn_tv_left://向左
                operationTV(40);
                break;
            case R.id.btn_tv_confirm://确认
                operationTV(42);
                break;
            case R.id.btn_tv_right://向右
                operationTV(41);
                break;
            case R.id.btn_tv_a://A
                operationTV(58);
                break;
            case R.id.btn_tv_down://向下
                operationTV(39);
                break;
            case R.id.btn_tv_b://B
                operationTV(59);
                break;
            case R.id.btn_tv_c://C
                operationTV(60);
                break;
            case R.id.btn_tv_d://D
                operationTV(61);
                break;
            case R.id.btn_tv_switch://开关
                operationTV(36);
                break;
            case R.id.btn_tv_vol://音量
                operationTV(37);
                break;
            case R.id.btn_tv_back://返回
                operationTV(57);
                break;
        }
    }

    /**
     * 遥控
     * @param key
     */
    private void operationTV(int key) {
        // The same code is routed by mode, so the switch above serves both learning and control.
        if (isLearning){
            setTVKey(key);
        }else {
            controlTV(key);
        }
    }

    /**
     * 学习按钮
     * @param key
     */
    private void setTVKey(int key) {

    }

    /**
     * 遥控
     * @param key
     */
    private void controlTV(int key) {
        // Without a control URL there is nowhere to send the command, so the press stops with a
        // network error toast.
        if (TextUtils.isEmpty(device.getControl_url())){
            showToast(R.string.network_exception);
            return;
        }
        // Status is not loaded yet, so this press only starts a fetch and is dropped. The user has
        // to press again after the list arrives.
        if (list==null){
            getKeyStatus();
            return;
        }
        // Counts entries whose key equals the pressed code. For key 47 with one learned entry for
        // 47, countKey ends at 1 and the command is sent.
        int countKey=0;//是否有按钮信息
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey()==key){
                countKey++;
                // Any matching entry that is not learned stops the press at once, even if another
                // entry for the same key is learned.
                if (!list.get(i).isLearned()){
                    showToast(R.string.hai_mei_xue_xi);
                    return;
                }
            }
        }
        // A code with no entry at all is treated the same as an unlearned one.
        if (countKey==0){//空
            showToast(R.string.hai_mei_xue_xi);
            return;
        }
        // Type and key are sent as strings; for example, key 47 becomes "47". onSuccess shows the
        // server's message without checking the result code.
        OkHttpRequest.setControlDevice(this, device.getControl_url(), deviceNum, device.getId(), device.getType()+"", key+"", new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                showToast(result.getMsg());
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                // Closes the progress dialog opened in onBefore.
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取遥控按钮状态
     */
    private void getKeyStatus() {
        OkHttpRequest.getInfraredTVKey(this, deviceNum, device.getId(), device.getType()+"", new JsonCallback<ResultList<SmartKey>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartKey> keyResultList, Call call, Response response) {
                // Only a success code with a non-empty list replaces list. An empty list shows a
                // toast and leaves any earlier list in place, which is still null on first load.
                if (Utils.isState(keyResultList.getResultCode())){//请求成功
                    if (Utils.isListNotNull(keyResultList.getData())){
                        list=keyResultList.getData();
                    }else {
                        showToast(R.string.location_failed_hand);
                    }
                }else {
                    // A failure code shows the server's own message instead.
                    showToast(keyResultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartKey> keyResultList, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
