/*
 * Lists the door's temporary passwords with pull-to-refresh and lets the user add, edit or delete
 * them. Add starts from the title-bar icon and edit from EventBus action 208; both open
 * SmartDoorAddTempKeyActivity under REQUEST_TEMP_KEY, and edit also passes the chosen entry. A
 * RESULT_OK return reloads the list. Action 209 asks for confirmation and then sends a delete
 * request, which reloads the list on success.
 */
package com.welmelor.app.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.SmartDoorTempPwd;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartDoorTempKeyAdapter;
import com.welmelor.app.ui.CommonDialog;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartDoorTempKeyActivity extends EventBaseActivity {
    private String devId, opId;

    private SwipeRefreshLayout srl;
    private ListView lv;
    private SmartDoorTempKeyAdapter adapter;
    /**
     * Null until the first successful load. Edit and delete events index into it, so
     * they depend on that load.
     */
    private List<SmartDoorTempPwd> list;
    /**
     * Add and edit share this code, so a single branch in onActivityResult reloads after either
     * one.
     */
    public static final int REQUEST_TEMP_KEY = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_temp_key;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        devId = savedInstanceState.getString("devId");
        opId = savedInstanceState.getString("opId");
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.temp_pwd);
        title_bar.setRightIv(R.drawable.ic_title_add);
        title_bar.setOnRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No "tempKey" entry is put in, so the add screen opens in add mode.
                Bundle bundle = new Bundle();
                bundle.putString("devId", devId);
                bundle.putString("opId", opId);
                startActivityForResult(SmartDoorAddTempKeyActivity.class, bundle, REQUEST_TEMP_KEY);
            }
        });

        srl = (SwipeRefreshLayout) findViewById(R.id.srl_smart_door);
        lv = (ListView) findViewById(R.id.lv_smart_door);
    }

    @Override
    protected void initData() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTempKeyList();
            }
        });
        adapter = new SmartDoorTempKeyAdapter(mContext);
        lv.setAdapter(adapter);

        getTempKeyList();
    }

    private void getTempKeyList() {
        OkHttpRequest.getSmartDoorTempKeyList(this, devId, opId, new JsonCallback<ResultList<SmartDoorTempPwd>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoorTempPwd> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    if (Utils.isListNotNull(result.getData())) {
                        list = result.getData();
                        adapter.setData(list);
                    } else {
                        // An empty result replaces list with an empty one and clears the rows, so
                        // list and adapter stay in step even when nothing comes back.
                        list = new ArrayList<>();
                        adapter.setData(list);
                        showToast(R.string.no_more_data);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartDoorTempPwd> result, Exception e) {
                hideProgressDialog();
                srl.setRefreshing(false);
            }
        });
    }

    private void deleteTempKey(SmartDoorTempPwd pwd) {
        // Sends "2" with the entry's stored fields and an empty start date, converting the stored
        // minutes into hours the same way the edit screen does, so 30 becomes "0.5".
        OkHttpRequest.setSmartDoorTempKey(this, devId, opId, "2", pwd.getPwdID(), pwd.getTempPWD(), "",
                (pwd.getEffectiveTime() / 60.0) + "", pwd.getEffectiveNum(), pwd.getState() + "", new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString result, Call call, Response response) {
                        // Success reloads without a toast; only a failure shows the server's
                        // message.
                        if (Utils.isState(result.getResultCode())) {
                            getTempKeyList();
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

    private void showDeleteDialog(SmartDoorTempPwd pwd) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(getString(R.string.temp_pwd_delete_will_be_used));
        final SmartDoorTempPwd finalPwd = pwd;
        dialog.setConfirmClickListener("", new CommonDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                deleteTempKey(finalPwd);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return with this code reloads, so backing out of the add screen leaves
        // the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TEMP_KEY) getTempKeyList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        switch (event.action) {
            case 208: // edit
                Bundle bundle1 = new Bundle();
                bundle1.putString("devId", devId);
                bundle1.putString("opId", opId);
                // Passing the entry itself is what puts the add screen into edit mode.
                bundle1.putSerializable("tempKey", list.get(event.position));
                startActivityForResult(SmartDoorAddTempKeyActivity.class, bundle1, REQUEST_TEMP_KEY);
                break;
            case 209: // delete
                // The entry is looked up when the event arrives and is held by the dialog until
                // the user confirms.
                showDeleteDialog(list.get(event.position));
                break;
        }
    }
}
