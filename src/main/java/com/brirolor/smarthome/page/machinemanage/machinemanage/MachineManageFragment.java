/*
 * Hub page for one host, taking the Equipment that newInstance stores under the "equipment"
 * argument key. On bind it requires Wi-Fi, reads the host back and asks MachineCacheUtil to find
 * it on the local network. On success it copies the found area IP onto the host, stores the host
 * in the ControllingMachineHolder singleton and may reveal the upgrade button. Every menu tap
 * except back is refused until that holder has a host, and onDestroyView clears the holder again.
 * Sub-pages are started without arguments.
 */
package com.brirolor.smarthome.page.machinemanage.machinemanage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.utils.NetWorkUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.devicemanage.DeviceManageFragment;
import com.brirolor.smarthome.page.machinemanage.infraredmanager.InfraredManagerFragment;
import com.brirolor.smarthome.page.machinemanage.machineversion.MachineVersionFragment;
import com.brirolor.smarthome.page.machinemanage.roommanage.RoomManageFragment;
import com.brirolor.smarthome.page.machinemanage.scenemode.SceneManageFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.brirolor.smarthome.util.MachineUtil;
import com.brirolor.util.ControllingMachineHolder;

/**
 * 主机管理
 * 房间管理
 * 设备管理
 * 情景模式
 * 设备联动
 * 定时任务
 * 红外管理
 */
public class MachineManageFragment extends SwipeBackBaseFragment implements View.OnClickListener {


    private CustomToolBar toolBal;

    @Override
    public void onDestroyView() {
        //清除当前控制的主机
        ControllingMachineHolder.getInstance().removeEquipment();
        super.onDestroyView();
    }

    public static MachineManageFragment newInstance(Equipment equipment) {
        Bundle args = new Bundle();
        // getAreaEquipment reads the host back under this same key; if the key is missing, the
        // page pops itself.
        args.putSerializable("equipment", equipment);
        MachineManageFragment fargment = new MachineManageFragment();
        fargment.setArguments(args);
        return fargment;
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_machine_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        initViews();
        initListeners();
        getAreaEquipment();
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    private void initViews() {
        toolBal = (CustomToolBar) findView(R.id.toolBal);
        // The upgrade button stays hidden until the network lookup succeeds and
        // checkHideVersionBtn finds a matching dtid.
        toolBal.getRightBtn().setVisibility(View.GONE);
    }

    private void initListeners() {
        toolBal.getLeftBtn().setOnClickListener(this);
        // The right button's listener is attached even while the button is hidden, so it works as
        // soon as it is shown.
        toolBal.getRightBtn().setOnClickListener(this);
        findView(R.id.vg_roomManage).setOnClickListener(this);
        findView(R.id.vg_deviceManage).setOnClickListener(this);
        findView(R.id.vg_scene).setOnClickListener(this);
        findView(R.id.vg_deviceLinkage).setOnClickListener(this);
        findView(R.id.vg_timedTask).setOnClickListener(this);
        findView(R.id.vg_infrared).setOnClickListener(this);
    }


    private void getAreaEquipment() {
        // Without Wi-Fi the lookup never runs, so the holder stays empty and every menu tap shows
        // the please-wait toast.
        if (!NetWorkUtil.isConnectWifi(getContext())) {
            showTipDialog("请先连接wifi", true);
            return;
        }

        Bundle arguments = getArguments();
        if (arguments == null || !arguments.containsKey("equipment")) {
            showShort("equipment is null");
            pop();
            return;
        }

        final Equipment equipment = (Equipment) arguments.getSerializable("equipment");
        // The host number from the arguments is the key for the local-network search; the result
        // comes back through the callback below.
        MachineCacheUtil.getAreaGatewayByNum(getContext(), equipment.getDevice_num(), true, new MachineCacheUtil.GetAreaMachineCallBack() {
            @Override
            public void onSuccess(Equipment ip) {
                // The callback may arrive after the user has left the page, so views and the
                // holder are touched only while it is alive.
                if (isAlive()) {
                    // Only the area IP is taken from the found entry; all other fields still come
                    // from the argument copy.
                    equipment.setAreaIP(ip.getAreaIP());
                    // The host is stored after its IP is set, so sub-pages that read the holder
                    // get an address they can use.
                    ControllingMachineHolder.getInstance().setEquipment(equipment);
                    checkHideVersionBtn();
                }
            }

            @Override
            public void onFail(String reason) {
                if (isAlive()) {
                    showTipDialog("局域网搜索不到该主机，请确认处于同一局域网", true);
                }
            }
        });
    }

    /**
     * 智能终端隐藏升级按钮
     */
    private void checkHideVersionBtn() {
        Equipment equipment = ControllingMachineHolder.getInstance().getEquipment();
        // Only dtid 1 or 2 shows the upgrade button; for example dtid 100, which the list shows
        // with the gateway_mini icon, keeps it hidden.
        if (equipment.getDtid() == 1 || equipment.getDtid() == 2) {
            toolBal.getRightBtn().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == toolBal.getLeftBtn().getId()) {//返回
            pop();
            return;
        }

        // The holder is filled only by a successful lookup, so this check stops sub-pages from
        // opening before a host is known.
        if (ControllingMachineHolder.getInstance().getEquipment() == null) {
            showShort("请稍后...");
            return;
        }
        if (vId == toolBal.getRightBtn().getId()) {//升级
            start(new MachineVersionFragment());
        } else if (vId == R.id.vg_roomManage) {//房间管理
            start(new RoomManageFragment());
        } else if (vId == R.id.vg_deviceManage) {//设备管理
            start(new DeviceManageFragment());
        } else if (vId == R.id.vg_scene) {//情景模式
            // The scene page opens only when MachineUtil.isOldMachine returns false for the
            // current host; otherwise a toast is shown.
            if (MachineUtil.isOldMachine(ControllingMachineHolder.getInstance().getEquipment())) {
                showShort("情景模式,开发中...");
            } else {
                start(new SceneManageFragment());
            }
        } else if (vId == R.id.vg_deviceLinkage) {//设备联动
            showShort("设备联动,开发中...");
        } else if (vId == R.id.vg_timedTask) {//定时任务
            showShort("定时任务,开发中...");
        } else if (vId == R.id.vg_infrared) {//红外管理
            start(new InfraredManagerFragment());
        }
    }
}
