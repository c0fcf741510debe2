/*
 * Screen for editing one scene of the current controlling equipment: it loads that equipment's
 * rooms and devices, pulls the scene's existing linkages and custom infrared keys, and lets the
 * user save, rename or delete the scene. refresh drives the load as a chain of AreaNetClient
 * callbacks: devices and rooms first, then the scene's linkages, then a rebuild of the list rows,
 * then two custom-key queries. reAppendData flattens rooms and devices into mSceneEditBeanList,
 * the same list instance SceneEditAdapter renders. saveSceneLinkage reads the operations held in
 * those rows back out. Every network call reads the equipment from ControllingMachineHolder.
 */
package com.brirolor.smarthome.page.machinemanage.sceneedit;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.InfraredKey;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.bean.SceneLinkage;
import com.brirolor.areasdk.sdk.callback.DeleteSceneCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredKeyCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneLinkageCallBack;
import com.brirolor.areasdk.sdk.callback.SetSceneLinkageCallBack;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the ISceneEdit the adapter is built with, and as the click and swipe-refresh listener
 * for its own views.
 */
public class SceneEditFragment extends SwipeBackBaseFragment
        implements ISceneEdit, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_sceneEdit;
    private RecyclerView rcv_sceneEdit;
    //全部设备列表
    private List<Device> mAllDeviceList = new ArrayList<>();
    //紧急报警设备列表
    private List<Device> alarmDeviceList;
    //开关控制设备列表
    private List<Device> openAndCloseDeviceList;
    //百分比控制设备列表
    private List<Device> percentDeviceList;
    //功能设备列表
    private List<Device> functionDeviceList ;
    //未知设备列表
    private List<Device> unknownDeviceList ;
    //房间列表
    private List<Room> mRoomList ;
    //按房间-设备类型分类的SceneEditBean   核心bean
    private List<SceneEditBean> mSceneEditBeanList = new ArrayList<>();
    /**
     * Built in initAdapter over mSceneEditBeanList, so that list must be mutated in place rather
     * than replaced, or the adapter would keep showing the old instance.
     */
    private SceneEditAdapter mAdapter;
    /**
     * Read from the fragment arguments in getBundleData; its ID selects the linkages to load, save
     * or delete, and its name is updated in place after a rename.
     */
    private Scene mScene;
    /**
     * Replaced by each linkage search result and cleared at the start of each refresh;
     * appendDeviceItems reads it to preset each device row's operation.
     */
    private List<SceneLinkage> mSceneLinkageList;

    /**
     * Fresh lists built on each successful custom-key search; these fields own copies, not the
     * lists the SDK callbacks passed in.
     */
    private List<InfraredKey> learnedInfraredKey_custom1, learnedInfraredKey_custom2;
    /**
     * True from the start of a custom-key search until its success or failure handler has run the
     * caller's callback; exposed through isSearchingCustom().
     */
    private boolean isSearchingCustom = false;

    /**
     * The scene goes in under the "scene" key; getBundleData throws if that key is absent, so this
     * factory is the supported way to create the fragment.
     */
    public static SceneEditFragment newInstance(Scene scene) {
        Bundle args = new Bundle();
        args.putSerializable("scene", scene);
        SceneEditFragment fragment = new SceneEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_scene_edit;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Reset here so a rebuilt view does not keep a true value left over from a search that was
        // still running.
        isSearchingCustom = false;
        // Must come before initViews and refresh, which both dereference mScene.
        getBundleData(getArguments());
        initViews();
        initListeners();
        refresh(true);
    }

    private void getBundleData(@Nullable Bundle arguments) {
        if (arguments == null || !arguments.containsKey("scene")) {
            throw new RuntimeException("must transmit scene, please use newInstance(Scene scene)");
        }
        mScene = (Scene) arguments.getSerializable("scene");
    }

    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        toolBal.setTitle(mScene.getName());
        // Scenes with IDs 1 through 4 get neither the driving view nor the delete button. The
        // delete click listener is still registered in initListeners, but the hidden button cannot
        // be pressed.
        if (mScene.getSceneID() >= 1 && mScene.getSceneID() <= 4) {
            findView(R.id.driving).setVisibility(View.GONE);
            findView(R.id.btn_deleteScene).setVisibility(View.GONE);
        }
        srl_sceneEdit = (MSwipeRefreshLayout) findView(R.id.srl_sceneEdit);
        rcv_sceneEdit = (RecyclerView) findView(R.id.rcv_sceneEdit);
        initAdapter();
    }

    private void initAdapter() {
        rcv_sceneEdit.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new SceneEditAdapter(mActivity, this, mSceneEditBeanList);
        rcv_sceneEdit.setAdapter(mAdapter);
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getTitleIcon().setOnClickListener(this);
        findView(R.id.btn_deleteScene).setOnClickListener(this);
        findView(R.id.btn_saveScene).setOnClickListener(this);
        srl_sceneEdit.setOnRefreshListener(this);
    }

    /**
     * Appends every device from the second list to the first, skipping those
     * DeviceTypeUtil.isCannotControlAlarmDevice flags, except that type 104 is kept even when
     * flagged. A null second list adds nothing.
     */
    private void filterAlarmDevices(List<Device> deviceList_all, List<Device> alarmList_all) {
        if (alarmList_all != null) {
            if (deviceList_all == null) {
                deviceList_all = new ArrayList<>();
            }
            for (Device device : alarmList_all) {
                int devType = device.getDevType();
                if (!DeviceTypeUtil.isCannotControlAlarmDevice(devType) || devType == 104) {
                    deviceList_all.add(device);
                }
            }
        }
    }

    /**
     * A swipe refresh passes false because the refresh spinner already shows progress; both
     * searchFinish and searchFail stop the dialog and the spinner either way.
     */
    private void refresh(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Without equipment there is nothing to query, so the dialog is dismissed and the screen
        // is closed.
        if (equipment == null) {
            LoadingUtil.stopLoadingDialog();
            pop();
        } else {
            AreaNetClient.searchDeviceAndRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchDeviceAndRoomListCallBack() {
                @Override
                public void onSuccess(final List<Device> deviceList, List<Room> roomList) {
                    mAllDeviceList.clear();
                    filterAlarmDevices(mAllDeviceList, deviceList);
                    mRoomList = roomList;
                    // Cleared before the linkage search so the old linkages are not shown if that
                    // search fails.
                    if (mSceneLinkageList != null) {
                        mSceneLinkageList.clear();
                    }
                    // With no rooms the linkage query is skipped; reAppendData then builds an
                    // empty list, so the adapter shows nothing.
                    if (roomList != null && roomList.size() != 0) {
                        //查询设备的sceneLinkage
                        AreaNetClient.searchSceneLinkage(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), mScene.getSceneID(), new SearchSceneLinkageCallBack() {
                            @Override
                            public void onSuccess(List<SceneLinkage> sceneLinkageList) {
                                mSceneLinkageList = sceneLinkageList;
                                // The rows are rebuilt before the custom-key search starts, so the
                                // adapter has its device rows before showInfraredCustomKey is
                                // called. Custom-key failures are ignored here and leave the rows
                                // as built.
                                searchFinish();
                                searchLearnedInfraredCustomKey(false, new SearchCustomKeyCallBack() {
                                    @Override
                                    public void onSuccess(List<InfraredKey> infraredKeyList_custom1, List<InfraredKey> infraredKeyList_custom2) {
                                        if (mAdapter != null) {
                                            mAdapter.showInfraredCustomKey(infraredKeyList_custom1, infraredKeyList_custom2);
                                        }
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {

                                    }
                                });
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                searchFail(errCode, errMsg);
                            }
                        });
                    } else {
                        showShort("无房间");
                        searchFinish();
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    searchFail(errCode, errMsg);
                }
            });
        }

    }

    /** 查询自定义红外按键 */
    private void searchLearnedInfraredCustomKey(final boolean showLoadingDialog, final SearchCustomKeyCallBack searchCustomKeyCallBack) {
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        if (showLoadingDialog) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        // Set before the first request; one of the two handlers below clears it after running the
        // callback, so it still reads true inside the callback.
        isSearchingCustom = true;
        AreaNetClient.searchInfraredKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                5, new SearchInfraredKeyCallBack() {
                    @Override
                    public void onSuccess(final List<InfraredKey> custom1KeyList) {
                        AreaNetClient.searchInfraredKeyByRemoteID(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                                6, new SearchInfraredKeyCallBack() {
                                    @Override
                                    public void onSuccess(List<InfraredKey> custom2KeyList) {
                                        searchCustomKeysSuccess(showLoadingDialog, custom1KeyList, custom2KeyList, searchCustomKeyCallBack);
                                    }

                                    @Override
                                    public void onFail(int errCode, String errMsg) {
                                        searchCustomKeysFail(errCode, errMsg, showLoadingDialog, searchCustomKeyCallBack);
                                    }
                                });
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        searchCustomKeysFail(errCode, errMsg, showLoadingDialog, searchCustomKeyCallBack);
                    }
                });
    }

    /**
     * The dialog is stopped only if this search opened it, which keeps it from closing a dialog
     * that belongs to refresh. errMsg is passed on as is.
     */
    private void searchCustomKeysFail(int errCode, String errMsg, boolean showLoadingDialog, SearchCustomKeyCallBack searchCustomKeyCallBack) {
        if (showLoadingDialog) {
            LoadingUtil.stopLoadingDialog();
        }
        searchCustomKeyCallBack.onFail(errCode, errMsg);
        isSearchingCustom = false;
    }

    /**
     * For each learned ID, keeps the first key with that keyID from each list; IDs found in
     * neither list are dropped. Example: learned IDs [3, 7], keys in custom1 with IDs 3 and 5,
     * keys in custom2 with ID 7 give custom1 = [key 3] and custom2 = [key 7]. All three lists must
     * be non-null.
     */
    private void searchCustomKeysSuccess(boolean showLoadingDialog, List<Integer> learnedKeyIDList, List<InfraredKey> custom1KeyList, List<InfraredKey> custom2KeyList, SearchCustomKeyCallBack searchCustomKeyCallBack) {
        if (showLoadingDialog) {
            LoadingUtil.stopLoadingDialog();
        }
        learnedInfraredKey_custom1 = new ArrayList<>();
        learnedInfraredKey_custom2 = new ArrayList<>();
        for (Integer learnedKeyID : learnedKeyIDList) {
            for (InfraredKey customInfraredKey : custom1KeyList) {
                if (learnedKeyID == customInfraredKey.getKeyID()) {
                    learnedInfraredKey_custom1.add(customInfraredKey);
                    break;
                }
            }
            for (InfraredKey customInfraredKey : custom2KeyList) {
                if (learnedKeyID == customInfraredKey.getKeyID()) {
                    learnedInfraredKey_custom2.add(customInfraredKey);
                    break;
                }
            }
        }
        searchCustomKeyCallBack.onSuccess(learnedInfraredKey_custom1, learnedInfraredKey_custom2);
        isSearchingCustom = false;
    }

    /**
     * Keeps every key the two queries returned, in order, copied into new field lists before they
     * are handed to the callback.
     */
    private void searchCustomKeysSuccess(boolean showLoadingDialog, List<InfraredKey> custom1KeyList, List<InfraredKey> custom2KeyList, SearchCustomKeyCallBack searchCustomKeyCallBack) {
        if (showLoadingDialog) {
            LoadingUtil.stopLoadingDialog();
        }
        learnedInfraredKey_custom1 = new ArrayList<>();
        learnedInfraredKey_custom2 = new ArrayList<>();
        learnedInfraredKey_custom1.addAll(custom1KeyList);
        learnedInfraredKey_custom2.addAll(custom2KeyList);
        searchCustomKeyCallBack.onSuccess(learnedInfraredKey_custom1, learnedInfraredKey_custom2);
        isSearchingCustom = false;
    }

    /**
     * Shows the message that SmartHomeAreaUtil maps from errCode; the SDK's errMsg text is not
     * shown.
     */
    private void searchFail(int errCode, String errMsg) {
        LoadingUtil.stopLoadingDialog();
        srl_sceneEdit.setRefreshing(false);
        showShort(SmartHomeAreaUtil.getErrMsg(errCode));
    }

    /**
     * Used both after the linkage search succeeds and when there are no rooms; in either case the
     * rows are rebuilt from the current fields.
     */
    private void searchFinish() {
        LoadingUtil.stopLoadingDialog();
        srl_sceneEdit.setRefreshing(false);
        reAppendData();
    }

    /**
     * For each room in order it appends a room header, that room's device groups, then one driving
     * row, so two rooms give header, devices, driving, header, devices, driving. A null room list
     * leaves the rows empty. notifyDataSetChanged is needed because the adapter shares this list
     * and is not told about the individual changes.
     */
    private void reAppendData() {
        mSceneEditBeanList.clear();
        /*房间*/
        if (mRoomList != null) {
            int roomSize = mRoomList.size();
            /*房间*/
            for (int i = 0; i < roomSize; i++) {
                Room room = mRoomList.get(i);
                //房间
                appendRoomItem(room);
                //按类型添加房间内设备item
                appendDeviceItems(room.getRoomID());
                //追加driving项
                appendDrivingItem();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void appendRoomItem(Room room) {
        SceneEditBean sceneEditBean = new SceneEditBean();
        sceneEditBean.setItemType(100);
        sceneEditBean.setItemName(room.getRoomName());
        mSceneEditBeanList.add(sceneEditBean);
    }

    /**
     * Sorts the room's devices into groups, and the first matching test wins. The open/close test,
     * which also takes types 20, 34 and 104, runs before the alarm test, so a device that passes
     * both goes into the open/close group. The group lists are fields, reset on each call, so they
     * only hold the current room's devices.
     */
    private void appendDeviceItems(int fRoomID) {
        openAndCloseDeviceList = new ArrayList<>();
        alarmDeviceList = new ArrayList<>();
        percentDeviceList = new ArrayList<>();
        functionDeviceList = new ArrayList<>();
        unknownDeviceList = new ArrayList<>();
        //将房间内所有设备按类型分类
        for (Device device : mAllDeviceList) {
            if (device.getRoomID() == fRoomID) {
                //房间内的设备
                int devType = device.getDevType();
                if (DeviceTypeUtil.isOpenAndCloseDevice(devType) || devType == 20
                        || devType == 34 || device.getDevType() == 104) {
                    openAndCloseDeviceList.add(device);
                } else if (DeviceTypeUtil.isAlarmDevice(devType)) {
                    alarmDeviceList.add(device);
                } else if (DeviceTypeUtil.isPercentDevice(devType)) {
                    percentDeviceList.add(device);
                } else if (DeviceTypeUtil.isFunctionDevice(devType)) {
                    functionDeviceList.add(device);
                } else {
                    unknownDeviceList.add(device);
                }
            }
        }
        //1、开关
        if (openAndCloseDeviceList.size() > 0) {
            //大标题
            SceneEditBean sceneEditBean = new SceneEditBean();
            sceneEditBean.setItemType(101);
            mSceneEditBeanList.add(sceneEditBean);
            for (Device device : openAndCloseDeviceList) {
                SceneEditBean deviceBean = new SceneEditBean();
                deviceBean.setItemType(104);
                deviceBean.setDevice(device);
                // -1 means the scene has no linkage for this device. The loop below does not
                // break, so if several linkages share the device ID, the status of the last one
                // wins. mSceneLinkageList must be non-null here, which holds whenever a room
                // exists.
                deviceBean.setOperation(-1);
                for (SceneLinkage sceneLinkage : mSceneLinkageList) {
                    if (sceneLinkage.getDeviceID() == device.getDevID()) {
                        deviceBean.setOperation(sceneLinkage.getStatus());
                    }
                }
                mSceneEditBeanList.add(deviceBean);
            }
        }
        //2、紧急报警
        if (alarmDeviceList.size() > 0) {
            //紧急报警
            //大标题
            SceneEditBean sceneEditBean = new SceneEditBean();
            sceneEditBean.setItemType(102);
            mSceneEditBeanList.add(sceneEditBean);
            for (Device device : alarmDeviceList) {
                SceneEditBean deviceBean = new SceneEditBean();
                deviceBean.setItemType(104);
                deviceBean.setDevice(device);
                deviceBean.setOperation(-1);
                for (SceneLinkage sceneLinkage : mSceneLinkageList) {
                    if (sceneLinkage.getDeviceID() == device.getDevID()) {
                        deviceBean.setOperation(sceneLinkage.getStatus());
                    }
                }
                mSceneEditBeanList.add(deviceBean);
            }
        }
        //3、百分比/功能/未知
        if (percentDeviceList.size() > 0 || functionDeviceList.size() > 0 || unknownDeviceList.size() > 0) {
            //其他
            //大标题
            SceneEditBean sceneEditBean = new SceneEditBean();
            sceneEditBean.setItemType(103);
            mSceneEditBeanList.add(sceneEditBean);
            for (Device device : percentDeviceList) {
                SceneEditBean deviceBean = new SceneEditBean();
                deviceBean.setItemType(105);
                deviceBean.setDevice(device);
                deviceBean.setOperation(-1);
                for (SceneLinkage sceneLinkage : mSceneLinkageList) {
                    if (sceneLinkage.getDeviceID() == device.getDevID()) {
                        deviceBean.setOperation(sceneLinkage.getStatus());
                    }
                }
                mSceneEditBeanList.add(deviceBean);
            }
            for (Device device : functionDeviceList) {
                SceneEditBean deviceBean = new SceneEditBean();
                deviceBean.setItemType(106);
                deviceBean.setDevice(device);
                deviceBean.setOperation(-1);
                for (SceneLinkage sceneLinkage : mSceneLinkageList) {
                    if (sceneLinkage.getDeviceID() == device.getDevID()) {
                        deviceBean.setOperation(sceneLinkage.getStatus());
                    }
                }
                mSceneEditBeanList.add(deviceBean);
            }
            for (Device device : unknownDeviceList) {
                SceneEditBean deviceBean = new SceneEditBean();
                deviceBean.setItemType(108);
                deviceBean.setDevice(device);
                // Unknown devices are not matched against linkages, so their rows start at -1 here
                // even when the scene has a linkage for them.
                deviceBean.setOperation(-1);
                mSceneEditBeanList.add(deviceBean);
            }
        }
    }

    private void appendDrivingItem() {
        SceneEditBean sceneEditBean = new SceneEditBean();
        sceneEditBean.setItemType(4);
        mSceneEditBeanList.add(sceneEditBean);
    }

    /**
     * On success it posts EventData code 3, the same event a rename posts, and then closes the
     * screen. On failure it shows the mapped error and stays open.
     */
    private void deleteScene() {
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        LoadingUtil.showLoadingDialog(getContext(), false);
        AreaNetClient.deleteScene(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), mScene.getSceneID(),
                new DeleteSceneCallBack() {
                    @Override
                    public void onSuccess() {
                        LoadingUtil.stopLoadingDialog();
                        showShort("删除成功");
                        EventBus.getDefault().post(new EventData<>(3, null));
                        pop();
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        LoadingUtil.stopLoadingDialog();
                        showShort(SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
    }

    private void saveSceneLinkage() {
        // Saving needs at least one device from the last successful search. The check is on the
        // device list, not on the rows.
        if (mAllDeviceList == null || mAllDeviceList.size() == 0) {
            showShort("无设备");
        } else {
            List<SceneLinkage> commitSceneLinkageList = new ArrayList<>();
            // Only rows that carry a device and an operation other than -1 are sent. Header and
            // driving rows never get a device, so they are skipped. If no device has an operation,
            // an empty list is still sent.
            for (SceneEditBean bean : mSceneEditBeanList) {
                Device device = bean.getDevice();
                if (device != null && bean.getOperation() != -1) {
                    SceneLinkage sceneLinkage = new SceneLinkage();
                    sceneLinkage.setDeviceID(device.getDevID());
                    // The remote ID is filled with the device ID, the same value as deviceID.
                    sceneLinkage.setRemoteID(device.getDevID());
                    sceneLinkage.setStatus(bean.getOperation());
                    sceneLinkage.setSceneID(mScene.getSceneID());
                    commitSceneLinkageList.add(sceneLinkage);
                }
            }
            LogUtil.d(TAG, "saveSceneLinkage: " + commitSceneLinkageList);
            LoadingUtil.showLoadingDialog(getContext(), false);
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            // Unlike the other calls, this request takes no device_num. Success only shows a
            // toast; the screen stays open and is not reloaded.
            AreaNetClient.setSceneLinkage(equipment.getAreaIP(), equipment.getDevice_pwd(), mScene.getSceneID(), commitSceneLinkageList, new SetSceneLinkageCallBack() {
                @Override
                public void onSuccess() {
                    LoadingUtil.stopLoadingDialog();
                    showShort("保存成功");
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    LoadingUtil.stopLoadingDialog();
                    showShort(SmartHomeAreaUtil.getErrMsg(errCode));
                }
            });
        }
    }

    /**
     * EditSceneNameDialog makes the rename request itself. On success the local scene, the toolbar
     * title and listeners (through EventData code 3) are updated.
     */
    private void editSceneName() {
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        new EditSceneNameDialog(getContext(), equipment.getAreaIP(), equipment.getDevice_num(),
                equipment.getDevice_pwd(), mScene, new EditSceneNameDialog.EditSceneCallBack() {
            @Override
            public void onChangeSuccess(String name) {
                mScene.setName(name);
                toolBal.setTitle(name);
                EventBus.getDefault().post(new EventData<>(3, null));
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The toolbar buttons have no fixed layout IDs here, so their IDs are read from the
        // toolbar when each click comes in.
        if (viewId == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (viewId == R.id.btn_deleteScene) {
            // Deletion runs only after the user confirms in the tip dialog; cancelling does
            // nothing.
            showTipDialog("确定删除该情景吗?", new TipDialog.TipClickCallBack() {
                @Override
                public void onConfirm() {
                    deleteScene();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (viewId == R.id.btn_saveScene) {
            saveSceneLinkage();
        } else if (viewId == toolBal.getTitleIcon().getId()) {
            editSceneName();
        }
    }

    @Override
    public void onRefresh() {
        // Runs the full load chain again without the blocking dialog; searchFinish or searchFail
        // ends the swipe spinner.
        refresh(false);
    }

    /**
     * Lets the ISceneEdit side check whether a custom infrared key search is still running.
     */
    @Override
    public boolean isSearchingCustom() {
        return isSearchingCustom;
    }
}
