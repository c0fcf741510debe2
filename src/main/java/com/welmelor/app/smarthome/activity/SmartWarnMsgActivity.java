/*
 * Shows the alarm records of one smart device in a pull-to-refresh list. The device id is read
 * from the launch extras in initBundle. initView wires the pull gesture, and initData attaches the
 * adapter and makes the first request, so both paths end in getWarnMsgList. Each successful
 * response replaces the adapter's whole list, and onAfter clears the progress dialog and the
 * refresh spinner.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.SmartWarnMsg;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartWarnMsgAdapter;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 智能设备的报警信息 列表
 */
public class SmartWarnMsgActivity extends BaseActivity {
    private String devId;

    private SwipeRefreshLayout srl;
    private ListView lv;

    private SmartWarnMsgAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_warn_msg;
    }

    @Override
    protected void initBundle(Bundle extras) {
        // Read before any request is made. If the extra is absent, devId is null and is passed to
        // the request unchanged.
        devId = extras.getString("devId");
    }

    @Override
    protected void initView() {

        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.warn_record);

        srl = (SwipeRefreshLayout) findViewById(R.id.srl_smart_warn);
        lv = (ListView) findViewById(R.id.lv_smart_warn);

        // A pull repeats the full request rather than loading a further page, because onSuccess
        // replaces the rows instead of appending to them.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWarnMsgList();
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter must exist before getWarnMsgList runs, since onSuccess writes straight into
        // it.
        adapter = new SmartWarnMsgAdapter(this);
        lv.setAdapter(adapter);
        getWarnMsgList();
    }

    /**
     * 获取智能设备报警信息
     */
    private void getWarnMsgList() {
        OkHttpRequest.getWarnMsgList(this, devId, new JsonCallback<ResultList<SmartWarnMsg>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartWarnMsg> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    if (Utils.isListNotNull(resultList.getData())) {
                        // The adapter is replaced with the returned list. An empty result
                        // clears the rows already shown and shows a toast.
                        adapter.setData(resultList.getData());
                    } else {
                        adapter.setData(new ArrayList<SmartWarnMsg>());
                        showToast(R.string.no_more_data);
                    }
                } else {
                    // A failing result code keeps the rows already shown and only displays the
                    // server's message.
                    showToast(resultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartWarnMsg> resultList, Exception e) {
                // Both indicators are reset together here, so the dialog started in onBefore and
                // the spinner started by a pull gesture end at the same time.
                hideProgressDialog();
                srl.setRefreshing(false);
            }
        });
    }
}
