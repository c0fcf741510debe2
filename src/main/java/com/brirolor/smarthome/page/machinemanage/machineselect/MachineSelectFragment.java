/*
 * Runs a LAN search for machines as soon as the views are bound, and again on each swipe pull. The
 * results land in mAreaMachineList, which the adapter reads for every row. Tapping a found machine
 * turns it into an Equipment and opens MachineEditFragment. The two add buttons open
 * GatewayLinkWifiFragment with only the kind set. The back button pops this page, or finishes the
 * activity when nothing is under it.
 */
package com.brirolor.smarthome.page.machinemanage.machineselect;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.sdk.bean.Machine;
import com.brirolor.areasdk.sdk.callback.SearchMachineCallBack;
import com.brirolor.code.mvp.view.base.SwipeBackBaseFragment;
import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.code.utils.NetWorkUtil;
import com.brirolor.global.bean.Equipment;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.page.machinemanage.linkwifi.GatewayLinkWifiFragment;
import com.brirolor.smarthome.page.machinemanage.machineedit.MachineEditFragment;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加主机: a new gateway or infrared host is first linked to the Wi-Fi
 * (GatewayLinkWifiFragment); a machine already on the LAN is picked from the search list and
 * goes straight to naming it (MachineEditFragment).
 */
public class MachineSelectFragment extends SwipeBackBaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /** How long the LAN search gathers answers, ms. */
    private static final long SEARCH_TIME = 2000;

    private CustomToolBar toolBal;
    private MSwipeRefreshLayout srl_machineSelect;
    private TextView tv_areaMachineTip;
    /**
     * Holds the rows of the last search. The adapter is built on this list and its bind method
     * reads it by position, so it is only changed in showAreaMachines, which then calls
     * notifyDataSetChanged.
     */
    private final List<Machine> mAreaMachineList = new ArrayList<>();
    private AreaMachineAdapter mAdapter;

    @Override
    protected Object setLayout() {
        return R.layout.fragment_machine_select;
    }

    @Override
    protected Toolbar setToolBar() {
        return toolBal.getToolBar();
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View contentView) {
        toolBal = findView(R.id.toolBal);
        srl_machineSelect = findView(R.id.srl_machineSelect);
        tv_areaMachineTip = findView(R.id.tv_areaMachineTip);
        RecyclerView rcv_areaMachine = findView(R.id.rcv_areaMachine);
        rcv_areaMachine.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AreaMachineAdapter();
        rcv_areaMachine.setAdapter(mAdapter);

        toolBal.getLeftBtn().setOnClickListener(this);
        findView(R.id.vg_addGateway).setOnClickListener(this);
        findView(R.id.vg_addInfraredHost).setOnClickListener(this);
        srl_machineSelect.setOnRefreshListener(this);

        // The first search starts right away, without waiting for a pull.
        searchAreaMachine();
    }

    /** Looks for the machines already on this Wi-Fi. */
    private void searchAreaMachine() {
        // Without Wi-Fi no search is sent. The pull spinner is stopped here because no callback
        // will come to stop it, the tip asks for Wi-Fi, and the rows from an earlier search stay.
        if (!NetWorkUtil.isConnectWifi(getContext())) {
            srl_machineSelect.setRefreshing(false);
            tv_areaMachineTip.setText("请先连接wifi，再搜索局域网内的主机");
            return;
        }
        tv_areaMachineTip.setText("正在搜索局域网内的主机...");
        AreaNetClient.searchMachine(SEARCH_TIME, new SearchMachineCallBack() {
            @Override
            public void onSuccess(List<Machine> machineList) {
                // Answers can arrive after the page has gone, so the views are touched only while
                // isAlive() returns true.
                if (isAlive()) {
                    showAreaMachines(machineList);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (isAlive()) {
                    // A failed search looks like an empty one: null clears the list, and the tip
                    // says that no host was found.
                    showAreaMachines(null);
                }
            }
        });
    }

    private void showAreaMachines(List<Machine> machineList) {
        srl_machineSelect.setRefreshing(false);
        // The list is cleared before adding, so a machine from an earlier search that no longer
        // answers drops out.
        mAreaMachineList.clear();
        if (machineList != null) {
            mAreaMachineList.addAll(machineList);
        }
        mAdapter.notifyDataSetChanged();
        // The tip depends on the list after the update: with no rows it reports nothing found,
        // otherwise it titles the list.
        tv_areaMachineTip.setText(mAreaMachineList.isEmpty() ? "局域网内未发现主机" : "局域网内的主机");
    }

    /** A machine on the LAN: named next, its kind from its type. */
    private void toMachineEdit(Machine machine) {
        Equipment equipment = new Equipment();
        equipment.setDevice_num(machine.getNum());
        equipment.setDevice_name(machine.getName());
        equipment.setAreaIP(machine.getIp());
        // Only machineType 2 becomes dtid "2" (infrared host); any other value, such as 1 or 0,
        // becomes "1" (gateway).
        equipment.setDtid(machine.getMachineType() == 2 ? "2" : "1");
        start(MachineEditFragment.newInstance(0, equipment));
    }

    /** A new machine of that kind (dtid 1 gateway, 2 infrared host): its Wi-Fi first. */
    private void toLinkWifi(String dtid) {
        // Unlike toMachineEdit, no number, name or IP is set here, only the kind.
        Equipment equipment = new Equipment();
        equipment.setDtid(dtid);
        start(GatewayLinkWifiFragment.newInstance(equipment));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == toolBal.getLeftBtn().getId()) {
            // The first page of the activity closes it.
            FragmentManager fm = getFragmentManager();
            // getFragmentManager() can be null once the fragment is detached, so both the manager
            // and the activity are null-checked before popping or finishing.
            if (fm != null && fm.getBackStackEntryCount() > 0) {
                pop();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.vg_addGateway) {
            toLinkWifi("1");
        } else if (id == R.id.vg_addInfraredHost) {
            toLinkWifi("2");
        }
    }

    @Override
    public void onRefresh() {
        // A pull runs the same search. Its spinner is stopped in showAreaMachines or in the
        // no-Wi-Fi branch.
        searchAreaMachine();
    }

    private class AreaMachineAdapter extends LoadMoreRecycleAdapter<AreaMachineAdapter.MHolder> {

        AreaMachineAdapter() {
            // The adapter is given the fragment's own mAreaMachineList.
            super(mAreaMachineList, false);
        }

        @Override
        public MHolder createMViewHolder(ViewGroup parent, int viewType) {
            return new MHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_area_machine, parent, false));
        }

        @Override
        public void onBindMViewHolder(MHolder holder, int position) {
            final Machine machine = mAreaMachineList.get(position);
            // Type 2 gets the infrared host icon and any other type the gateway icon, matching the
            // dtid rule in toMachineEdit.
            holder.imv_machineIcon.setImageResource(machine.getMachineType() == 2
                    ? R.drawable.intelligent_infrared_host : R.drawable.gateway_mini);
            holder.tv_machineName.setText(machine.getName());
            holder.tv_machineNum.setText(machine.getNum());
            // The listener is set again on every bind, so a reused holder opens the machine at its
            // current position, not the one it showed first.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toMachineEdit(machine);
                }
            });
        }

        @Override
        public int getItemType(int position) {
            // The list has a single row kind.
            return 0;
        }

        class MHolder extends RecyclerView.ViewHolder {
            ImageView imv_machineIcon;
            TextView tv_machineName, tv_machineNum;

            MHolder(View itemView) {
                super(itemView);
                imv_machineIcon = (ImageView) itemView.findViewById(R.id.imv_machineIcon);
                tv_machineName = (TextView) itemView.findViewById(R.id.tv_machineName);
                tv_machineNum = (TextView) itemView.findViewById(R.id.tv_machineNum);
            }
        }
    }
}
