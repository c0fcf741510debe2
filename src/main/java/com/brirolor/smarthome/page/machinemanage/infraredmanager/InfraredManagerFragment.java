/*
 * Lists the controlling host's infrared remotes grouped by room, with one tab and one
 * InfraredListPageFragment page per room. refresh queries the host through AreaNetClient. Newer
 * hosts yield remotes by filtering the device list by type, while older hosts need a second
 * searchAllInfrared call. Either path refills mRoomList and mDeviceList and calls
 * searchDataSuccess, which regroups remotes, rebuilds tabs, updates or recreates pages and
 * restores the selected tab. Room and remote lists survive recreation in the saved Bundle, page
 * fragments through FragmentCacheUtil, and a remote chosen on a page returns here as event 4 to
 * open its learning screen.
 */
package com.brirolor.smarthome.page.machinemanage.infraredmanager;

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
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.SearchInfraredCallBack;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.util.FragmentCacheUtil;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredAirLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredBgMusicLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredCustomLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredTopBoxLearnFragment;
import com.brirolor.smarthome.page.machinemanage.infraredlearn.InfraredTvLearnFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.ui.scrolltabview.TabViewPager;
import com.brirolor.smarthome.util.DeviceTypeUtil;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.smarthome.util.SmartHomeAreaUtil;
import com.brirolor.util.ControllingMachineHolder;
import com.brirolor.util.LoadingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：红外设备列表展示
 */
public class InfraredManagerFragment extends CheckMachineFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout srl_infraredManage;

    private RcvScrollTabView mScrollTab;

    private TabViewPager mViewPager;

    private CustomToolBar toolBal;

    private List<Room> mRoomList = new ArrayList<>();
    private List<Remote> mDeviceList = new ArrayList<>();
    /**
     * Entry i holds the remotes shown on page i; reAppendDevices rebuilds it before
     * refreshViewPager reads it by index.
     */
    private List<List<Remote>> mDeviceListGroupByRoom = new ArrayList<>();
    /**
     * The same list is handed to mViewPager through setFragment, so its contents are what the
     * pager shows.
     */
    private List<InfraredListPageFragment> pageFragmentList = new ArrayList<>();

    /**
     * Tab index restored from saved state, or -1 for none; searchDataSuccess applies it once and
     * then resets it to -1.
     */
    private int lastPosition = -1;


    @Override
    public void onDestroyView() {
        // Unregisters here to match the register in onBindView, so events are received only while
        // the view exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_infrared_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View fragmentRootView) {
        // Registers before any loading starts, so page selections and reload events posted after
        // this point reach onEventMainThread.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            recoverData(savedInstanceState);
        }
        initViews();
        initListeners();
        // When restored room data exists, the screen is redrawn from it with no network call;
        // otherwise a load runs with the loading dialog.
        if (mRoomList.size() > 0) {
            searchDataSuccess();
        } else {
            refresh(true);
        }
    }

    @SuppressWarnings("unchecked")
    private void recoverData(Bundle savedInstanceState) {
        // getInt gives 0 when the key is absent.
        lastPosition = savedInstanceState.getInt("lastPosition");
        //读取数据
        mRoomList = (List<Room>) savedInstanceState.getSerializable("mRoomList");
        mDeviceList = (List<Remote>) savedInstanceState.getSerializable("mDeviceList");
        // Reuses the page instances cached under key 3 by onSaveInstanceState, so the pager gets
        // the same objects back. The cache entry is removed after reading, so it is taken only
        // once.
        if (FragmentCacheUtil.checkCache(3)) {
            List pageList = FragmentCacheUtil.getCacheFragmentList(3);
            pageFragmentList.clear();
            pageFragmentList.addAll(pageList);
            FragmentCacheUtil.removeFragmentListCache(3);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //保存当前页面
        outState.putInt("lastPosition", mScrollTab.getPosition());
        //缓存房间和设备数据
        outState.putSerializable("mRoomList", (Serializable) mRoomList);
        // Both lists are written as the objects this screen already holds; recoverData reads them
        // back under the same keys.
        outState.putSerializable("mDeviceList", (Serializable) mDeviceList);
        //缓存fragment
        if (pageFragmentList.size() > 0) {
            // Pages are kept through FragmentCacheUtil under key 3 instead of the Bundle;
            // recoverData picks them up.
            FragmentCacheUtil.cacheFragmentList(3, pageFragmentList);
        }
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        srl_infraredManage = (SwipeRefreshLayout) findView(R.id.srl_infraredManage);
        mScrollTab = (RcvScrollTabView) findView(R.id.scrollTab);
        mViewPager = (TabViewPager) findView(R.id.viewPager);
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        initViewPager();
    }

    private void initViewPager() {
        // Ties the pager to the tab view, refresh layout, fragment manager and page list. The
        // views must be found first, so it runs at the end of initViews.
        mViewPager.setScrollTabView(mScrollTab)
                .setSwipeRefreshLayout(srl_infraredManage)
                .setFragmentManager(getFragmentManager())
                .setFragment(pageFragmentList)
                .build();
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        srl_infraredManage.setOnRefreshListener(this);
        mScrollTab.setOnTabChangeListener(new RcvScrollTabView.OnTabChangeListener() {
            @Override
            public void onTabChange(int oldPosition, int newPosition) {
                // Switches pages only when the pager has a page at that index and is not already
                // on it, so a tab beyond the page count does nothing.
                if (mViewPager != null && mViewPager.getItemCount() > newPosition && mViewPager.getCurrentItem() != newPosition) {
                    mViewPager.setCurrentItem(newPosition);
                }
            }
        });
    }

    private void refresh(boolean isShowLoading) {
        // With no controlling host nothing is queried, and only the pull-to-refresh spinner is
        // stopped.
        if (checkControllingMachine()) {
            if (isShowLoading) {
                // Only the first load passes true; pull-to-refresh and event 6 pass false and show
                // no dialog.
                LoadingUtil.showLoadingDialog(getContext(), false);
            }
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            //获取房间和设备列表以筛选出所有红外设备
            AreaNetClient.searchDeviceAndRoom(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(),
                    new SearchDeviceAndRoomListCallBack() {
                        @Override
                        public void onSuccess(List<Device> deviceList, final List<Room> roomList) {
                            // Callbacks can arrive after the fragment is gone; the lists and views
                            // are touched only while it is alive, but the dialog is always stopped.
                            if (isAlive()) {
                              // Newer hosts return infrared devices in the general device list, so
                              // remotes are built from it. Each remote's id is set to the device
                              // id.
                              if (!MachineUtil.isOldMachine(equipment)) {
                                  //新主机筛选红外设备
                                  final List<Remote> remoteList = new ArrayList<>();
                                  LogUtil.d(TAG, "获取房间onSuccess: " + deviceList);
                                  for (Device device : deviceList) {
                                      if (DeviceTypeUtil.isInfraredDevice(device.getDevType())) {
                                          // Example: an infrared-type device with devID 7 in room
                                          // 2 becomes a Remote with remoteID 7, devID 7 and roomID
                                          // 2.
                                          Remote remote = new Remote();
                                          remote.setRemoteID(device.getDevID());
                                          remote.setDevID(device.getDevID());
                                          remote.setName(device.getName());
                                          remote.setRoomID(device.getRoomID());
                                          remote.setUnitCode(device.getUnitCode());
                                          remote.setDevType(device.getDevType());
                                          remoteList.add(remote);
                                      }
                                  }
                                  // The lists are cleared and refilled only once a full result has
                                  // arrived, so a failed call leaves the previous data on screen.
                                  mRoomList.clear();
                                  //更新房间数据
                                  mRoomList.addAll(roomList);
                                  mDeviceList.clear();
                                  mDeviceList.addAll(remoteList);
                                  searchDataSuccess();
                              } else {
                                  //旧主机单独获取红外遥控器
                                  AreaNetClient.searchAllInfrared(equipment.getAreaIP(), equipment.getDevice_num(), equipment.getDevice_pwd(), new SearchInfraredCallBack() {
                                      @Override
                                      public void onSuccess(List<Remote> remoteList) {
                                          if (isAlive()) {
                                              LogUtil.d(TAG, "获取遥控器onSuccess: " + remoteList);
                                              //更新房间数据
                                              mRoomList.clear();
                                              mRoomList.addAll(roomList);
                                              mDeviceList.clear();
                                              mDeviceList.addAll(remoteList);
                                              searchDataSuccess();
                                          } else {
                                              LoadingUtil.stopLoadingDialog();
                                          }
                                      }

                                      @Override
                                      public void onFail(int errCode, String errMsg) {
                                          // Failures of either call end in searchFail, which stops
                                          // the dialog and touches views only while the screen is
                                          // alive.
                                          searchFail(SmartHomeAreaUtil.getErrMsg(errCode));
                                      }
                                  });
                              }
                            } else {
                                LoadingUtil.stopLoadingDialog();
                            }
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            searchFail(SmartHomeAreaUtil.getErrMsg(errCode));
                        }
                    });
        } else {
            srl_infraredManage.setRefreshing(false);
        }
    }

    private void searchFail(String errMsg) {
        LoadingUtil.stopLoadingDialog();
        if (isAlive()) {
            srl_infraredManage.setRefreshing(false);
            showShort(errMsg);
        }
    }

    private void searchDataSuccess() {
        // Read before the tabs are rebuilt, so the selected tab survives a refresh.
        int currPage = mScrollTab.getPosition();
        reAppendDevices();
        //顶部Tab数据刷新
        refreshTopTab();
        //ViewPager刷新
        refreshViewPager();
        // A position restored after recreation takes priority over the current one, and it is
        // applied only once.
        if (lastPosition != -1) {
            currPage = lastPosition;
            lastPosition = -1;
        }
        if (mRoomList != null && mRoomList.size() > 0) {
            // Falls back to tab 0 when the index is 0 or out of range; for example, position 5
            // with 3 rooms selects tab 0.
            if (currPage > 0 && mRoomList.size() > currPage) {
                mScrollTab.setSelectedPosition(currPage);
            } else {
                mScrollTab.setSelectedPosition(0);
            }
        } else {
            // With no rooms, the tabs and pages are left empty and only a message is shown.
            showShort("无房间");
        }
        // Both indicators are stopped whichever branch ran, so a pull-to-refresh or a first load
        // always ends here.
        LoadingUtil.stopLoadingDialog();
        srl_infraredManage.setRefreshing(false);
    }

    /**
     * On new hosts there is one group per room, in room order, matching tab i and page i. A remote
     * whose room id matches no room appears on no page. On old hosts the first room's group holds
     * every remote and the other rooms' groups are empty.
     */
    private void reAppendDevices() {
        mDeviceListGroupByRoom.clear();
        if (mRoomList != null && mRoomList.size() > 0) {
            if (!MachineUtil.isOldMachine(ControllingMachineHolder.getInstance().getEquipment())) {
                //新主机
                for (Room room : mRoomList) {
                    // Example: rooms with ids 1 and 2 and remotes in rooms 2, 1 and 9 give groups
                    // [remote in room 1] and [remote in room 2]; the room-9 remote is dropped.
                    List<Remote> devices = new ArrayList<>();
                    if (mDeviceList != null) {
                        for (Remote remote : mDeviceList) {
                            if (remote.getRoomID() == room.getRoomID()) {
                                devices.add(remote);
                            }
                        }
                    }
                    mDeviceListGroupByRoom.add(devices);
                }
            } else {
                //旧主机显示所有红外
                List<Remote> remoteList = new ArrayList<>();
                if (mDeviceList != null) {
                    remoteList.addAll(mDeviceList);
                }
                mDeviceListGroupByRoom.add(remoteList);
                // Pads with empty groups so the group count equals the room count, which keeps
                // refreshViewPager's get(i) in range.
                for (int i = 1; i < mRoomList.size(); i++) {
                    mDeviceListGroupByRoom.add(new ArrayList<Remote>());
                }
            }
        }
    }

    /**
     * 顶部Tab刷新
     */
    private void refreshTopTab() {
        mScrollTab.clearTab();
        if (mRoomList != null && mRoomList.size() > 0) {
            for (Room room : mRoomList) {
                mScrollTab.addTab(room.getRoomName());
            }
        }
        mScrollTab.notifyDataSetChange();
    }

    /**
     * 处理TabViewPager数据刷新--手动更新ViewPager显示
     * 1. [页数发生变化]更新内容
     * 2. [页数不变化]更新内容
     */
    private void refreshViewPager() {
        // When the page count differs from the room count, every page is rebuilt with newInstance.
        // When it matches, the existing pages are kept and refreshed. Example: going from 3 rooms
        // to 4 creates four new pages, while 3 to 3 calls refreshData on the three that exist.
        if (mRoomList.size() != pageFragmentList.size()) {
            pageFragmentList.clear();
            if (mRoomList != null && mRoomList.size() > 0) {
                for (int i = 0, len = mRoomList.size(); i < len; i++) {
                    InfraredListPageFragment pageFragment = InfraredListPageFragment.newInstance(mDeviceListGroupByRoom.get(i));
                    pageFragmentList.add(pageFragment);
                }
            }
            mViewPager.setFragment(pageFragmentList);
            // The pager is told to redraw only while the screen is alive; the page list has
            // already been replaced either way.
            if (isAlive()) {
                mViewPager.notifyDataSetChanged();
            }
        } else {
            for (int i = 0, len = pageFragmentList.size(); i < len; i++) {
                InfraredListPageFragment pageFragment = pageFragmentList.get(i);
                // Index i pairs page i with group i, because reAppendDevices builds groups in room
                // order and the page count equals the room count here.
                pageFragment.refreshData(mDeviceListGroupByRoom.get(i));
            }
            if (isAlive()) {
                mViewPager.notifyDataSetChanged();
            }
        }
    }

    private void toInfraredDetail(Remote remote) {
        // Each case maps two or three type codes to the same learning page; any other type opens
        // nothing.
        switch (remote.getDevType()) {
            case 1:
            case 40:
                //空调
                start(InfraredAirLearnFragment.newInstance(remote));
                break;
            case 2:
            case 41:
                //电视
                start(InfraredTvLearnFragment.newInstance(remote));
                break;
            case 3:
            case 42:
                //背景音乐
                start(InfraredBgMusicLearnFragment.newInstance(remote));
                break;
            case 4:
            case 43:
                //机顶盒
                start(InfraredTopBoxLearnFragment.newInstance(remote));
                break;
            case 5:
            case 44:
            case 45:
                //自定义设备
                start(InfraredCustomLearnFragment.newInstance(remote));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left button is handled; it closes this screen.
        if (v.getId() == toolBal.getLeftBtn().getId()) {
            pop();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is already showing during a pull, so no dialog is requested.
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Action 4 comes from InfraredListPageFragment.selectRemote with the remote as data;
        // action 6 reloads without a dialog. MAIN delivery runs start() and view updates on the UI
        // thread.
        if (eventData.eventAction == 4) {
            //进入红外详情页面
            toInfraredDetail((Remote) eventData.data);
        } else if (eventData.eventAction == 6) {
            refresh(false);
        }
    }
}
