/*
 * Lists the scenes stored on the equipment in ControllingMachineHolder and lets the user add a
 * scene or open one for editing. onBindView registers with EventBus, binds views, attaches an
 * adapter to the shared mSceneList and loads once with a loading dialog. The same refresh path
 * runs on pull-to-refresh, after AddSceneDialog reports success, and on an EventBus event with
 * action 3. Each load replaces the list contents in place and notifies the adapter, so fragment
 * and adapter keep working on one list object; editScene opens SceneEditFragment for the scene it
 * is given.
 */
package com.brirolor.smarthome.page.machinemanage.scenemode;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.sceneedit.SceneEditFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneManageFragment extends SwipeBackBaseFragment implements ISceneManage, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private CustomToolBar toolBal;
    private SwipeRefreshLayout srl_sceneManage;
    private RecyclerView rcv_sceneManage;

    /**
     * The adapter holds this same instance, so it is cleared and refilled rather than reassigned;
     * a new list object would not be seen by the adapter.
     */
    private List<Scene> mSceneList = new ArrayList<>();
    private SceneManageAdapter mAdapter;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_scene_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);
        initViews();
        initListeners();
        refresh(true);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        toolBal = findView(R.id.toolBal);
        srl_sceneManage = findView(R.id.srl_sceneManage);
        rcv_sceneManage = findView(R.id.rcv_sceneManage);

        initAdapter();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        rcv_sceneManage.setLayoutManager(new LinearLayoutManager(getContext()));
        rcv_sceneManage.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Passes this fragment as the ISceneManage, giving the adapter a way to call editScene.
        mAdapter = new SceneManageAdapter(getContext(), this, mSceneList);
        rcv_sceneManage.setAdapter(mAdapter);
    }

    /**
     * 初始化监听
     */
    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        srl_sceneManage.setOnRefreshListener(this);
    }

    /**
     * isShowLoading is true for the first load and after adding a scene, and false for
     * pull-to-refresh and event-triggered reloads, where only the swipe spinner or nothing shows
     * progress.
     */
    private void refresh(boolean isShowLoading) {
        if (isShowLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }

        Equipment currentControlEquipment = ControllingMachineHolder.getInstance().getEquipment();
        if (currentControlEquipment == null) {
            // With no controlling equipment there is nothing to query, so the loading dialog
            // possibly shown above is stopped and the fragment pops itself.
            LoadingUtil.stopLoadingDialog();
            pop();
        } else {
            AreaNetClient.searchScene(currentControlEquipment.getAreaIP(), currentControlEquipment.getDevice_num(),
                    currentControlEquipment.getDevice_pwd(), new SearchSceneCallBack() {
                        @Override
                        public void onSuccess(List<Scene> sceneList, int ID) {
                            LogUtil.d(TAG, "onSuccess: " + sceneList.toString());
                            // Replaces the whole list; for example, 3 old scenes and 2 returned
                            // leave exactly the 2 returned.
                            mSceneList.clear();
                            mSceneList.addAll(sceneList);
                            mAdapter.notifyDataSetChanged();
                            LoadingUtil.stopLoadingDialog();
                            // Both indicators are cleared on each outcome, whichever one this
                            // refresh started.
                            srl_sceneManage.setRefreshing(false);
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            LoadingUtil.stopLoadingDialog();
                            srl_sceneManage.setRefreshing(false);
                            showShort("获取情景列表失败");
                            LogUtil.d(TAG, "onFail: " + errMsg);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == toolBal.getRightBtn().getId()) {
            addScene();
        }
    }

    private void addScene() {
        new AddSceneDialog(getContext(), new AddSceneDialog.AddSceneCallBack() {
            @Override
            public void onSuccess() {
                showShort("添加成功");
                // Reloads with the loading dialog so the newly added scene shows up in the list.
                refresh(true);
            }
        }).show();
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Override
    public void editScene(Scene scene, int postion) {
        start(SceneEditFragment.newInstance(scene));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        int eventAction = eventData.eventAction;
        // Only event action 3 triggers a reload, done without the loading dialog; other actions
        // are ignored.
        if (eventAction == 3) {
            refresh(false);
        }
    }
}
