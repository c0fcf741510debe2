/*
 * Controls one of two custom infrared remotes, chosen by the isCustom1 flag from the launch
 * bundle, through fixed buttons and a grid. Each press becomes a key number in that remote's bank
 * and is sent through OkHttpRequest.setControlDevice once the bank's key list is cached and marks
 * the key as learned. No fetch happens at startup, so the first press only loads the list from the
 * bank's own endpoint and sends nothing.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.SmartKey;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartCustomAdapter;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SmartInfraredCustomActivity extends BaseActivity {

    private ControlDevice device;
    /**
     * Selects the bank: true uses keys 114 to 125 plus grid keys from 126, false uses 138 to 149
     * plus grid keys from 150.
     */
    private boolean isCustom1;
    private String deviceNum;

    private GridView gv;
    /**
     * Key entries for the selected bank; null until a fetch succeeds, and replaced only by a later
     * successful fetch.
     */
    private List<SmartKey> list;
    private SmartCustomAdapter adapter;

    @Override
    protected void initBundle(Bundle bundle) {
        device = (ControlDevice) bundle.getSerializable("device");
        isCustom1 = bundle.getBoolean("isCustom1");
        deviceNum = bundle.getString("deviceNum");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_custom;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Without a device name the title falls back to the custom1 or custom2 string to match the
        // bank.
        titleBar.setTitle(TextUtils.isEmpty(device.getName()) ? getString(isCustom1 ? R.string.custom1 : R.string.custom2) : device.getName());

        gv = findViewById(R.id.gv_custom);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid keys start right after each bank's button keys; position 3 gives 129 in the
                // first bank and 153 in the second.
                if (isCustom1) {
                    controlCustom(126 + position);
                } else {
                    controlCustom(150 + position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Unlike the air and DVD screens, initData does not fetch the key list here; loading waits
        // for the first press.
        adapter = new SmartCustomAdapter(this);
        gv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_custom_back:
                // Every second-bank key is its first-bank key plus 24, for example switch is 114
                // or 138 and next is 125 or 149.
                controlCustom(isCustom1?123:147);
                break;
            case R.id.btn_custom_confirm:
                controlCustom(isCustom1?120:144);
                break;
            case R.id.btn_custom_down:
                controlCustom(isCustom1?117:141);
                break;
            case R.id.btn_custom_last:
                controlCustom(isCustom1?124:148);
                break;
            case R.id.btn_custom_left:
                controlCustom(isCustom1?118:142);
                break;
            case R.id.btn_custom_minus:
                controlCustom(isCustom1?121:145);
                break;
            case R.id.btn_custom_next:
                controlCustom(isCustom1?125:149);
                break;
            case R.id.btn_custom_plus:
                controlCustom(isCustom1?122:146);
                break;
            case R.id.btn_custom_right:
                controlCustom(isCustom1?119:143);
                break;
            case R.id.btn_custom_sclience:
                controlCustom(isCustom1?115:139);
                break;
            case R.id.btn_custom_switch:
                controlCustom(isCustom1?114:138);
                break;
            case R.id.btn_custom_up:
                controlCustom(isCustom1?116:140);
                break;
        }
    }

    /**
     * Sends a key only when the control URL is non-empty, the bank's list is loaded, and at least
     * one entry matches the key with every match learned.
     */
    private void controlCustom(final int key) {
        if (TextUtils.isEmpty(device.getControl_url())) {
            showToast(R.string.network_exception);
            return;
        }
        // A missing list starts the fetch for the current bank and drops this press.
        if (list == null) {
            if (isCustom1) {
                getCustom1KeyStatus();
            } else {
                getCustom2KeyStatus();
            }
            return;
        }
        // Zero matches counts as unlearned, so keys absent from the server list are never sent.
        int learned = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getKey() == key) {
                learned++;
                if (!list.get(i).isLearned()) {
                    showToast(R.string.hai_mei_xue_xi);
                    return;
                }
            }
        }
        if (learned == 0) {
            showToast(R.string.hai_mei_xue_xi);
            return;
        }
        // onSuccess shows the server message without checking the result code; the dialog opened
        // in onBefore is closed in onAfter.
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
     * Loads the first bank's keys; the list is cached only when Utils.isState accepts the result
     * code and Utils.isListNotNull accepts the data, otherwise a toast is shown.
     */
    private void getCustom1KeyStatus() {
        OkHttpRequest.getInfraredCustom1Key(this, deviceNum, device.getId(), device.getType() + "", new JsonCallback<ResultList<SmartKey>>() {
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

    /**
     * Same handling as getCustom1KeyStatus but against the second bank's endpoint, writing the
     * same list field.
     */
    private void getCustom2KeyStatus() {
        OkHttpRequest.getInfraredCustom2Key(this, deviceNum, device.getId(), device.getType() + "", new JsonCallback<ResultList<SmartKey>>() {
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
}
