/*
 * Shows the hosts added to the signed-in account and sends the user on to add, edit or manage
 * them. On bind it registers with EventBus, finds its views, sets up the adapter over the shared
 * mMachineList and requests the host list with a loading dialog. A successful reply is merged with
 * the hosts cached by MachineCacheUtil, then either fills the list or shows the add panel if
 * nothing came back. Pull-to-refresh reloads without the dialog, and an EventData whose action is
 * 1 reloads with it. Row taps come back through the IMachineList methods and open the edit or
 * manage page.
 */
package com.brirolor.smarthome.page.machinemanage.machinelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.code.http.RestClient;
import com.brirolor.code.http.RestClientBuilder;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.utils.LogUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.machineedit.MachineEditFragment;
import com.brirolor.smarthome.page.machinemanage.machinemanage.MachineManageFragment;
import com.brirolor.smarthome.page.machinemanage.machineselect.MachineSelectFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;
import com.brirolor.smarthome.util.MachineCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已添加主机列表
 */
public class MachineListFragment extends SwipeBackBaseFragment implements IMachineList, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {


    private CustomToolBar toolBal;
    private ViewGroup vg_add;
    private MSwipeRefreshLayout srl_machineList;
    private RecyclerView rcv_machineList;
    private MachineListAdapter mAdapter;
    /**
     * Created once and only cleared and refilled, never reassigned, because the adapter holds this
     * exact instance.
     */
    private List<Equipment> mMachineList = new ArrayList<>();

    @Override
    public void onDestroyView() {
        // Pairs with the register in onBindView; it runs before super so a torn-down view no
        // longer gets events that would call refresh on released views.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_manage_machine_list;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Registration comes first so an event posted while the page is open triggers a reload.
        EventBus.getDefault().register(this);
        initViews();
        initListeners();
        refresh(true);
    }

    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        vg_add = (ViewGroup) findView(R.id.vg_add);
        srl_machineList = (MSwipeRefreshLayout) findView(R.id.srl_machineList);
        rcv_machineList = (RecyclerView) findView(R.id.rcv_machineList);
        initAdapter();
    }

    private void initAdapter() {
        // The fragment is passed as the IMachineList, so row taps end up in toMachineEdit and
        // toMachineManage below.
        mAdapter = new MachineListAdapter(getContext(), this, mMachineList);
        rcv_machineList.setLayoutManager(new LinearLayoutManager(mActivity));
        rcv_machineList.setAdapter(mAdapter);
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        toolBal.getRightBtn().setOnClickListener(this);
        srl_machineList.setOnRefreshListener(this);
        vg_add.setOnClickListener(this);
    }

    /**
     * 刷新列表
     * 获取网络 + 本地缓存
     *
     * @param withLoadDialog 是否显示加载弹窗
     *                       下拉刷新不显示加载弹窗，操作主机状态更新则显示加载弹窗
     */
    private void refresh(boolean withLoadDialog) {
        RestClientBuilder clientBuilder = RestClient.builder();
        if (withLoadDialog) {
            // Only refreshes started by this page or by an event show the loading dialog;
            // pull-to-refresh passes false and relies on the swipe spinner.
            clientBuilder.loading(getContext());
        }
        RestClient restClient = clientBuilder.url("/api/app/smarthome/getHostDeviceList")
                .param("account", SessionCache.get().getAccount())
                .exitPageAutoCancel(this)
                .callback(new ResultListCallBack<Equipment>(Equipment.class) {
                    @Override
                    public void onSuccess(List<Equipment> list) {
                        // A null reply becomes an empty list so the cached hosts can still be
                        // appended; for example 2 hosts from the server plus 1 cached host give 3
                        // rows.
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        List<Equipment> addedMachine = MachineCacheUtil.getAddedMachine();
                        if (addedMachine != null) {
                            list.addAll(addedMachine);
                        }
                        searchMachineSuccess(list);
                    }

                    @Override
                    public void onFail(String code, String err) {
                        LogUtil.d(TAG, "onFail:  code = " + code + "   err = " + err);
                        showShort("请求失败:" + err);
                        // On failure only the spinner is stopped, and the rows from the previous
                        // load stay on screen.
                        srl_machineList.setRefreshing(false);
                    }
                })
                .build();

        restClient.post();
    }

    private void searchMachineSuccess(List<Equipment> list) {
        // The shared list is emptied first so a reload replaces rows instead of adding to them.
        mMachineList.clear();
        if (list == null || list.size() == 0) {
            vg_add.setVisibility(View.VISIBLE);
            srl_machineList.setVisibility(View.GONE);
        } else {
            // Only a non-empty result is written to the gateway cache; an empty one leaves the
            // cache as it was.
            MachineCacheUtil.cacheGateways(list);
            vg_add.setVisibility(View.GONE);
            srl_machineList.setVisibility(View.VISIBLE);
            mMachineList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        // The spinner is stopped on both branches, whether or not any hosts came back.
        srl_machineList.setRefreshing(false);
    }

    /**
     * Builds three entries with dtid 3 and numbers C123456780 to C123456782 and feeds them through
     * the same display path as a server reply.
     */
    private void testData() {
        List<Equipment> list = new ArrayList<>();
        for (int i = 0; i <3 ; i++) {
            Equipment equipment = new Equipment();
            equipment.setDevice_pwd("1234");
            equipment.setDtid("3");
            equipment.setDevice_num("C12345678"+i);
            equipment.setDevice_name("测试测试");
            list.add(equipment);
        }
        searchMachineSuccess(list);
        srl_machineList.setRefreshing(false);
    }

    /**
     * 跳转编辑主机页面
     */
    @Override
    public void toMachineEdit(Equipment equipment) {
        // Opens the edit page for the tapped host, passing 1 as its first argument.
        start(MachineEditFragment.newInstance(1, equipment));
    }

    /**
     * 跳转主机管理界面
     */
    @Override
    public void toMachineManage(Equipment equipment) {
        start(MachineManageFragment.newInstance(equipment));
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == toolBal.getLeftBtn().getId()) {//返回
            pop();
        } else if (vId == toolBal.getRightBtn().getId() || vId == R.id.vg_add) {//跳转添加主界面
            start(new MachineSelectFragment());
        }
    }

    @Override
    public void onRefresh() {
        refresh(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventData eventData) {
        LogUtil.d(TAG, "onEventMainThread: ");
        // Only action 1 causes a reload with the loading dialog; any other action is only logged.
        if (eventData.eventAction == 1) {
            refresh(true);
        }
    }
}
