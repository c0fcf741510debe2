/*
 * Shows the user's equipment as swipeable pages in a ViewPager, ending with one extra page for
 * adding a terminal. The first pages come from the "equipments" list in the fragment arguments,
 * minus entries whose dtid is 4. initData then appends the placeholder and builds the adapter.
 * When a SmartEvent with action 202 arrives on the main thread, the list is cleared and refilled
 * from the host device list with only dtid 3 entries, and the pager is rebuilt once the request
 * ends.
 */
package com.welmelor.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.adapter.ControlEqPagerAdapter;
import com.welmelor.app.base.EventBaseFragment;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.RotateYTransformer;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlCenterFragment extends EventBaseFragment {
    private ControlEqPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * initBundle, the refresh callback and initViewPager all share this list, and the adapter is
     * given this same instance.
     */
    private List<Equipment> mEquipments = new ArrayList();

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            // Example: arguments holding entries with dtid 3, 4 and 1 keep the 3 and 1 entries, so
            // with the placeholder the pager shows three pages.
            List<Equipment> list = (List) bundle.getSerializable("equipments");
            if (Utils.isListNotNull(list)) {
                for (Equipment equipment : list) {
                    if (equipment.getDtid() != 4) {
                        this.mEquipments.add(equipment);
                    }
                }
            }
        }
    }

    @Override
    protected void initView(View view) {
        this.mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
    }

    @Override
    protected void initData() {
        initViewPager();
    }

    /**
     * Dereferences mViewPager, so initView must have run first. Each call builds a new adapter
     * over whatever mEquipments holds at that moment.
     */
    private void initViewPager() {
        // trailing placeholder page used to add a new terminal
        Equipment equipment = new Equipment();
        equipment.setDevice_name(getResources().getString(R.string.addterminal));
        equipment.setId("add001");
        this.mEquipments.add(equipment);
        this.mAdapter = new ControlEqPagerAdapter(getActivity(), this.mEquipments);
        // The page margin is in pixels. The offscreen limit keeps up to three pages on each side
        // of the current one alive.
        this.mViewPager.setPageMargin(10);
        this.mViewPager.setOffscreenPageLimit(3);
        this.mViewPager.setAdapter(this.mAdapter);
        this.mViewPager.setPageTransformer(false, new RotateYTransformer());
    }

    private void getEquipment() {
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest baseRequest) {
                // The list is emptied before the request, so the rebuilt pager holds only what
                // this response adds.
                ControlCenterFragment.this.mEquipments.clear();
            }

            @Override
            public void onSuccess(ResultList<Equipment> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode()) && Utils.isListNotNull(resultList.getData())) {
                    for (Equipment equipment : resultList.getData()) {
                        // Only dtid 3 entries are kept here, unlike initBundle, which keeps
                        // everything except dtid 4.
                        if (equipment.getDtid() == 3) {
                            ControlCenterFragment.this.mEquipments.add(equipment);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception exc) {
                Log.d(ControlCenterFragment.this.TAG, "onError: ");
            }

            @Override
            public void onAfter(ResultList<Equipment> resultList, Exception exc) {
                // If onSuccess added nothing, the rebuilt pager shows only the placeholder page.
                ControlCenterFragment.this.initViewPager();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent smartEvent) {
        if (202 == smartEvent.action) {
            getEquipment();
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_ufamily_center;
    }
}
