/*
 * Serves a remote screen in two modes picked by the isLearning bundle flag. Each of the 23 buttons
 * maps to one fixed key from 91 to 113, and operationDVD hands that key to setDVDKey when learning
 * or to controlDVD otherwise. controlDVD sends the key through OkHttpRequest.setControlDevice only
 * after the key list fetched in initData has arrived and marks the key as learned.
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

public class SmartInfraredDVDActivity extends BaseActivity {

    private ControlDevice device;

    /**
     * Read once from the bundle; it decides both the title and where every button press goes.
     */
    private boolean isLearning;
    private String deviceNum;

    /**
     * Key entries from the last successful fetch; null until then, and kept as is when a later
     * fetch fails.
     */
    private List<SmartKey> list;

    @Override
    protected void initBundle(Bundle bundle) {
        device = (ControlDevice) bundle.getSerializable("device");
        deviceNum = bundle.getString("deviceNum");
        isLearning = bundle.getBoolean("isLearning");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_dvd;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Learning mode always uses the xue_xi_dvd_yao_kong title; otherwise the title is the
        // device name, or the dvd string when the name is empty.
        titleBar.setTitle(isLearning ? getString(R.string.xue_xi_dvd_yao_kong) : (TextUtils.isEmpty(device.getName()) ? getString(R.string.dvd) : device.getName()));
    }

    @Override
    protected void initData() {
        // Runs in both modes; the response is asynchronous, so an early press may still find list
        // null.
        getKeyStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Key numbers are fixed per button, and each value from 91 to 113 is used by exactly
            // one button.
            case R.id.btn_dvd_a:
                operationDVD(110);
                break;

            case R.id.btn_dvd_b:
                operationDVD(111);
                break;

            case R.id.btn_dvd_back:
                operationDVD(105);
                break;

            case R.id.btn_dvd_backward:
                operationDVD(107);
                break;

            case R.id.btn_dvd_c:
                operationDVD(112);
                break;

            case R.id.btn_dvd_confirm:
                operationDVD(97);
                break;

            case R.id.btn_dvd_d:
                operationDVD(113);
                break;

            case R.id.btn_dvd_down:
                operationDVD(94);
                break;

            case R.id.btn_dvd_forward:
                operationDVD(108);
                break;

            case R.id.btn_dvd_last:
                operationDVD(106);
                break;

            case R.id.btn_dvd_left:
                operationDVD(95);
                break;

            case R.id.btn_dvd_next:
                operationDVD(109);
                break;

            case R.id.btn_dvd_open:
                operationDVD(98);
                break;

            case R.id.btn_dvd_pause:
                operationDVD(102);
                break;

            case R.id.btn_dvd_play:
                operationDVD(103);
                break;

            case R.id.btn_dvd_right:
                operationDVD(96);
                break;

            case R.id.btn_dvd_sount_track:
                operationDVD(101);
                break;

            case R.id.btn_dvd_stop:
                operationDVD(104);
                break;

            case R.id.btn_dvd_switch:
                operationDVD(91);
                break;

            case R.id.btn_dvd_up:
                operationDVD(93);
                break;

            case R.id.btn_dvd_vol:
                operationDVD(92);
                break;

            case R.id.btn_dvd_vol_minus:
                operationDVD(99);
                break;

            case R.id.btn_dvd_vol_plus:
                operationDVD(100);
                break;
        }
    }

    /**
     * Routing point for every button; in learning mode neither the cached list nor the control URL
     * is checked here.
     */
    private void operationDVD(int key) {
        if (isLearning) {
            setDVDKey(key);
        } else {
            controlDVD(key);
        }
    }

    /**
     * Gates the send on a non-empty control URL and a loaded list holding at least one entry for
     * the key, all of them learned.
     */
    private void controlDVD(int key) {
        if (TextUtils.isEmpty(device.getControl_url())) {
            showToast(R.string.network_exception);
            return;
        }
        // The press is dropped after starting a refetch; the user must press again once the list
        // arrives.
        if (list == null) {
            getKeyStatus();
            return;
        }
        // Zero matches shows the same toast as an unlearned match, so keys missing from the list
        // are never sent.
        int learned = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey() == key) {
                learned++;
                if (list.get(i).isLearned() != true) {
                    showToast(R.string.hai_mei_xue_xi);
                    return;
                }
            }
        }
        if (learned == 0) {
            showToast(R.string.hai_mei_xue_xi);
            return;
        }

        // onSuccess shows the server's message regardless of its result code.
        OkHttpRequest.setControlDevice(this, device.getControl_url(), deviceNum, device.getId(), device.getType() + "", key + "", new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                showToast(result.getMsg());
            }
        });
    }

    /**
     * Caches the list only when Utils.isState accepts the result code and Utils.isListNotNull
     * accepts the data; otherwise it shows a toast and leaves list as it was.
     */
    private void getKeyStatus() {
        OkHttpRequest.getInfraredDVDKey(this, deviceNum, device.getId(), device.getType() + "", new JsonCallback<ResultList<SmartKey>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onAfter(ResultList<SmartKey> result, Exception e) {
                hideProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartKey> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    if (Utils.isListNotNull(result.getData())) {
                        list = result.getData();
                    } else {
                        showToast(R.string.location_failed_hand);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }
        });
    }

    private void setDVDKey(int key) {

    }
}
