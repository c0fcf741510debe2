/*
 * Loads every room and device of the controlled host machine, groups the devices by room and shows
 * one tab and one pager page per room. refresh asks AreaNetClient for rooms and devices. On
 * success searchDataSuccess regroups the devices, rebuilds the tabs, rebuilds or updates the page
 * fragments and then reselects a tab; grouping must come first because the pages read the groups
 * by room index. The toolbar's right button puts the host into add-device mode until the tip
 * dialog or onDestroyView leaves it. Page fragments post EventData action 2 after an edit, which
 * this class answers with a full reload.
 */
package com.brirolor.smarthome.page.machinemanage.devicemanage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Device;
import com.brirolor.areasdk.sdk.bean.Room;
import com.brirolor.areasdk.sdk.callback.AddDeviceCallBack;
import com.brirolor.areasdk.sdk.callback.SearchDeviceAndRoomListCallBack;
import com.brirolor.areasdk.sdk.callback.ToAddDeviceStatusCallBack;
import com.brirolor.areasdk.sdk.callback.ToQuitAddDeviceStatusCallBack;
import com.brirolor.code.ui.avloading.AVLoadingUtil;
import com.brirolor.code.ui.dialog.TipDialog;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.util.FragmentCacheUtil;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.scrolltabview.RcvScrollTabView;
import com.brirolor.smarthome.ui.scrolltabview.TabViewPager;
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
 * 管理主机下的所有设备
 */
public class DeviceManageFragment extends CheckMachineFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    
    private List<Room> mRoomList = new ArrayList<>();//房间列表
    private List<Device> mDeviceList = new ArrayList<>();//所有的设备
    /**
     * Entry i holds the devices of mRoomList entry i, and there is one entry for every room, even
     * a room without devices.
     */
    private List<List<Device>> mDeviceListGroupByRoom = new ArrayList<>();//按照房间分组下的设备列表


    private CustomToolBar toolBal;
    private SwipeRefreshLayout srl_deviceManage;
    private TabViewPager mViewPager;
    private RcvScrollTabView mScrollTab;
    /**
     * Page i shows room i; the pager keeps this same list object, so it is refilled in place
     * instead of being reassigned.
     */
    private List<DeviceManageListPageFragment> pageFragmentList = new ArrayList<>();//viewpager 适配器的数据来源  每个房间对应一页

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_device_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // exists.
        EventBus.getDefault().register(this);
        if (savedInstanceState != null) {
            // Restores the lists and the cached page fragments; when rooms come back, the branch
            // below rebuilds the page without a network call.
            recoverData(savedInstanceState);
        }
        initViews();
        initListeners();
        if (mRoomList.size() > 0) {//如果由于系统原因  销毁重建了这个fragment 这里就会减少一次网络请求
            searchDataSuccess();
        } else {
            refresh(true);
        }
    }

    /**
     * -1 means no tab is waiting to be restored; a saved index is used once by searchDataSuccess
     * and then reset.
     */
    private int lastPosition=-1;
    private void recoverData(Bundle savedInstanceState) {
        lastPosition = savedInstanceState.getInt("lastPosition");
        mRoomList= (List<Room>) savedInstanceState.getSerializable("mRoomList");
        mDeviceList= (List<Device>) savedInstanceState.getSerializable("mDeviceList");

        // The page fragment objects travel through FragmentCacheUtil rather than the Bundle, under
        // the same key as in onSaveInstanceState; the entry is removed after copying so a later
        // restore cannot take it again.
        if (FragmentCacheUtil.checkCache(1)){
            List pageFragmentList=FragmentCacheUtil.getCacheFragmentList(1);
            this.pageFragmentList.clear();
            this.pageFragmentList.addAll(pageFragmentList);
            FragmentCacheUtil.removeFragmentListCache(1);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Still in add-device mode when the view goes away, so listening is stopped and the host
        // is asked to leave that mode.
        if (mAddStatusEquipment != null) {
            quiteAddStatus(mAddStatusEquipment);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current tab index is read back into lastPosition by recoverData.
        outState.putInt("lastPosition", mScrollTab.getPosition());
        outState.putSerializable("mRoomList", (Serializable) mRoomList);
        outState.putSerializable("mDeviceList", (Serializable) mDeviceList);

        if (pageFragmentList.size()>0){
            FragmentCacheUtil.cacheFragmentList(1,pageFragmentList);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        srl_deviceManage = (SwipeRefreshLayout) findView(R.id.srl_deviceManage);
        mScrollTab = (RcvScrollTabView) findView(R.id.scrollTab);
        mViewPager = (TabViewPager) findView(R.id.viewPager);
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        initViewPager();
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {

        // The pager is tied to the tab view, the swipe layout and the pageFragmentList object, so
        // later changes to that list reach it after a notify.
        mViewPager
                .setScrollTabView(mScrollTab)
                .setSwipeRefreshLayout(srl_deviceManage)
                .setFragmentManager(getFragmentManager())
                .setFragment(pageFragmentList)
                .build();

    }

    /**
     * 初始化listener
     */
    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        srl_deviceManage.setOnRefreshListener(this);


        mScrollTab.setOnTabChangeListener(new RcvScrollTabView.OnTabChangeListener() {
            @Override
            public void onTabChange(int lastPosition, int currentPosition) {

                // Switches only to a page that exists and is not already shown, so a tab index
                // beyond the page count is ignored.
                if (mViewPager != null && mViewPager.getItemCount() > currentPosition
                        && mViewPager.getCurrentItem() != currentPosition) {
                    mViewPager.setCurrentItem(currentPosition);
                }
            }
        });
    }

    /**
     * 去服务器获取设备和房间列表  然后刷新页面
     */
    private void refresh(boolean isPullRefresh) {
        // Without a controlling machine only the swipe indicator is stopped. A true argument shows the blocking
        // loading dialog; swipe refresh passes false because the SwipeRefreshLayout shows its own
        // indicator.
        if (checkControllingMachine()) {
            if (isPullRefresh){
                LoadingUtil.showLoadingDialog(getContext());
            }
            Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            AreaNetClient.searchDeviceAndRoom(equipment.getAreaIP(), equipment.getDevice_num(),
                    equipment.getDevice_pwd(), new SearchDeviceAndRoomListCallBack() {
                        @Override
                        public void onSuccess(List<Device> allDeviceList, List<Room> roomList) {
                            // Contents are replaced in place; the old lists are kept when the
                            // request fails.
                            mRoomList.clear();
                            mRoomList.addAll(roomList);
                            mDeviceList.clear();
                            mDeviceList.addAll(allDeviceList);
                            searchDataSuccess();
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // Both indicators are stopped, because refresh may have started either
                            // one; the old rooms and devices stay on screen.
                            LoadingUtil.stopLoadingDialog();
                            srl_deviceManage.setRefreshing(false);
                            showShort("获取失败: " + errMsg);
                        }
                    });
        } else {
            srl_deviceManage.setRefreshing(false);
        }
    }

    /**
     * 搜索数据成功
     */
    private void searchDataSuccess() {

        // Read before refreshTopTab clears the tabs. For example, tab 2 with three rooms stays 2,
        // but if the rooms drop to two, index 2 is out of range and tab 0 is chosen.
        int position = mScrollTab.getPosition();
        reAppendDevices();
        refreshTopTab();
        refreshViewPager();
        // A saved index from a recreated fragment takes the place of the current tab, but only
        // once.
        if (lastPosition!=-1){
            position=lastPosition;
            lastPosition=-1;
        }
        // With no rooms no tab is selected; index 0 is also the fallback for any index that no
        // longer exists.
        if (mRoomList.size() > 0) {
            if (position > 0 && mRoomList.size() > position) {

                mScrollTab.setSelectedPosition(position);
            } else {
                mScrollTab.setSelectedPosition(0);
            }
        }
        LoadingUtil.stopLoadingDialog();
        srl_deviceManage.setRefreshing(false);
    }

    /**
     * 重新对设备分组  得到mDeviceListGroupByRoom数据用于更新页面
     */
    private void reAppendDevices() {
        // Example: rooms A (id 1) and B (id 2) and devices d1 in room 1, d2 in room 2, d3 in room
        // 3 give [[d1], [d2]]; d3 matches no room and appears on no page.
        mDeviceListGroupByRoom.clear();
        if (mRoomList != null) {
            for (Room room : mRoomList) {
                List<Device> list = new ArrayList<>();
                if (mDeviceList!=null){
                    for (Device device : mDeviceList) {
                        if (device.getRoomID()==room.getRoomID()) {
                            list.add(device);
                        }
                    }
                }

                mDeviceListGroupByRoom.add(list);
            }
        }
    }

    /**
     * 刷新页面上部的tab标签
     */
    private void refreshTopTab() {
        // Tabs are rebuilt in room order, so tab index, room index and page index line up.
        mScrollTab.clearTab();
        if (mRoomList != null&&mRoomList.size()>0) {
            for (Room room : mRoomList) {
                mScrollTab.addTab(room.getRoomName());
            }
        }
        mScrollTab.notifyDataSetChange();
    }

    /**
     * 刷新viewPager的数据  这里刷新数据分两种场景 一种是viewPager适配器的数量和房间数量相等，说明页面没有新增房间。
     * 另一种情况是viewPager适配器的数量和房间数量不等，说明房间有所变化。
     */
    private void refreshViewPager() {

        // A changed room count rebuilds every page; an equal count feeds new data into the
        // existing pages. For example, three rooms and three pages means three refreshData calls,
        // while four rooms means four new fragments.
        if (mRoomList.size() != pageFragmentList.size()) {
            pageFragmentList.clear();
            if (mRoomList != null&&mRoomList.size()>0) {
                for (int i = 0, length = mRoomList.size(); i < length; i++) {
                    DeviceManageListPageFragment pageFragment = DeviceManageListPageFragment.newInstance(mRoomList.get(i),
                            mRoomList, mDeviceListGroupByRoom.get(i), mDeviceList);
                    pageFragmentList.add(pageFragment);
                }
            }
            mViewPager.setFragment(pageFragmentList);
            mViewPager.notifyDataSetChanged();
        } else {
            for (int i = 0, length = pageFragmentList.size(); i < length; i++) {
                DeviceManageListPageFragment pageFragment = pageFragmentList.get(i);
                // Pairs page i with room i by position only, so with the same count a reordered
                // room list just moves data between the existing pages.
                pageFragment.refreshData(mRoomList.get(i),
                        mRoomList, mDeviceListGroupByRoom.get(i), mDeviceList);
            }
            mViewPager.notifyDataSetChanged();
        }

    }

    /**
     * Set only after the host has entered add-device mode, and cleared by quiteAddStatus, so
     * onDestroyView knows whether a quit is still owed.
     */
    private Equipment mAddStatusEquipment;//处于添加设备状态的主机

    /**
     * 进入到设备添加状态
     */
    private void toAddStatus() {
        if (checkControllingMachine()) {
            LoadingUtil.showLoadingDialog(getContext());
            final Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
            AreaNetClient.toAddDeviceStatus(equipment.getAreaIP(), equipment.getDevice_num(),
                    equipment.getDevice_pwd(), new ToAddDeviceStatusCallBack() {
                        @Override
                        public void onSuccess() {
                            LoadingUtil.stopLoadingDialog();
                            // Recorded only after the host accepted the request, so onDestroyView
                            // never tries to quit a mode that was never entered.
                            mAddStatusEquipment = equipment;
                            // Each reported device gives a toast, the first tab and a reload
                            // without the blocking dialog; the isAlive check skips this once the
                            // fragment is gone.
                            AreaNetClient.startListenAddDevice(new AddDeviceCallBack() {
                                @Override
                                public void onSuccess(Device device) {
                                    if (isAlive()) {
                                        showShort("添加" + (device == null ? "" : device.getName()) + "成功");
                                        mScrollTab.setSelectedPosition(0);
                                        refresh(false);
                                    }
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                    showShort("添加失败:" + SmartHomeAreaUtil.getErrMsg(errCode));
                                }
                            });
                            // Both buttons leave add-device mode; only the confirm button also
                            // reloads and selects the first tab.
                            showTipDialog("主机已进入添加设备状态，请操作设备进行添加", false, "退出", "完成", new TipDialog.TipClickCallBack() {
                                @Override
                                public void onConfirm() {
                                    if (isAlive()) {
                                        quiteAddStatus(equipment);
                                        mScrollTab.setSelectedPosition(0);
                                        refresh(false);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    quiteAddStatus(equipment);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            showShort("进入添加设备状态失败:" + SmartHomeAreaUtil.getErrMsg(errCode));
                            LoadingUtil.stopLoadingDialog();
                        }
                    });
        }

    }

    /**
     * 退出设备添加状态
     *
     * @param equipment 当前控制的主机
     */
    private void quiteAddStatus(Equipment equipment) {
        // Cleared first so onDestroyView will not quit a second time, and listening stops before
        // the quit request goes out. A failed quit only shows a toast.
        mAddStatusEquipment = null;
        AreaNetClient.stopListenAddDevice();
        AreaNetClient.toQuitAddDeviceStatus(equipment.getAreaIP(), equipment.getDevice_num()
                , equipment.getDevice_pwd(), new ToQuitAddDeviceStatusCallBack() {

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        showShort("退出添加设备状态失败:" + SmartHomeAreaUtil.getErrMsg(errCode));
                    }

                    @Override
                    public void onSuccess() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compares view ids, so only the toolbar's two buttons react and any other view is
        // ignored.
        if (id == toolBal.getLeftBtn().getId()) {
            pop();
        } else if (id == toolBal.getRightBtn().getId()) {
            toAddStatus();
        }
    }

    @Override
    public void onRefresh() {
        // Passes false because the SwipeRefreshLayout already shows its own indicator.
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        // Action 2 is what DeviceManageListPageFragment posts after an edit; the reload runs on
        // the main thread with the blocking dialog.
        if (eventData.eventAction == 2) {
            refresh(true);
        }
    }
}
