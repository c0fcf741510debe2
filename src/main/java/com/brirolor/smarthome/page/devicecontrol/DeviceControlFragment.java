/*
 * Shows the controlling host's rooms as scrollable tabs, each paging to a
 * DeviceControlPageFragment with that room's devices, and lets the user switch scenes from the
 * toolbar's right text. Data comes either from the local network through AreaNetClient or from the
 * platform REST API through RestClient, chosen by machine type, dtid and
 * SmartHomeAreaUtil.currentNetMode. Both paths fill mRoomList and mDeviceList and then call
 * searchDevicesAndRoomsSuccess, which groups devices by room, rebuilds tabs and pages, and
 * restores the selected tab. Scenes are fetched after devices and only change the toolbar label
 * and mSceneList. Event bus messages trigger refreshes or open a device-specific control page.
 */
package com.brirolor.smarthome.page.devicecontrol;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.bean.Scene;
import com.brirolor.areasdk.sdk.callback.ControlSceneCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredCallBack;
import com.brirolor.areasdk.sdk.callback.SearchSceneCallBack;
import com.brirolor.code.http.RestClient;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultDataCallBack;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.global.util.FragmentCacheUtil;
import com.brirolor.global.util.Utils;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.DestroyRemoveMachineFragment;
import com.brirolor.smarthome.bean.ControlDevice;
import com.brirolor.smarthome.bean.ControlDeviceBean;
import com.brirolor.smarthome.bean.ControlRoom;
import com.brirolor.smarthome.bean.ControlScene;
import com.brirolor.smarthome.enums.FreshKey;
import com.brirolor.smarthome.page.devicecontrol.doorlock.DoorLockMainFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredAirControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredBgMusicControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredCustomControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTopBoxControlFragment;
import com.brirolor.smarthome.page.devicecontrol.infrared.InfraredTvControlFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.ui.scrolltabview.TabViewPager;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.smarthome.util.TestUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed to SceneControlDialog as its ISceneControl, so a scene picked there comes back through
 * controlScene(position), where position indexes mSceneList.
 */
public class DeviceControlFragment extends DestroyRemoveMachineFragment implements ISceneControl, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RcvScrollTabView mScrollTab;
    private TabViewPager mViewPager;
    /**
     * Rooms in tab order; index i here matches tab i, page fragment i and mDeviceListGroupByRoom
     * entry i.
     */
    private List<ControlRoom> mRoomList = new ArrayList<>();
    /**
     * Flat device list before grouping; each device's room id is compared with a room id parsed
     * from its string form.
     */
    private List<ControlDevice> mDeviceList = new ArrayList<>();
    /**
     * Replaced as a whole on each scene fetch rather than cleared, and can become null when the
     * LAN SDK returns a null scene list.
     */
    private List<ControlScene> mSceneList = new ArrayList<>();
    /**
     * Rebuilt by reAppendDevices on every successful load, one inner list per room, kept parallel
     * to mRoomList.
     */
    private List<List<ControlDevice>> mDeviceListGroupByRoom = new ArrayList<>();
    /**
     * The same list instance is handed to the pager in initViewPager and later cleared, refilled
     * or updated in place by refreshViewPager.
     */
    private List<DeviceControlPageFragment> pageFragmentList = new ArrayList<>();
    /**
     * Zero means no current scene, which makes searchSceneSuccess fall back to the default label.
     */
    private int mCurrentSceneID = 0;
    private CustomToolBar toolBal;
    /**
     * Kept in a field so a later event can cancel the dialog if it is still showing.
     */
    private ControlDeviceDialog controlDeviceDialog;

    private SwipeRefreshLayout srl_deviceManage;

    /**
     * Minus one means no pending restore; a restored tab index is applied once by
     * searchDevicesAndRoomsSuccess and then reset.
     */
    private int lastPosition = -1;

    @Override
    public void onResume() {
        super.onResume();
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The casts rely on the lists being ArrayList instances, which implement Serializable; the
        // bundle write also needs every element to be serializable.
        outState.putInt("lastPosition", mScrollTab.getPosition());
        outState.putSerializable("mRoomList", (Serializable) mRoomList);
        outState.putSerializable("mDeviceList", (Serializable) mDeviceList);
        if (pageFragmentList.size() > 0) {
            // Page fragments go to FragmentCacheUtil under key 2 instead of the bundle, and only
            // when pages exist; recoverData takes them back and removes the entry.
            FragmentCacheUtil.cacheFragmentList(2, pageFragmentList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_device_control;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // Restoring runs before initViews so initViewPager receives the restored page fragments.
        if (savedInstanceState != null) {
            recoverData(savedInstanceState);
        }

        initViews();
        initListeners();

        //如果之前有数据，直接展示
        if (mRoomList.size() > 0) {
            searchDevicesAndRoomsSuccess();
        } else {
            // With no restored rooms the first load passes true, so a loading dialog is shown.
            refresh(true);
        }
    }

    private void recoverData(Bundle savedInstanceState) {
        lastPosition = savedInstanceState.getInt("lastPosition");
        mRoomList = (List<ControlRoom>) savedInstanceState.getSerializable("mRoomList");
        mDeviceList = (List<ControlDevice>) savedInstanceState.getSerializable("mDeviceList");
        // The cache entry is removed right after copying, so a later restore without a fresh save
        // finds nothing stale.
        if (FragmentCacheUtil.checkCache(2)) {
            List<DeviceControlPageFragment> deviceControlPageFragments = FragmentCacheUtil.getCacheFragmentList(2);
            // Cleared and refilled rather than reassigned, keeping the same list instance that
            // initViewPager later passes to the pager.
            pageFragmentList.clear();
            pageFragmentList.addAll(deviceControlPageFragments);
            FragmentCacheUtil.removeFragmentListCache(2);
        }
    }

    private void initViews() {
        srl_deviceManage = findView(R.id.srl_deviceManage);
        mScrollTab = findView(R.id.scrollTab);
        mViewPager = findView(R.id.viewPager);
        toolBal = findView(R.id.toolBal);

        // 根据主机类型来设置右边按钮的显示与隐藏
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Old machines hide the scene button; other machines show the default label until
        // searchSceneSuccess sets a scene name.
        if (MachineUtil.isOldMachine(equipment)) {
            toolBal.getRightTextView().setVisibility(View.GONE);
        } else {
            toolBal.getRightTextView().setText("情景");
        }

        initViewPager();
    }

    private void initViewPager() {
        // Links the pager to the tab view and swipe layout so paging and tab selection stay in
        // step.
        mViewPager.setScrollTabView(mScrollTab)
                .setSwipeRefreshLayout(srl_deviceManage)
                .setFragmentManager(getFragmentManager())
                .setFragment(pageFragmentList)
                .build();
    }


    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightTextView().setOnClickListener(this);
        srl_deviceManage.setOnRefreshListener(this);
        mScrollTab.setOnTabChangeListener(new RcvScrollTabView.OnTabChangeListener() {
            @Override
            public void onTabChange(int lastPosition, int currentPosition) {
                // Skips positions with no page yet and selections the pager is already showing.
                if (mViewPager != null && mViewPager.getItemCount() > currentPosition && mViewPager.getCurrentItem() != currentPosition) {
                    mViewPager.setCurrentItem(currentPosition);
                }
            }
        });
    }


    //刷新数据
    private void refresh(boolean tag) {
        // The tag only decides whether a loading dialog appears; pull-to-refresh passes false
        // because the swipe spinner is already visible.
        if (checkControllingMachine()) {
            //旧主机只能通过局域网得到数据；dtid为1或2的主机按当前网络模式选择局域网或广域网，其他主机通过广域网得到数据
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            int dtid = equipment.getDtid();
            if (MachineUtil.isOldMachine(equipment)) {
                if (SmartHomeAreaUtil.currentNetMode == 1) {
                    refreshFromArea(equipment, tag);
                } else {
                    searchDataFail("请检查是否跟主机处于同一局域网");
                }
            } else if (dtid == 1 || dtid == 2) {
                if (SmartHomeAreaUtil.currentNetMode == 1) {
                    refreshFromArea(equipment, tag);
                } else {
                    refreshFromWan(equipment, tag);
                }
            } else {
                refreshFromWan(equipment, tag);
            }
        } else {
            // When the host check fails, only the swipe spinner is stopped and no request is sent.
            srl_deviceManage.setRefreshing(false);
        }
    }

    //从平台获取数据刷新
    private void refreshFromWan(Equipment equipment, boolean isVisibility) {
        // The dialog is stopped later by either searchDevicesAndRoomsSuccess or searchDataFail.
        if (isVisibility) {
            LoadingUtil.showLoadingDialog(getContext());
        }
        RestClient.builder()
                .exitPageAutoCancel(this)
                .url("/api/app/ctrl/GetDeviceList")
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .callback(new ResultDataCallBack<ControlDeviceBean>(ControlDeviceBean.class) {
                    @Override
                    public void onSuccess(ControlDeviceBean controlDeviceBean) {
                        // Response rooms and devices replace the current contents of both lists
                        // before the pages are rebuilt.
                        List<ControlRoom> rooms = controlDeviceBean.getRooms();
                        List<ControlDevice> devices = controlDeviceBean.getDevices();
                        mRoomList.clear();
                        mRoomList.addAll(rooms);
                        mDeviceList.clear();
                        mDeviceList.addAll(devices);
                        // Devices are shown before the scene request starts, so a failed scene
                        // request still leaves the rooms on screen.
                        searchDevicesAndRoomsSuccess();
                        // 查询情景列表  设置顶部右边按钮
                        RestClient.builder()
                                .url("/api/app/ctrl/GetSceneList")
                                .param("account", SessionCache.get().getAccount())
                                .param("devId", equipment.getDevice_num())
                                .callback(new ResultListCallBack<ControlScene>(ControlScene.class) {
                                    @Override
                                    public void onSuccess(List<ControlScene> controlScenes) {
                                        // Only the first active scene is taken. If none is active,
                                        // mCurrentSceneID is 0. Scene ids must
                                        // be numeric strings, or parseInt throws.
                                        mSceneList = controlScenes;
                                        mCurrentSceneID = 0;

                                        int size = controlScenes.size();
                                        for (int i = 0; i < size; i++) {
                                            ControlScene cs = controlScenes.get(i);
                                            if (cs.isActive()) {
                                                mCurrentSceneID = Integer.parseInt(cs.getId());
                                                break;
                                            }
                                        }

                                        // Example: scenes with id "3" inactive and id "7" active
                                        // give mCurrentSceneID 7, and searchSceneSuccess then
                                        // shows the second scene's name.
                                        searchSceneSuccess();
                                    }

                                    // A scene fetch failure is ignored; mSceneList and the toolbar
                                    // label keep their previous values.
                                    @Override
                                    public void onFail(String code, String errorMsg) {
                                    }
                                })
                                .build()
                                .post();
                    }

                    @Override
                    public void onFail(String code, String errorMsg) {
                        // The server's error message is shown as a toast and both loading
                        // indicators are stopped.
                        searchDataFail(errorMsg);
                    }
                })
                .build()
                .post();
    }

    //从局域网sdk获取刷新
    private void refreshFromArea(final Equipment equipment, boolean isVisibility) {
        if (isVisibility) {
            LoadingUtil.showLoadingDialog(getContext(), false);
        }
        // Calls chain: devices and rooms, then learned infrared remotes, then scenes for newer
        // machines; the lists change only after both of the first two calls succeed, so a failure
        // in either leaves the old data displayed.
        AreaNetClient.searchDeviceAndRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchDeviceAndRoomListCallBack() {
            @Override
            public void onSuccess(final List<Device> deviceList, final List<Room> roomList) {
                // 如果是新型触摸屏，还要获取情景
                AreaNetClient.searchLearnedInfrared(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchInfraredCallBack() {
                    @Override
                    public void onSuccess(List<Remote> list) {

                        mRoomList.clear();
                        mRoomList.addAll(roomToControlRoom(roomList));
                        mDeviceList.clear();

                        // Newer machines keep every non-infrared device, but an infrared device
                        // only when a learned remote has the same id.
                        if (!MachineUtil.isOldMachine(equipment)) {
                            for (Device device : deviceList) {
                                if (!DeviceTypeUtil.isInfraredDevice(device.getDevType())) {
                                    mDeviceList.add(DeviceTypeUtil.deviceToControlDevice(device));
                                } else {//控制设备列表的红外设备不在已学习的红外设备里，不添加
                                    // Example: infrared devices with ids 12 and 15 and learned
                                    // remotes with remote ids 12 and 20 keep only device 12.
                                    for (Remote remote : list) {
                                        if (remote.getRemoteID() == device.getDevID()) {
                                            mDeviceList.add(DeviceTypeUtil.deviceToControlDevice(device));
                                            break;
                                        }
                                    }
                                }
                            }
                            // Devices are rendered before the scene request, so scene failures
                            // don't block the device pages.
                            searchDevicesAndRoomsSuccess();
                            AreaNetClient.searchScene(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchSceneCallBack() {
                                @Override
                                public void onSuccess(List<Scene> list, int currentSceneID) {
                                    // The LAN SDK reports the current scene id directly, whereas
                                    // the WAN path scans for the first active scene.
                                    mCurrentSceneID = currentSceneID;
                                    // May be null when the SDK list is null; searchSceneSuccess
                                    // checks the list with Utils.isListNotNull before reading it.
                                    mSceneList = sceneToControlScene(list);
                                    searchSceneSuccess();
                                }

                                // A scene failure here is ignored, leaving the label and
                                // mSceneList unchanged.
                                @Override
                                public void onFail(int errCode, String errorMsg) {
                                }
                            });
                        } else {
                            // Old machines skip the remote-id matching: all devices are added,
                            // then every learned remote is appended as a device.
                            mDeviceList.addAll(DeviceTypeUtil.deviceToControlDevice(deviceList));
                            mDeviceList.addAll(remoteToControlDevice(list));
                            searchDevicesAndRoomsSuccess();
                        }

                    }

                    @Override
                    public void onFail(int errCode, String errorMsg) {
                        // The SDK error code is translated through SmartHomeAreaUtil.getErrMsg,
                        // and the SDK's own message is discarded.
                        searchDataFail(SmartHomeAreaUtil.getErrMsg(errCode));
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                searchDataFail(SmartHomeAreaUtil.getErrMsg(errCode));
            }
        });
    }

    /**
     * Null in gives null out; ids become strings by concatenation and are parsed back with
     * Integer.parseInt when used. The active flag is not copied, so LAN scenes rely on the
     * separately reported current scene id.
     */
    private List<ControlScene> sceneToControlScene(List<Scene> list) {
        if (list == null) return null;
        List<ControlScene> controlScenes = new ArrayList<>();
        for (Scene scene : list) {
            ControlScene controlScene = new ControlScene();
            controlScene.setId(scene.getSceneID() + "");
            controlScene.setName(scene.getName());
            controlScenes.add(controlScene);
        }
        return controlScenes;
    }

    /**
     * Null in gives null out; room ids become strings, which reAppendDevices parses back to int
     * for matching.
     */
    private List<ControlRoom> roomToControlRoom(List<Room> list) {
        if (list == null) return null;
        List<ControlRoom> controlRooms = new ArrayList<>();
        for (Room room : list) {
            ControlRoom controlRoom = new ControlRoom();
            controlRoom.setId(room.getRoomID() + "");
            controlRoom.setName(room.getRoomName());
            controlRooms.add(controlRoom);
        }
        return controlRooms;
    }

    //旧的触屏，控制设备列表要把红外和普通的设备加起来
    private List<ControlDevice> remoteToControlDevice(List<Remote> list) {
        if (list == null) return null;
        List<ControlDevice> devices = new ArrayList<>();
        for (Remote remote : list) {
            ControlDevice device = new ControlDevice();
            device.setId(remote.getDevID() + "");
            device.setRoomId(remote.getRoomID());
            device.setName(remote.getName());
            device.setUnitCode(remote.getUnitCode());
            device.setType(remote.getDevType());
            device.setSwitchState(remote.getStatus());
            devices.add(device);
        }
        return devices;
    }

    private void addTestData() {
        mRoomList.clear();
        mDeviceList.clear();
        mRoomList.addAll(TestUtil.getTestRoomList());
        mDeviceList.addAll(TestUtil.getTestDeviceList());
    }

    private void searchDevicesAndRoomsSuccess() {
        // Network callbacks can arrive after the fragment is no longer alive; the guard stops them
        // from touching views then.
        if (!isAlive()) return;

        // The tab position is read before tabs are cleared and rebuilt, so the user's current room
        // can be selected again afterwards.
        int selectPage = mScrollTab.getPosition();

        //得到 房间分组的设备列表
        reAppendDevices();

        //刷新标签数据
        refreshTopTab();

        //刷新ViewPager
        refreshViewPager();

        // A restored position wins over the current tab, and it is used only once.
        if (lastPosition != -1) {
            selectPage = lastPosition;
            lastPosition = -1;
        }

        if (mRoomList.size() > 0) {
            // Example with three rooms: selectPage 2 selects tab 2, while 3, 0 or -1 select tab 0.
            // With no rooms, nothing is selected.
            if (selectPage <= 0 || mRoomList.size() <= selectPage) {
                mScrollTab.setSelectedPosition(0);
            } else {
                mScrollTab.setSelectedPosition(selectPage);
            }
        }

        // Stops whichever indicator the load started, the loading dialog or the swipe spinner.
        LoadingUtil.stopLoadingDialog();
        srl_deviceManage.setRefreshing(false);
    }

    private void searchSceneSuccess() {
        // Falls back to the default label when there is no current scene or no scene list.
        if (mCurrentSceneID == 0 || !Utils.isListNotNull(mSceneList)) {
            toolBal.getRightTextView().setText("情景");
            return;
        }
        // Uses the first scene whose parsed id equals mCurrentSceneID; if none matches, the label
        // stays as it was.
        for (ControlScene controlScene : mSceneList) {
            if (Integer.parseInt(controlScene.getId()) == mCurrentSceneID) {
                toolBal.getRightTextView().setText(controlScene.getName());
                return;
            }
        }
    }

    private void searchDataFail(final String object) {
        // Shows the message and stops both indicators, leaving the existing lists and pages
        // untouched.
        if (!isAlive()) return;
        String msg = object;
        showShort(msg);

        LoadingUtil.stopLoadingDialog();
        srl_deviceManage.setRefreshing(false);
    }

    //情景控制完成显示
    private void controlSceneSuccess(int position) {
        if (!isAlive()) return;
        LoadingUtil.stopLoadingDialog();
        showShort("控制成功");
        // Reads the scene at the same position from mSceneList when the command finishes, and
        // shows its name as the current scene.
        ControlScene controlScene = mSceneList.get(position);
        toolBal.getRightTextView().setText(controlScene.getName());
    }

    private void controlSceneFail(String object) {
        // Only the loading dialog is stopped and the message shown; the toolbar label keeps the
        // previous scene.
        if (!isAlive()) return;
        LoadingUtil.stopLoadingDialog();
        String msg = object;
        showShort(msg);
    }


    //对设备列表重新组装，按照房间id分组
    private void reAppendDevices() {
        // Cleared first so it never keeps groups from an earlier load; with no rooms it stays
        // empty, a toast is shown and refreshViewPager builds no pages.
        mDeviceListGroupByRoom.clear();
        int size = mRoomList.size();
        if (mRoomList == null || size <= 0) {
            showShort("无房间");
            return;
        }
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Each room gets its own list, even an empty one, so index i always lines up with room i.
        for (int i = 0; i < size; i++) {
            ControlRoom controlRoom = mRoomList.get(i);
            List<ControlDevice> deviceList = new ArrayList<>();

            if (mDeviceList != null) {
                for (ControlDevice controlDevice : mDeviceList) {
                    // For old machines the first room receives every device, and later rooms still
                    // receive their matching ones. Example: rooms with ids 1 and 2 and one device
                    // in room 2 put that device in both lists. Each check parses the room id, so a
                    // non-numeric id throws NumberFormatException.
                    if (controlDevice.getRoomId() == Integer.parseInt(controlRoom.getId()) ||
                            i == 0 && MachineUtil.isOldMachine(equipment)) {//旧的触屏，如果遍历到是第一个房间，直接加进去
                        deviceList.add(controlDevice);
                    }
                }
            }
            mDeviceListGroupByRoom.add(deviceList);
        }
    }

    private void refreshTopTab() {
        // Tabs are rebuilt from scratch on every load, then the tab view is notified once.
        mScrollTab.clearTab();
        if (mRoomList != null && mRoomList.size() > 0) {
            for (ControlRoom controlRoom : mRoomList) {
                mScrollTab.addTab(controlRoom.getName());
            }
        }
        mScrollTab.notifyDataSetChange();
    }

    private void refreshViewPager() {

        // Example: four rooms with four existing fragments update each fragment in place through
        // refreshData; five rooms with four fragments discard them all and create five new ones.
        int pageCount = mRoomList.size();
        int fragmentCount = pageFragmentList.size();

        if (pageCount != fragmentCount) {
            pageFragmentList.clear();
            if (mRoomList != null && mRoomList.size() > 0) {
                int pageCountRe = mRoomList.size();
                for (int i = 0; i < pageCountRe; i++) {
                    // Relies on reAppendDevices having already filled one group per room.
                    DeviceControlPageFragment pageFragment = DeviceControlPageFragment.newInstance(mRoomList.get(i), mRoomList, mDeviceListGroupByRoom.get(i));
                    pageFragmentList.add(pageFragment);
                }
            }
            // The pager gets the same list instance again, then is told the set of pages changed.
            mViewPager.setFragment(pageFragmentList);
            mViewPager.notifyDataSetChanged();
        } else {
            // Existing fragments, restored ones included, are kept and only handed the new room,
            // room list and device group.
            fragmentCount = pageFragmentList.size();
            for (int i = 0; i < fragmentCount; i++) {
                pageFragmentList.get(i).refreshData(mRoomList.get(i), mRoomList, mDeviceListGroupByRoom.get(i));
            }
            mViewPager.notifyDataSetChanged();
        }

    }


    @Override
    public void controlScene(final int position) {
        // Invalid positions and a failed host check return quietly, without a toast.
        if (!checkControllingMachine()) {
            return;
        }
        if (mSceneList == null || mSceneList.size() <= position) {
            return;
        }

        // Routing differs from refresh: old machines use the LAN, dtid 3 uses the platform, and
        // every other dtid follows the current network mode.
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // 如果是旧主机 走局域网
        if (MachineUtil.isOldMachine(equipment)) {
            controlSceneByArea(position);
        } else if (equipment.getDtid() == 3) {
            controlSceneByWan(position);
        } else {
            if (SmartHomeAreaUtil.currentNetMode == 1) {
                controlSceneByArea(position);
            } else {
                controlSceneByWan(position);
            }
        }

    }

    // 控制场景-局域网
    private void controlSceneByArea(final int position) {
        // The LAN path shows its own dialog, whereas the platform path asks the request builder
        // for one.
        LoadingUtil.showLoadingDialog(getContext());
        ControlScene controlScene = mSceneList.get(position);
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // The LAN command sends the host IP, the password and the scene id parsed to int, but no
        // device number.
        AreaNetClient.controlScene(equipment.getAreaIP(), equipment.getDevice_pwd(), Integer.parseInt(controlScene.getId()), new ControlSceneCallBack() {
            @Override
            public void onSuccess() {
                controlSceneSuccess(position);
            }

            @Override
            public void onFail(int errCode, String errorMsg) {
                controlSceneFail(SmartHomeAreaUtil.getErrMsg(errCode));

            }
        });
    }

    // 控制场景-广域网
    private void controlSceneByWan(final int position) {

        ControlScene controlScene = mSceneList.get(position);
        final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        RestClient.builder()
                .loading(getContext())
                .exitPageAutoCancel(this)
                .url("/api/app/ctrl/StartScene")
                .param("account", SessionCache.get().getAccount())
                .param("devId", equipment.getDevice_num())
                .param("sceneId", controlScene.getId())
                .callback(new ResultDataCallBack<String>(String.class) {
                    @Override
                    public void onSuccess(String s) {
                        controlSceneSuccess(position);
                    }

                    @Override
                    public void onFail(String code, String errorMsg) {
                        controlSceneFail(errorMsg);
                    }
                })
                .build()
                .post();
    }


    private void checkToDoorLock(Equipment equipment) {
        // Old machines only get a toast; every other machine, dtid 3 or not, opens
        // DoorLockMainFragment.
        if (MachineUtil.isOldMachine(equipment)) {
            showShort("此主机不支持智能门锁");
        } else if (equipment.getDtid() == 3) {
            start(new DoorLockMainFragment());

        } else {
            start(new DoorLockMainFragment());
        }


    }

    @Override
    public void onClick(View v) {
        // The left button leaves the page; the right text opens the scene picker, but only when
        // scenes exist.
        if (v.getId() == toolBal.getLeftBtn().getId()) {
            popOrfinishIfIsOnly();
        } else if (v.getId() == toolBal.getRightTextView().getId()) {
            //情景切换
            if (Utils.isListNotNull(mSceneList)) {
                new SceneControlDialog(getContext(), this, mSceneList).show();
            } else {
                showShort("无情景，请重新刷新");
            }

        }
    }

    @Override
    public void onRefresh() {
        //刷新数据
        refresh(false);
    }

    @Override
    protected boolean useEventBus() {
        // Turns on event bus registration so onEventMainThread receives EventData posts.
        return true;
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which the view updates and page starts
     * below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData data) {
        // Action 2 refreshes with a dialog; action 7 first cancels an open control dialog, then
        // refreshes; action 5 carries a ControlDevice in data.data and opens a page for its type.
        if (data.eventAction == 2) {
            //刷新数据
            refresh(true);
        } else if (data.eventAction == 7) {
            if (controlDeviceDialog != null && controlDeviceDialog.isShowing()) {
                controlDeviceDialog.cancel();
            }
            LogUtil.d(TAG, "onEventMainThread: 网络状态变化，进行刷新");
            refresh(true);
        } else if (data.eventAction == 5) {
            final ControlDevice controlDevice = (ControlDevice) data.data;
            // Type pairs 1/40, 2/41, 3/42 and 4/43, plus the group 5/44/45, each open one infrared
            // control fragment for the device.
            switch (controlDevice.getType()) {
                case 1:
                case 40://空调
                    start(InfraredAirControlFragment.newInstance(controlDevice));
                    break;
                case 2:
                case 41://TV
                    start(InfraredTvControlFragment.newInstance(controlDevice));
                    break;
                case 3:
                case 42://背景音乐
                    start(InfraredBgMusicControlFragment.newInstance(controlDevice));
                    break;
                case 4:
                case 43:
                    start(InfraredTopBoxControlFragment.newInstance(controlDevice));
                    break;
                case 5:
                case 44:
                case 45:
                    start(InfraredCustomControlFragment.newInstance(controlDevice));
                    break;
                case 25:
                    // Type 25 opens a dialog over all FreshKey values instead of a new page; the
                    // field keeps it so action 7 can cancel it.
                    controlDeviceDialog = new ControlDeviceDialog(getContext(), controlDevice, FreshKey.values(), new ControlDeviceDialog.ControlDeviceCallBack() {
                        @Override
                        public void onControlSuccess() {
                            showShort("控制成功");
                        }
                    });
                    controlDeviceDialog.show();
                    break;
                default:
                    // Any other type opens door lock handling if DeviceTypeUtil reports a door
                    // lock, and otherwise only shows a toast.
                    if (DeviceTypeUtil.isDoorLockDevice(controlDevice.getType())) {
                        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
                        checkToDoorLock(equipment);
                    } else {
                        showShort("开发中");
                    }
                    break;
            }
        }
    }
}
