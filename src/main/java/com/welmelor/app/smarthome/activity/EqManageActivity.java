/*
 * Shows the equipment list by joining a JSON list cached in SPUtils under "equipmentInfrared" with
 * the host device list fetched over HTTP. From this screen the user can also open the add, search
 * or edit screens. initView binds the views and attaches the listeners, and initData then creates
 * the list and adapter and starts the first load, using the listEquipment view that initView
 * assigned. A load is started by initData, by pull-to-refresh and by SmartEvent actions 202 or
 * 203. Every load rebuilds its list from the cache, so cached items stay visible when the request
 * fails or returns nothing.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.DevManageAdapter;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EqManageActivity extends EventBaseActivity {
    private EqManageActivity instance = this;
    private RelativeLayout left_rl, right_rl;
    private RefreshableView refreshableView;
    private ListView listEquipment;
    private Button btnOnline;
    /**
     * The list handed to the adapter at creation; item clicks read from it by list position.
     */
    private List<Equipment> mEquipments;
    private DevManageAdapter mDevManageAdapter;

    @Override
    public void initView() {
        left_rl = findViewById(R.id.left_rl);
        right_rl = findViewById(R.id.right_rl);
        refreshableView = findViewById(R.id.refreshable_view);
        listEquipment = findViewById(R.id.listEquipment);
        btnOnline = findViewById(R.id.btnOnline);
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        right_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(EqAddGuideActivity.class);
            }
        });

        // getEquipment shows a dialog and updates the adapter, so the refresh handler posts it
        // through runOnUiThread instead of running it on whatever thread calls onRefresh.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getEquipment();
                    }
                });
            }
        }, 0);

        listEquipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Equipment equipment = mEquipments.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("equipment", equipment);
                // A dtid of 4 opens InfraredModifyActivity and every other value opens
                // EqAddModifyActivity; both get the clicked item under the key "equipment".
                if (equipment.getDtid() == 4) {
                    startActivity(InfraredModifyActivity.class, bundle);
                } else {
                    startActivity(EqAddModifyActivity.class, bundle);
                }
            }
        });

        btnOnline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(com.welmelor.app.smarthome.activity.InfraredSearchActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        mEquipments = new ArrayList<>();
        mDevManageAdapter = new DevManageAdapter(instance, mEquipments);
        listEquipment.setAdapter(mDevManageAdapter);
        getEquipment();
    }

    private void getEquipment() {
        // A new list on every call, so repeated refreshes start again from the cache rather than
        // piling up earlier results; final so the callback below can add to it.
        final List<Equipment> tempList = new ArrayList<>();
        // A missing or empty cache string skips parsing, leaving tempList empty until the server
        // answers.
        String jsonCache = SPUtils.get().getString("equipmentInfrared");
        if (!TextUtils.isEmpty(jsonCache)) {
            // The TypeToken gives Gson the generic List<Equipment> type, which a plain class
            // literal cannot express.
            List<Equipment> cache = (List<Equipment>) JsonConvert.fromJson(jsonCache, new TypeToken<List<Equipment>>() {
            }.getType());
            if (Utils.isListNotNull(cache)) {
                tempList.addAll(cache);
            }
        }
        // onBefore shows the progress dialog, onSuccess or onError picks what to display, and
        // onAfter removes the dialog and ends the refresh.
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<Equipment> equipmentResultList, Call call, Response response) {

                // Example: 2 cached and 3 from the server gives the adapter 5 items, cached first;
                // an empty server list shows the 2 cached ones, or the no_equipment toast if the
                // cache was empty too.
                if (Utils.isState(equipmentResultList.getResultCode())) {
                    if (Utils.isListNotNull(equipmentResultList.getData())) {
                        tempList.addAll(equipmentResultList.getData());
                        mDevManageAdapter.setItem(tempList);
                    } else {
                        if (Utils.isListNotNull(tempList)) {
                            mDevManageAdapter.setItem(tempList);
                        } else {
                            showToast(R.string.no_equipment);
                        }
                    }
                } else {
                    // With an unsuccessful result code, any cached items are shown and the server
                    // message appears only when there is nothing to show.
                    if (Utils.isListNotNull(tempList)) {
                        mDevManageAdapter.setItem(tempList);
                    } else {
                        showToast(equipmentResultList.getMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed request is hidden when cached items exist; only an empty cache falls
                // back to the callback's default error handling.
                if (Utils.isListNotNull(tempList)) {
                    mDevManageAdapter.setItem(tempList);
                } else {
                    super.onError(call, response, e);
                }
            }

            @Override
            public void onAfter(ResultList<Equipment> equipmentResultList, Exception e) {
                refreshableView.finishRefreshing();
                hideProgressDialog();

            }
        });
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which getEquipment needs; actions 202
     * and 203 reload the list and all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent smartEvent) {
        if (202 == smartEvent.action || 203 == smartEvent.action) {
            getEquipment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.device_management;
    }
}
