/*
 * Shows the door's unlock records in a pull-to-refresh list that loads once when the screen starts
 * and again on each pull. A successful load replaces the adapter's rows, and the progress dialog
 * and refresh spinner are cleared after every request.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.SmartDoorMsg;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartDoorMsgAdapter;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class SmartDoorMsgActivity extends BaseActivity {
    /**
     * Both ids come from the launching bundle and are passed to each load.
     */
    private String devId, opId;

    private SwipeRefreshLayout srl;
    private ListView lv;
    private SmartDoorMsgAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_msg;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        devId = savedInstanceState.getString("devId");
        opId = savedInstanceState.getString("opId");
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.open_lock_record);

        srl = (SwipeRefreshLayout) findViewById(R.id.srl_smart_door_msg);
        lv = (ListView) findViewById(R.id.lv_smart_door_msg);

        // A pull runs the same loader that runs at startup.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpenDoorMsgList();
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter exists before the first load, because onSuccess writes into it.
        adapter = new SmartDoorMsgAdapter(this);
        lv.setAdapter(adapter);

        getOpenDoorMsgList();
    }

    private void getOpenDoorMsgList() {
        OkHttpRequest.getOpenDoorMsgList(this, devId, opId, new JsonCallback<ResultList<SmartDoorMsg>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoorMsg> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    // An empty result clears the rows already shown and shows a toast.
                    if (Utils.isListNotNull(result.getData())) {
                        adapter.setData(result.getData());
                    } else {
                        adapter.setData(new ArrayList<SmartDoorMsg>());
                        showToast(R.string.no_more_data);
                    }
                } else {
                    // A failure code shows the server's message and leaves the current rows as
                    // they are.
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartDoorMsg> result, Exception e) {
                // Runs after success or failure, so neither indicator stays on.
                hideProgressDialog();
                srl.setRefreshing(false);
            }
        });
    }
}
