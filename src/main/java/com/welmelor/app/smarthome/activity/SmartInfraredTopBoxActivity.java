/*
 * Shows an infrared set-top box remote in which every button sends one fixed numeric key code. The
 * launch bundle supplies the device, the host serial number and a learning flag. The flag decides
 * whether a press goes to the learning path or to the server as a control command. initData
 * requests the per-key status list, and controlTopbox checks each press against that list. A code
 * is only sent when it has an entry and every entry for that code is marked learned.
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
 * SmartInfraredTopBoxActivity 红外机顶盒操作页面
 *
 */

public class SmartInfraredTopBoxActivity extends BaseActivity {

    /**
     * Supplies the name for the title and the control URL, id and type for both requests. It is
     * dereferenced without a null check, so initBundle must have set it before initView runs.
     */
    private ControlDevice device;//控制设备
    private String deviceNum;//主机序列号
    /**
     * Chooses both the title text and which branch operationTopbox takes for each press.
     */
    private boolean isLearning;//学习遥控
    /**
     * Null until getKeyStatus receives a non-empty list. A null value makes controlTopbox fetch
     * instead of sending.
     */
    private List<SmartKey> list;//遥控按钮状态
    @Override
    protected void initView() {
        TitleBar tb=findViewById(R.id.title_bar);
        // Shows the learning title in learning mode. Otherwise it shows the device name, or the
        // generic set-top box string when that name is null or empty.
        tb.setTitle(isLearning?getString(R.string.xue_xi_ji_ding_he):TextUtils.isEmpty(device.getName())?getString(R.string.top_box):device.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_top_box;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        // The keys "device", "deviceNum" and "isLearning" must match what the launching screen put
        // in the bundle. A missing flag reads as false, meaning plain control mode.
        device= (ControlDevice) bundle.getSerializable("device");
        deviceNum=bundle.getString("deviceNum");
        isLearning=bundle.getBoolean("isLearning");
    }

    @Override
    protected void initData() {
        // Fetches key status as soon as the screen loads, so presses can usually be checked at
        // once.
        getKeyStatus();
    }

    @Override
    public void onClick(View v) {
        // Each set-top box button has its own code in the range 62 to 90, with no gaps and no
        // repeats, and that range does not overlap the TV codes. For example, 0 sends 86, 1 sends
        // 77 and back sends 76. Unlisted ids do nothing.
        switch (v.getId()){
            case R.id.btn_topbox_0://0按钮
                operationTopbox(86);
                break;
            case R.id.btn_topbox_1://1按钮
                operationTopbox(77);
                break;
            case R.id.btn_topbox_2://2按钮
                operationTopbox(78);
                break;
            case R.id.btn_topbox_3://3按钮
                operationTopbox(79);
                break;
            case R.id.btn_topbox_4://4按钮
                operationTopbox(80);
                break;
            case R.id.btn_topbox_5://5按钮
                operationTopbox(81);
                break;
            case R.id.btn_topbox_6://6按钮
                operationTopbox(82);
                break;
            case R.id.btn_topbox_7://7按钮
                operationTopbox(83);
                break;
            case R.id.btn_topbox_8://8按钮
                operationTopbox(84);
                break;
            case R.id.btn_topbox_9://9按钮
                operationTopbox(85);
                break;
            case R.id.btn_topbox_channel_plus://频道+
                operationTopbox(70);
                break;
            case R.id.btn_topbox_channel_minus://频道-
                operationTopbox(69);
                break;
            case R.id.btn_topbox_vol_plus://音量+
                operationTopbox(72);
                break;
            case R.id.btn_topbox_vol_minus://音量-
                operationTopbox(71);
                break;
            case R.id.btn_topbox_up://向上
                operationTopbox(64);
                break;
            case R.id.btn_topbox_left://向左
                operationTopbox(66);
                break;
            case R.id.btn_topbox_confirm://确定
                operationTopbox(68);
                break;
            case R.id.btn_topbox_right://向右
                operationTopbox(67);
                break;
            case R.id.btn_topbox_a://A
                operationTopbox(87);
                break;
            case R.id.btn_topbox_down://向下
                operationTopbox(65);
                break;
            case R.id.btn_topbox_b://B
                operationTopbox(88);
                break;
            case R.id.btn_topbox_c://C
                operationTopbox(89);
                break;
            case R.id.btn_topbox_d://D
                operationTopbox(90);
                break;
            case R.id.btn_topbox_switch://开关
                operationTopbox(62);
                break;
            case R.id.btn_topbox_vol://音量
                operationTopbox(63);
                break;
            case R.id.btn_topbox_last://上一频道
                operationTopbox(73);
                break;
            case R.id.btn_topbox_next://下一频道
                operationTopbox(74);
                break;
            case R.id.btn_topbox_home://主页
                operationTopbox(75);
                break;
            case R.id.btn_topbox_back://返回
                operationTopbox(76);
                break;
        }
    }

    private void operationTopbox(int key) {
        // One code serves both modes. Only the target method changes with isLearning.
        if (isLearning){
            setTopboxKey(key);
        }else {
            controlTopbox(key);
        }
    }

    /**
     * 学习
     * @param key
     */
    private void setTopboxKey(int key) {

    }

    /**
     * 遥控
     * @param key
     */
    private void controlTopbox(int key) {
        // An empty or null control URL leaves no endpoint for the command, so a network error
        // toast is shown and nothing is sent.
        if (TextUtils.isEmpty(device.getControl_url())){
            showToast(R.string.network_exception);
            return;
        }
        // If the status list is not loaded yet, this press triggers a fetch and is then discarded
        // rather than queued.
        if (list==null){
            getKeyStatus();
            return;
        }
        // Counts entries for the pressed code. With entries for 77 and 78 both learned, pressing 1
        // gives countKey 1 and the command goes out.
        int countKey=0;//是否有按钮信息
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey()==key){
                countKey++;
                // The first unlearned match ends the press with a toast, so one unlearned
                // duplicate blocks the key even if another copy is learned.
                if (!list.get(i).isLearned()){
                    showToast(R.string.hai_mei_xue_xi);
                    return;
                }
            }
        }
        // A code absent from the list gets the same not-learned toast as an unlearned one.
        if (countKey==0){//空
            showToast(R.string.hai_mei_xue_xi);
            return;
        }
        // Sends the control URL, host serial, device id, and device type and key as strings.
        // onSuccess toasts whatever message the server returns without checking its result code.
        OkHttpRequest.setControlDevice(this, device.getControl_url(), deviceNum, device.getId(), device.getType()+"", key + "", new JsonCallback<ResultString>() {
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
                // Hides the progress dialog shown in onBefore.
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取遥控按钮状态
     */
    private void getKeyStatus() {
        OkHttpRequest.getInfraredTopboxKey(this, deviceNum, device.getId(), device.getType()+"", new JsonCallback<ResultList<SmartKey>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartKey> keyResultList, Call call, Response response) {
                // A success code with data replaces list.
                if (Utils.isState(keyResultList.getResultCode())){//请求成功
                    if (Utils.isListNotNull(keyResultList.getData())){
                        list=keyResultList.getData();
                    }else {
                        // A success code with an empty or null list only shows a toast, so the
                        // previous list, or null, is kept.
                        showToast(R.string.location_failed_hand);
                    }
                }else {
                    // A failure code shows the server's own message.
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
