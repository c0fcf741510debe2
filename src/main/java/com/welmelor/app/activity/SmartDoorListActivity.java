/*
 * Lists the user's smart door locks. initData attaches an adapter to an empty list and fetches the
 * locks from the server, and each SmartEvent with action 205 fetches them again. Tapping a row
 * opens SmartDoorPwdActivity with that lock's id and name; the add icon opens
 * SmartDoorAddActivity, whose successful add posts that event.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.adapter.SmartDoorAdapter;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.entity.SmartDoor;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartDoorListActivity extends EventBaseActivity {

    private SmartDoorAdapter adapter;
    private ListView lv;
    /**
     * Backing list shared by the adapter and the row click handler; each load replaces it instead
     * of changing it, so the field and the adapter are updated together.
     */
    private List<SmartDoor> list;

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.device_type_smart_lock);
        titleBar.setRightIv(R.drawable.ic_title_add);
        titleBar.setRightIv(R.drawable.ic_title_add);
        titleBar.setOnRightIvClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SmartDoorAddActivity.class);
            }
        });

        lv = findViewById(R.id.lv_smart);
    }

    @Override
    protected void initData() {
        list = new ArrayList<>();
        adapter = new SmartDoorAdapter(this, list, getDialog());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The row position indexes list directly; this holds because the adapter is always
                // given the same list reference as this field.
                bundle.putString("doorId", list.get(position).getId());
                bundle.putString("doorName", list.get(position).getName());
                startActivity(SmartDoorPwdActivity.class, bundle);
            }
        });
        // The first load happens here, after the adapter is attached, so the results can be shown
        // as soon as they arrive.
        getSmartDoorList();
    }

    /**
     * 获取智能锁列表
     */
    private void getSmartDoorList() {
        OkHttpRequest.getSmartDoorList(this, new JsonCallback<ResultList<SmartDoor>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoor> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    // On empty data the list is emptied and a toast is shown.
                    if (Utils.isListNotNull(resultList.getData())) {
                        // The returned list becomes both the field and the adapter's data, keeping
                        // row positions aligned for the click handler.
                        list = resultList.getData();
                        adapter.setItem(list);
                    } else {
                        list = new ArrayList<>();
                        adapter.setItem(list);
                        showToast(R.string.no_equipment);
                    }
                } else {
                    // On a failed code the previous list stays on screen and only the server
                    // message is shown.
                    showToast(resultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<SmartDoor> resultList, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 智能门锁事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        // Action 205 is posted after a lock is added or modified; the list is then reloaded from
        // the server, not patched in place.
        if (205 == event.action) {
            getSmartDoorList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_list;
    }
}
