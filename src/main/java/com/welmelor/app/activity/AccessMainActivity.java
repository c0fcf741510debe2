/*
 * Entry screen of door access: each tile either opens a screen directly or first loads the door
 * list. The door tile and the dynamic password tile share one request, getEquipmentList, whose
 * flag picks what follows: the door screen gets the list as JSON, while the password path picks a
 * door, asks for its password and opens DynamicPwdActivity. Both requests show the progress dialog
 * in onBefore and hide it in onAfter.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.EquipmentDoor;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.PopListDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The door hub (the lock entry of the family tabs): the door list with remote unlock and video
 * call, the one-key panel, a dynamic door password, the call records, smart locks and bracelets.
 */
public class AccessMainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_access_main;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.access_main);
    }

    @Override
    protected void onXmlClick(View view) {
        // Ids not listed do nothing; only the door and password tiles need a request before
        // anything opens.
        switch (view.getId()) {
            case R.id.tv_access_door:
                getEquipmentList(false);
                break;
            case R.id.tv_access_one_key:
                startActivity(OneKeyActivity.class);
                break;
            case R.id.tv_access_dynamic_pwd:
                getEquipmentList(true);
                break;
            case R.id.tv_access_record:
                startActivity(CallRecordActivity.class);
                break;
            case R.id.tv_access_smart_door:
                startActivity(SmartDoorListActivity.class);
                break;
            case R.id.tv_access_bracelet:
                startActivity(SmartBraceletListActivity.class);
                break;
        }
    }

    /**
     * Loads the doors (and caches them for incoming calls and the door button's long-press), then
     * opens the door list, or lets the user pick a door for a dynamic password.
     */
    private void getEquipmentList(final boolean isDynamicPwd) {
        OkHttpRequest.getEquipmentList(this, new JsonCallback<ResultList<EquipmentDoor>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<EquipmentDoor> result, Call call, Response response) {
                // A failing code shows the server's message; nothing is cached and no screen
                // opens.
                if (!Utils.isState(result.getResultCode())) {
                    showToast(result.getMsg());
                    return;
                }
                List<EquipmentDoor> list = result.getData();
                // A success with no doors also stops here, so the cache keeps whatever it held
                // before.
                if (!Utils.isListNotNull(list)) {
                    showToast(R.string.door_list_is_null);
                    return;
                }
                // One JSON string serves both the cache and the door screen's bundle, so both hold
                // the same list.
                String str = JsonConvert.toJson(list);
                // The time is saved with the list, under "equipmentTime", next to the JSON under
                // "equipment".
                SPUtils.get().put("equipmentTime", System.currentTimeMillis());
                SPUtils.get().putString("equipment", str);
                // The flag set by the tapped tile decides the branch: true for the password tile.
                if (isDynamicPwd) {
                    selectDoor(list);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("equipment", str);
                    // The door screen gets the list under "equipment" and the flag under
                    // "isUnlock"; these keys must match the ones AccessDoorActivity reads.
                    bundle.putBoolean("isUnlock", true);
                    startActivity(AccessDoorActivity.class, bundle);
                }
            }

            @Override
            public void onAfter(ResultList<EquipmentDoor> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void selectDoor(final List<EquipmentDoor> list) {
        // With one door there is nothing to pick, so its password is asked for at once.
        if (list.size() == 1) {
            getDynamicPwd(list.get(0).getEquipmentNum());
            return;
        }
        // Names are built in list order, so the position the dialog returns indexes the same door
        // in list.
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getEquipmentName();
        }
        final PopListDialog dialog = new PopListDialog(this);
        dialog.setTitle(getString(R.string.dynamic_pwd_select_door));
        dialog.setListData(names);
        dialog.setOnItemCallback(new PopListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
                getDynamicPwd(list.get(position).getEquipmentNum());
            }
        });
        dialog.show();
    }

    /** The 6-digit password of a door (/api/app/hardware/getRandomNum), shown by DynamicPwdActivity. */
    private void getDynamicPwd(String equipmentNum) {
        OkHttpRequest.getDynamicPwd(this, equipmentNum, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                String pwd = result.getData();
                // The password screen opens only on a success code with a password of six or more
                // characters; anything else, including a success with a shorter password, shows
                // the server's message.
                if (Utils.isState(result.getResultCode()) && !TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pwd", pwd);
                    startActivity(DynamicPwdActivity.class, bundle);
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
