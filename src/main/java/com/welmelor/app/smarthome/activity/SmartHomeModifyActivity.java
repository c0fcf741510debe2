/*
 * Lets the user rename one gateway. The Equipment passed in the bundle under "equipment" supplies
 * the number and code shown read-only, plus every other field of the update request; only the
 * typed name is new. confirm rejects an empty name or one equal to the current name before calling
 * updateHostDevice. An accepted result posts SmartEvent(202) and closes the screen.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.ItemRountGoto;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 智能家居修改
 */
public class SmartHomeModifyActivity extends BaseActivity{

    private EditText et_name;
    private Equipment mEquipment;

    @Override
    protected void initBundle(Bundle bundle) {
        // Null when no bundle is given; initView then leaves the number and code blank, and
        // confirm returns without doing anything.
        mEquipment = bundle == null ? null : (Equipment)bundle.getSerializable("equipment");
    }

    @Override
    protected void initView() {
        ((TitleBar)findViewById(R.id.title_bar)).setTitle(getString(R.string.modify_gateway));
        et_name = findViewById(R.id.et_smart_name);
        ItemRountGoto item_num = findViewById(R.id.item_smart_num);
        item_num.setLeftTv(getString(R.string.equipment_num));
        ItemRountGoto item_code = findViewById(R.id.item_smart_code);
        item_code.setLeftTv(getString(R.string.equipment_code));
        if (mEquipment != null) {
            item_num.setRightTv(mEquipment.getDevice_num());
            item_code.setRightTv(mEquipment.getDevice_code());
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smart_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        String name = et_name.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_set_equipment_name);
            return;
        }

        if (mEquipment == null) return;

        // Example: current name "Hall" and typed "Hall" gives the equipment_name_is_not_same toast
        // and no request; typed "Kitchen" sends the update.
        if (!name.equals(mEquipment.getDevice_name()))
            updateEquipment(name);
        else showToast(R.string.equipment_name_is_not_same);
    }

    private void updateEquipment(String name) {
        // Every field except the name is copied from mEquipment, and dtid is turned into a String
        // by concatenation.
        OkHttpRequest.updateHostDevice(this, mEquipment.getId(), name, mEquipment.getDevice_num(),
                mEquipment.getDevice_code(), mEquipment.getDevice_pwd(), mEquipment.getTx_port1(),
                mEquipment.getDomain(), "" + mEquipment.getDtid(), mEquipment.getPid(), new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString info, Call call, Response response) {
                        showToast(info.getMsg());
                        // Same rule as adding: the message is always toasted, but the event is
                        // posted and the screen closed only when Utils.isState accepts the result
                        // code.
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_home_modify;
    }
}
