/*
 * Runs a remote screen for a heating and cooling unit: initData loads the device's key list, the
 * screen keeps a local set temperature and mode, and each press becomes a key number sent through
 * OkHttpRequest.setControlDevice. A key is sent only when the cached list has at least one entry
 * for it and every such entry is learned; while the list is null a press only starts another
 * fetch. The mode buttons change local state only, and the mode takes effect on the next
 * temperature step.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class SmartInfraredAirActivity extends BaseActivity {

    private ControlDevice device;
    private String deviceNum;

    private Button btn_refrigeration, btn_heating;
    private TextView tv_temperature;

    /**
     * Key entries from the last successful getKeyStatus response; null until one arrives, and kept
     * as is when a later fetch fails.
     */
    private List<SmartKey> list;
    /**
     * Picks which key band a temperature step sends; toggling it sends nothing by itself.
     */
    private boolean isHeating = false;
    /**
     * Shown set point, kept within 16 to 30 by the plus and minus steps; 24 unless the device
     * reports a type-1 core parameter.
     */
    private int temperature = 24;

    @Override
    protected void initBundle(Bundle bundle) {
        device = (ControlDevice) bundle.getSerializable("device");
        deviceNum = bundle.getString("deviceNum");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_infrared_air;
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // Falls back to the kong_tiao string for an unnamed device; device must already be set by
        // initBundle, or this call throws.
        titleBar.setTitle(TextUtils.isEmpty(device.getName()) ? getString(R.string.kong_tiao) : device.getName());

        btn_refrigeration = findViewById(R.id.btn_air_control_refrigeration);
        btn_heating = findViewById(R.id.btn_air_control_heating);

        tv_temperature = findViewById(R.id.tv_air_control_temperature);
    }

    @Override
    protected void initData() {
        // The fetch is asynchronous, so list may still be null when the user first presses a key.
        getKeyStatus();
        // Core parameter type 1 makes the device's core value the starting temperature; any other
        // type keeps the default.
        if (1 == device.getCoreParamType()) {
            temperature = device.getCoreParamvalue();
        }
        tv_temperature.setText(temperature + "");
        setAirStatus();
    }

    /**
     * Highlights one of the two mode buttons: the heating drawables when isHeating is true, the
     * refrigeration drawables otherwise.
     */
    private void setAirStatus() {
        btn_refrigeration.setBackgroundResource(isHeating ? R.drawable.air_refrigeration_no : R.drawable.air_refrigeration);
        btn_heating.setBackgroundResource(isHeating ? R.drawable.air_heating : R.drawable.air_heating_no);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Fixed keys 1 and 32 to 35 lie outside the 2 to 31 range used by temperature steps,
            // so the two never collide.
            case R.id.btn_air_control_a:
                controlAir(34);
                break;

            case R.id.btn_air_control_b:
                controlAir(35);
                break;

            case R.id.btn_air_control_heating:
                isHeating = true;
                setAirStatus();
                break;

            case R.id.btn_air_control_minus:
                controlAirTemperature(false);
                break;

            case R.id.btn_air_control_plus:
                controlAirTemperature(true);
                break;

            case R.id.btn_air_control_refrigeration:
                isHeating = false;
                setAirStatus();
                break;

            case R.id.btn_air_control_speed:
                controlAir(33);
                break;

            case R.id.btn_air_control_sweep:
                controlAir(32);
                break;

            case R.id.btn_air_control_switch:
                controlAir(1);
                break;
        }
    }

    /**
     * Steps the set point by one degree, refusing with a toast to go past 16 or 30, then sends the
     * key for the new value in the current mode. Example: cooling at 24, plus gives 25 and key 11;
     * heating at 24, minus gives 23 and key 24.
     */
    private void controlAirTemperature(boolean isPlus) {
        if (isPlus) {
            if (temperature >= 30) {
                showToast("温度已最高！");
                return;
            } else {
                temperature++;
            }
        } else {
            if (temperature <= 16) {
                showToast("温度已最低！");
                return;
            } else {
                temperature--;
            }
        }
        // The display changes before the send, so it shows the new value even if the send is
        // refused.
        tv_temperature.setText(temperature + "");
        // 16-30 degrees map to keys 17-31 when heating and 2-16 when cooling
        controlAirTemperature(isHeating ? temperature+1 : temperature-14);

    }

    /**
     * Sends one key after three gates: a non-empty control URL, a loaded key list, and learned
     * entries for the key.
     */
    private void controlAirTemperature(int key) {
        if (TextUtils.isEmpty(device.getControl_url())) {
            showToast(R.string.network_exception);
            return;
        }
        // Without a list nothing is sent; the press only refetches, and the user must press again
        // once the list loads.
        if (list == null) {
            getKeyStatus();
            return;
        }
        // Any unlearned match aborts at once, and zero matches aborts too, so a key absent from
        // the list is never sent.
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

        // Key and device type are passed as strings; onSuccess shows the server message whatever
        // its result code.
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
     * Same gating and request as controlAirTemperature(int), used here for the fixed function
     * keys.
     */
    private void controlAir(final int key) {
        if (TextUtils.isEmpty(device.getControl_url())) {
            showToast(R.string.network_exception);
            return;
        }
        if (list == null) {
            getKeyStatus();
            return;
        }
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
     * Fetches the key list for this device and caches it only when Utils.isState accepts the
     * result code and Utils.isListNotNull accepts the data; otherwise it shows a toast and leaves
     * list unchanged.
     */
    private void getKeyStatus() {
        OkHttpRequest.getInfraredAirKey(this, deviceNum, device.getId(), device.getType() + "", new JsonCallback<ResultList<SmartKey>>() {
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
