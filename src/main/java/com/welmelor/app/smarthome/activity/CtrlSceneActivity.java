/*
 * Lists the control scenes of one smart-home host in a grid and starts a scene when the user taps
 * it. initView binds the views and listeners; initData then reads the host Equipment from the
 * intent, attaches an adapter over an empty sceneList and runs the first fetch. Pull-to-refresh
 * repeats that fetch, whose success replaces sceneList, and the item-click handler reads that same
 * list to find the tapped scene id for startControlScene. Each request shows a progress dialog in
 * onBefore and hides it in onAfter.
 */
package com.welmelor.app.smarthome.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.bean.ControlScene;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.adapter.ControlSceneAdapter;
import com.welmelor.app.smarthome.until.RefreshableGridView;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CtrlSceneActivity extends BaseActivity {
    /**
     * Held as a Context so the adapter and callbacks can use the activity where this would be the
     * inner class.
     */
    private Context instance = this;
    private RelativeLayout left_rl;
    private TextView txtTitle;
    private RefreshableGridView refreshableGridView;
    private GridView gridControlScene;
    /**
     * Host device from the intent; its device number is sent with both the list and the start
     * requests.
     */
    private Equipment mEquipment;
    private ControlSceneAdapter mControlSceneAdapter;
    /**
     * Shared by the adapter and the click handler, so the grid position and the list index refer
     * to the same scene.
     */
    private List<ControlScene> sceneList;
    private Gson gson = new Gson();

    @Override
    public void initView() {
        left_rl = (RelativeLayout) findViewById(R.id.left_rl);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        refreshableGridView = (RefreshableGridView) findViewById(R.id.refreshable_GridView);
        gridControlScene = (GridView) findViewById(R.id.gridControlScene);
        setListener();
    }

    public void setListener() {
        left_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back area only closes this screen.
                finish();
            }
        });
        refreshableGridView.setOnRefreshListener(new RefreshableGridView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Runs the fetch on the UI thread so the request and its dialog start there
                // whatever thread calls onRefresh.
                CtrlSceneActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        getControlSceneList();
                    }
                });
            }
        }, 0);
        gridControlScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes sceneList directly, which holds because the adapter
                // was given the same list.
                startControlScene(sceneList.get(position).getId());
            }
        });
    }

    @Override
    public void initData() {
        // Assumes the caller always passes an Equipment under "equipment".
        mEquipment = (Equipment) getIntent().getExtras().getSerializable("equipment");
        // For a host named "Home" the title reads "(Home)" followed by the localized scene label.
        txtTitle.setText("(" + mEquipment.getDevice_name() + ")" + getString(R.string.control_scene));
        sceneList = new ArrayList<>();
        mControlSceneAdapter = new ControlSceneAdapter(instance, sceneList);
        // Attached before the fetch so the grid is valid while the request is in flight.
        gridControlScene.setAdapter(mControlSceneAdapter);
        getControlSceneList();
    }

    //获取控制场景列表
    private void getControlSceneList() {
        // Fetches the scene list of the host identified by its device number.
        OkHttpRequest.getControlDeviceSceneList(this, mEquipment.getDevice_num(), new JsonCallback<ResultList<ControlScene>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showCancelProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<ControlScene> sceneElementResultList, Call call, Response response) {
                // A result code that Utils.isState rejects leaves the current list untouched and
                // only shows the server message.
                if (Utils.isState(sceneElementResultList.getResultCode())) {
                    // sceneList takes the server data; when it is empty or null, the adapter is
                    // given an empty list and a "no scene" toast appears.
                    sceneList = sceneElementResultList.getData();
                    if (Utils.isListNotNull(sceneList)) {
                        mControlSceneAdapter.setItem(sceneList);
                    } else {
                        sceneList = new ArrayList<>();
                        mControlSceneAdapter.setItem(sceneList);
                        showToast(R.string.no_scene);
                    }
                } else {
                    showToast(sceneElementResultList.getMsg());
                }
            }

            @Override
            public void onAfter(ResultList<ControlScene> sceneElementResultList, Exception e) {
                hideProgressDialog();
                // onAfter also gets the exception of a failed call, so stopping the refresh here
                // keeps the spinner from staying on after an error.
                refreshableGridView.finishRefreshing();
            }
        });
    }

    //启动控制场景
    private void startControlScene(String sceneId) {
        // Sends the host device number and the scene id; nothing in the grid changes afterward.
        OkHttpRequest.startControlDeviceScene(this, mEquipment.getDevice_num(), sceneId, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString baseResultString, Call call, Response response) {
                // The server message is shown whatever the result code, so success and failure
                // text both reach the user.
                showToast(baseResultString.getMsg());
            }

            @Override
            public void onAfter(ResultString baseResultString, Exception e) {
                // Hiding the dialog here pairs it with the showProgressDialog in onBefore.
                hideProgressDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.control_scene;
    }
}
