/*
 * Lets the user set a door lock's alarm linkage (four alarm checkboxes) and open linkage (an
 * on/off radio choice plus a scene chosen from a spinner). On bind it reads the lock from the
 * arguments, finds the views, wires the listeners, and then loads the controlling machine's scenes
 * over the local network into mSceneList and the spinner. Pull-to-refresh repeats that load
 * without a loading dialog. Save first checks that a scene exists when open linkage is on, then
 * sends the alarm linkage and, only after that succeeds, the open linkage. The page closes once
 * both calls succeed.
 */
package com.brirolor.smarthome.page.devicecontrol.doorlock.doorlinkage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.DoorLockAlarmLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.DoorLockOpenLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlScene;
import com.brirolor.smarthome.page.devicecontrol.ControlDetailBaseFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁联动设置页面
 */

public class DoorLockLinkageFragment extends ControlDetailBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private CustomToolBar toolBal;
    private MSwipeRefreshLayout swipeRefreshLayout;
    private CheckBox cb_tamper, cb_illegal, cb_lowElec, cb_notClose;
    private RadioGroup rdg_openLinkage;
    private Spinner spinner_scene;

    /**
     * The lock passed to newInstance. Its id is parsed with Integer.parseInt for both SDK save
     * calls.
     */
    private ControlDevice mDoorLock;
    /**
     * Replaced whole on each successful search. Spinner positions map one-to-one onto its entries,
     * so saveLinkage can look up the selected scene by position.
     */
    private List<ControlScene> mSceneList = new ArrayList<>();

    /**
     * Stores the lock under "doorLock", the key getBundleData reads back. Without these arguments,
     * getArguments() returns null and getBundleData throws a NullPointerException.
     */
    public static DoorLockLinkageFragment newInstance(ControlDevice doorLock) {
        Bundle args = new Bundle();
        args.putSerializable("doorLock", doorLock);
        DoorLockLinkageFragment fragment = new DoorLockLinkageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_doorlock_linkage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Arguments and views must be ready before listeners and the first load, because
        // initListeners and the search callbacks dereference the view fields.
        getBundleData(getArguments());

        initViews();

        initListeners();

        // The first load shows a loading dialog. onRefresh passes false because the swipe
        // indicator already shows progress.
        refresh(true);
    }

    private void refresh(boolean showLoading) {
        searchScene(showLoading);
    }

    private void searchScene(boolean showLoading) {
        //搜索特定主机下的所有情景模式信息
        if (checkControllingMachine()) {
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();

            // The branch marked cloud (dtid 3 or currentNetMode 0) cannot list scenes. Every other
            // mode searches over the local network.
            if (equipment.getDtid() == 3 || SmartHomeAreaUtil.currentNetMode == 0) {//云
                searchSceneByWan(equipment, showLoading);
            } else {//HDMI及WIFI
                searchSceneByArea(equipment, showLoading);
            }
        } else {
            // No controlling machine means no search, so only the pull-to-refresh indicator is
            // stopped.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Does no search: it tells the user to join the same LAN as the host and closes the page, so
     * linkage cannot be edited in this mode.
     */
    private void searchSceneByWan(Equipment equipment, boolean showLoading) {
        showShort("请和主机连接同个局域网");
        pop();
    }

    private void searchSceneByArea(Equipment equipment, boolean showLoading) {
        if (showLoading) {
            LoadingUtil.showLoadingDialog(getContext());
        }

        // Both callbacks stop the loading dialog, even when showLoading was false and none was
        // shown.
        AreaNetClient.searchScene(
                equipment.getAreaIP(),
                equipment.getDevice_num(),
                equipment.getDevice_pwd(),
                new SearchSceneCallBack() {
                    @Override
                    public void onSuccess(List<Scene> sceneList, int sceneNum) {
                        LoadingUtil.stopLoadingDialog();
                        mSceneList = sceneToControlScene(sceneList);
                        searchSceneSuccess();
                    }

                    @Override
                    public void onFail(int errCode, String detail) {
                        LoadingUtil.stopLoadingDialog();
                        searchSceneFail(SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
    }

    /**
     * Ends the refresh and rebuilds the spinner from the new mSceneList.
     */
    private void searchSceneSuccess() {
        swipeRefreshLayout.setRefreshing(false);
        initSceneAdapter();
    }

    /**
     * Keeps the old scene list and spinner, and shows the mapped error text.
     */
    private void searchSceneFail(String errMsg) {
        swipeRefreshLayout.setRefreshing(false);
        showShort(errMsg);
    }

    /**
     * Builds names in the same order as mSceneList. For scenes [id 5 "Home", id 9 "Away"], picking
     * "Away" gives position 1, which saveLinkage turns into id "9" and then 9. The selection is
     * reset to the first scene.
     */
    private void initSceneAdapter() {
        List<String> sceneNameList = new ArrayList<>();
        for (ControlScene scene : mSceneList) {
            sceneNameList.add(scene.getName());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_dialog, R.id.tv_name, sceneNameList);
        spinner_scene.setAdapter(arrayAdapter);
        spinner_scene.setSelection(0);
    }

    /**
     * Copies only the id and name, turning the integer scene ID into the string that saveLinkage
     * parses back. A null input yields null, not an empty list.
     */
    private List<ControlScene> sceneToControlScene(List<Scene> sceneList) {
        if (sceneList == null) {
            return null;
        }

        List<ControlScene> result = new ArrayList<>();
        for (Scene scene : sceneList) {
            ControlScene controlScene = new ControlScene();
            controlScene.setId(String.valueOf(scene.getSceneID()));
            controlScene.setName(scene.getName());
            result.add(controlScene);
        }

        return result;
    }

    private void getBundleData(Bundle arguments) {
        mDoorLock = (ControlDevice) arguments.getSerializable("doorLock");
    }

    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        swipeRefreshLayout = (MSwipeRefreshLayout) findView(R.id.swipeRefreshLayout);

        cb_tamper = (CheckBox) findView(R.id.cb_tamper);
        cb_illegal = (CheckBox) findView(R.id.cb_illegal);
        cb_lowElec = (CheckBox) findView(R.id.cb_lowElec);
        cb_notClose = (CheckBox) findView(R.id.cb_notClose);

        rdg_openLinkage = (RadioGroup) findView(R.id.rdg_openLinkage);
        spinner_scene = (Spinner) findView(R.id.spinner_scene);
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);

        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Only the open-linkage radio button requires scenes. With open linkage off, the save goes
     * ahead even when no scenes were loaded.
     */
    private boolean checkFrom() {
        boolean result = true;

        int rdId = rdg_openLinkage.getCheckedRadioButtonId();
        if (rdId == R.id.rdb_open) {
            if (mSceneList == null || mSceneList.size() == 0) {
                showShort("无情景，请重新刷新，或者选择关闭开门联动");
                result = false;
            }
        }

        return result;
    }

    private void saveLinkage() {
        boolean tamper = cb_tamper.isChecked();
        boolean illegal = cb_illegal.isChecked();
        boolean notClose = cb_notClose.isChecked();
        boolean lowElec = cb_lowElec.isChecked();

        int rdId = rdg_openLinkage.getCheckedRadioButtonId();
        boolean isOpen = rdId == R.id.rdb_open;

        //关闭开门联动时可能没有情景
        int sceneId = 0;
        // Reads the spinner position only when scenes exist. With an empty or null list, sceneId
        // stays 0.
        if (mSceneList != null && mSceneList.size() > 0) {
            sceneId = Integer.parseInt(mSceneList.get(spinner_scene.getSelectedItemPosition()).getId());
        }

        saveLinkageByArea(tamper, illegal, notClose, lowElec, isOpen, sceneId);
    }

    private void saveLinkageByWan(boolean tamper, boolean illegal, boolean notClose, boolean lowElec, boolean isOpen, int sceneId) {
        showShort("请和主机连接同个局域网");
        pop();
    }

    /**
     * The two settings are sent in sequence. The open linkage is sent only from the alarm call's
     * success callback, so a failed alarm call skips it. If the open call fails, the alarm
     * settings have already been sent.
     */
    private void saveLinkageByArea(final boolean tamper, final boolean illegal, final boolean notClose, final boolean lowElec, final boolean isOpen, final int sceneId) {
        LoadingUtil.showLoadingDialog(getContext(), false);

        // The equipment is read again from the holder at save time, not carried over from the
        // scene search.
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();

        AreaNetClient.setDoorLockAlarmLinkage(
                equipment.getAreaIP(),
                equipment.getDevice_num(),
                equipment.getDevice_pwd(),
                Integer.parseInt(mDoorLock.getId()),
                tamper,//锁被非法拆卸
                illegal,//非法闯入
                notClose,//门没关好
                lowElec,//电量低
                new DoorLockAlarmLinkageCallBack() {
                    @Override
                    public void onSuccess() {
                        AreaNetClient.setDoorLockOpenLinkage(
                                equipment.getAreaIP(),
                                equipment.getDevice_num(),
                                equipment.getDevice_pwd(),
                                Integer.parseInt(mDoorLock.getId()),
                                isOpen,
                                sceneId,
                                new DoorLockOpenLinkageCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        saveSuccess();
                                    }

                                    @Override
                                    public void onFail(int errCode, String detail) {
                                        saveFail(SmartHomeAreaUtil.getErrMsg(errCode));
                                    }
                                });
                    }

                    @Override
                    public void onFail(int errCode, String detail) {
                        saveFail(SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
    }

    /**
     * Reached only after both linkage calls succeed. It closes the page.
     */
    private void saveSuccess() {
        LoadingUtil.stopLoadingDialog();

        showShort("保存成功");
        pop();
    }

    /**
     * Leaves the page open so the user can change the choices and retry.
     */
    private void saveFail(String errMsg) {
        LoadingUtil.stopLoadingDialog();
        showShort(errMsg);
    }

    /**
     * 监听事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The toolbar's left button is matched by its runtime id, while Cancel and Save are
        // matched by layout ids. All three paths except Save simply close the page.
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == R.id.btn_cancel) {
            pop();
        } else if (id == R.id.btn_save) {
            if (checkFrom()) {
                saveLinkage();
            }
        }
    }

    /**
     * 下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // Reloads the scenes without the loading dialog, since the swipe indicator already shows
        // progress.
        refresh(false);
    }
}
