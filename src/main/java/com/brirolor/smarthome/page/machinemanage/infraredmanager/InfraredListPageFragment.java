/*
 * Shows one room's infrared remotes in a vertical list and passes a tapped remote up to the parent
 * screen through EventBus. The list comes in through newInstance or refreshData. Before the view
 * exists it is kept in the arguments Bundle under "deviceList". onCreate reads it back from saved
 * state first and from the arguments otherwise. Once the view is created, the adapter is built on
 * the same list object, so refreshData changes that object in place and then notifies the adapter.
 */
package com.brirolor.smarthome.page.machinemanage.infraredmanager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirolor.areasdk.sdk.bean.Remote;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.smarthome.R;
import com.brirolor.smarthome.base.CheckMachineFragment;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：tab下的每个房间的红外设备数据
 */
public class InfraredListPageFragment extends CheckMachineFragment implements IInfraredListPage {

    /**
     * Set true by the first onCreateView and never reset; refreshData uses it to choose between
     * editing the live list and replacing the arguments.
     */
    private boolean isCreate;

    private RecyclerView rcv_deviceList;

    private List<Remote> deviceList;

    private InfraredListAdapter mAdapter;

    public static InfraredListPageFragment newInstance(List<Remote> deviceList) {
        Bundle args = new Bundle();
        putData(args, deviceList);
        InfraredListPageFragment fragment = new InfraredListPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After view creation the held list is cleared and refilled rather than reassigned, because
     * the adapter holds the same object and would not see a new one. Before creation the new list
     * goes into fresh arguments, which onCreate reads.
     */
    public void refreshData(List<Remote> deviceList) {
        if (isCreate) {
            if (this.deviceList == null) {
                this.deviceList = deviceList;
            } else {
                this.deviceList.clear();
                this.deviceList.addAll(deviceList);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Bundle bundle = new Bundle();
            putData(bundle, deviceList);
            setArguments(bundle);
        }
    }

    private static void putData(Bundle bundle, List<Remote> deviceList) {
        // The cast needs the list to be Serializable at run time, or a ClassCastException is
        // thrown; the manager screen passes ArrayList instances.
        bundle.putSerializable("deviceList", (Serializable) deviceList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current list under the same key that onCreate reads, so a recreated page
        // shows what was last refreshed.
        putData(outState, deviceList);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including deviceList, across configuration changes
        // instead of being rebuilt from the Bundle.
        setRetainInstance(true);
        //禁止滑动
        setSwipeBackEnable(false);
        // Saved state wins over arguments, so data saved by onSaveInstanceState is preferred to
        // the list the page was created with.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            deviceList = (List<Remote>) savedInstanceState.getSerializable("deviceList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isCreate = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Object setLayout() {
        return R.layout.fragment_device_list_manage;
    }

    @Override
    protected void onBindView(@Nullable Bundle savedInstanceState, @NonNull View fragmentRootView) {
        initViews();
        initListeners();
    }

    private void initViews() {
        rcv_deviceList = (RecyclerView) findView(R.id.rcv_deviceList);
        initAdapter();
    }

    private void initAdapter() {
        rcv_deviceList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing this as the IInfraredListPage lets the adapter report taps back through
        // selectRemote.
        mAdapter = new InfraredListAdapter(getContext(), this, deviceList);
        rcv_deviceList.setAdapter(mAdapter);
        rcv_deviceList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Posts action 4 with the tapped remote; InfraredManagerFragment's subscriber answers it by
     * opening that remote's learning page. The position is not used.
     */
    @Override
    public void selectRemote(Remote remote, int position) {
        //发送事件给上一层Fragment
        EventBus.getDefault().post(new EventData<>(4, remote));
    }

    private void initListeners(){
    }
}
