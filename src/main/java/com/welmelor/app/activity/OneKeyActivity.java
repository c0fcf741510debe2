/*
 * Shows the door units available to the logged-in user and connects the calling SDK. initData
 * first checks that the session holds both an account and a password. It then starts two
 * independent requests: one fetches a call token, which is stored and passed to CloudCall.connect,
 * and the other fetches the door list. A non-empty list is cached as JSON in SPUtils at most once
 * every ten minutes and is then bound to OneKeyAdapter, which reveals the hidden container. An
 * empty list, a failure code or a network error closes the activity, while a token failure is only
 * logged.
 */
package com.welmelor.app.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.brirolor.call.CloudCall;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.adapter.OneKeyAdapter;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.EquipmentDoor;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class OneKeyActivity extends BaseActivity {

    private ListView mListView;
    private OneKeyAdapter mAdapter;
    /**
     * The container is hidden in initView and shown only by setData, so nothing appears until a
     * non-empty list has loaded.
     */
    private LinearLayout ll_door;

    private String account;
    private String pwd;

    private List<EquipmentDoor> mDoorList;

    @Override
    protected void initView() {
        ll_door = (LinearLayout) findViewById(R.id.ll_equipment);
        ll_door.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.lv_equipment);
    }

    @Override
    protected void initData() {
        account = SessionCache.get().getAccount();
        pwd = SessionCache.get().getPwd();
        // Both requests are fired without waiting for each other, so their callbacks may arrive in
        // either order.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            getYZXToken();
            getEquipmentList();
        }else {
            showToast(getString(R.string.account_or_pws_is_null));
            finish();
        }
    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.iv_equipment_cancel:
                finish();
                break;
        }
    }

    /**
     * 获取门口机列表
     */
    private void getEquipmentList() {
        OkHttpRequest.getEquipmentList(this, new JsonCallback<ResultList<EquipmentDoor>>() {

            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<EquipmentDoor> resultList, Call call, Response response) {
                String resultCode = resultList.getResultCode();
                if (Utils.isState(resultCode)) {
                    mDoorList = resultList.getData();
                    if (Utils.isListNotNull(mDoorList)) {
                        // Time of the last cache write in milliseconds, or 0 if the cache has
                        // never been written.
                        long saveTime = (Long) SPUtils.get().get("equipmentTime", 0L);
                        long nowTime = System.currentTimeMillis();
                        long result = nowTime - saveTime; // 相比时间 ，大于某一值时候，重新缓存数据
                        Timber.d("onResponse: " + "saveTime: " + saveTime + ", nowTime: "
                                + nowTime + ", result: " + result);
                        // Example: saved at 1,000,000 ms and now 1,700,000 ms gives 700,000, which
                        // is above the 600,000 ms limit, so the time and the JSON are rewritten.
                        // Within ten minutes the cache is left alone, but the fresh list is still
                        // displayed.
                        if (saveTime == 0 || result > 10 * 60000) {
                            Timber.d("onResponse: 缓存门口机列表");
                            SPUtils.get().put("equipmentTime", System.currentTimeMillis());
                            String json = new Gson().toJson(mDoorList);
                            SPUtils.get().putString("equipment", json);
                        }
                        setData(mDoorList);
                    }else {
                        showToast(R.string.door_list_is_null);
                        finish();
                    }
                }else {
                    showToast(resultList.getMsg());
                    finish();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // The base callback handles the error first, then the activity closes because
                // there is nothing to show.
                super.onError(call, response, e);
                finish();
            }

            @Override
            public void onAfter(ResultList<EquipmentDoor> result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 填充门口机列表适配器
     */
    private void setData(List<EquipmentDoor> data) {
        // The adapter receives the activity's dialog from getDialog() along with the data.
        mAdapter = new OneKeyAdapter(this, data, getDialog());
        mListView.setAdapter(mAdapter);
        ll_door.setVisibility(View.VISIBLE);
    }

    private void getYZXToken() {
        // This request has no onBefore or onAfter, so it shows no progress dialog and does not
        // hold up the list.
        OkHttpRequest.getYZXToken(new JsonCallback<ResultString>() {
            @Override
            public void onSuccess(ResultString resultString, Call call, Response response) {
                String resultCode = resultString.getResultCode();
                if (Utils.isState(resultCode) && !TextUtils.isEmpty(resultString.getData())) {
                    String yzxToken = resultString.getData();
                    // The token is saved under "yzxToken" before the connection is made.
                    SPUtils.get().putString("yzxToken", yzxToken);
                    CloudCall.connect(yzxToken);
                }else {
                    Timber.d("onSuccess: 云之讯子账号为空");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Timber.d("onError: 获取云之讯子账号失败");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_key;
    }
}
