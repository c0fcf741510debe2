/*
 * Shows the door's keys in a pull-to-refresh list and lets the user rename a key's label. The list
 * loads when the screen starts and again on each pull. Rename requests arrive as EventBus events
 * with action 210 and a row position, which indexes into the list from the last load. Confirming a
 * changed label sends an update, and when the server accepts it the list is reloaded.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.SmartDoorKey;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.SmartDoorKeyAdapter;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;
import com.welmelor.app.wulian.ui.WulianRenameDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartDoorKeyActivity extends EventBaseActivity {
    private String devId, opId;

    private SwipeRefreshLayout srl;
    private ListView lv;

    private SmartDoorKeyAdapter adapter;
    /**
     * This is the same object handed to the adapter, so a row position from an event picks the key
     * shown in that row.
     */
    private List<SmartDoorKey> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_key;
    }

    @Override
    protected void initBundle(Bundle savedInstanceState) {
        devId = savedInstanceState.getString("devId");
        opId = savedInstanceState.getString("opId");
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.key_manager);

        srl = (SwipeRefreshLayout) findViewById(R.id.srl_smart_door);
        lv = (ListView) findViewById(R.id.lv_smart_door);
    }

    @Override
    protected void initData() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getKeyList();
            }
        });
        adapter = new SmartDoorKeyAdapter();
        lv.setAdapter(adapter);

        getKeyList();
    }

    private void showModifyDialog(SmartDoorKey key) {
        final WulianRenameDialog dialog = new WulianRenameDialog(this);
        dialog.setTitle(getString(R.string.modify_label));
        final String oldLabel = key.getLabel();
        // A key with no label opens the dialog with empty text.
        dialog.setEtname(oldLabel == null ? "" : oldLabel);
        // The anonymous listener needs a final reference to the key.
        final SmartDoorKey finalKey = key;
        dialog.setConfirmClickListener(new WulianRenameDialog.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(String text) {
                // An unchanged label shows a toast and keeps the dialog open; when the old label
                // is null, equals returns false, so any text is accepted.
                if (text.equals(oldLabel)) {
                    showToast(R.string.new_label_is_not_same);
                } else {
                    setKey(finalKey.getPwdId(), text);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void getKeyList() {
        OkHttpRequest.getSmartDoorKeyList(this, devId, opId, new JsonCallback<ResultList<SmartDoorKey>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoorKey> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    // Null or empty data leaves the previous list and rows in place and only shows
                    // a toast.
                    if (Utils.isListNotNull(result.getData())) {
                        list = result.getData();
                        adapter.setData(list);
                    } else {
                        showToast(R.string.no_more_data);
                    }
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartDoorKey> result, Exception e) {
                hideProgressDialog();
                // Runs whether the load came from a pull or from startup, so the refresh spinner
                // always stops.
                srl.setRefreshing(false);
            }
        });
    }

    private void setKey(String pwdId, String label) {
        // Sends the new label for this pwdId, and on success reloads so the row shows it.
        OkHttpRequest.setSmartDoorKey(this, devId, opId, "1", pwdId, "4", label, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                showToast(result.getMsg());
                if (Utils.isState(result.getResultCode())) {
                    getKeyList();
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        // event.position is the row index in list.
        if (210 == event.action) {//reName
            showModifyDialog(list.get(event.position));
        }
    }
}
