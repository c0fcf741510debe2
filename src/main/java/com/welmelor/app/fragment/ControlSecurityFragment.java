/*
 * Shows security equipment (entries whose dtid is 3) as swipeable pages in a ViewPager, ending
 * with one page for adding a terminal. The first pages come from the "equipments" argument list,
 * filtered to dtid 3. initData then appends the placeholder and builds a
 * ControlSecurityPagerAdapter over the same list. A SmartEvent with action 202, delivered on the
 * main thread, clears the list, refills it with dtid 3 entries from the host device list and
 * rebuilds the pager once the request ends.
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
import com.welmelor.app.adapter.ControlSecurityPagerAdapter;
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

public class ControlSecurityFragment extends EventBaseFragment {
    private ControlSecurityPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * The bundle filter, the refresh callback and initViewPager all share this list, and the
     * adapter is given this same instance.
     */
    private List<Equipment> mEquipments = new ArrayList();

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            // Example: entries with dtid 3, 4 and 3 keep the two dtid 3 entries, giving three
            // pages once the placeholder is added.
            List<Equipment> list = (List) bundle.getSerializable("equipments");
            if (Utils.isListNotNull(list)) {
                for (Equipment equipment : list) {
                    if (equipment.getDtid() == 3) {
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
    public void initData() {
        initViewPager();
    }

    /**
     * Needs mViewPager from initView. A new adapter is built on every call over the current
     * contents of mEquipments.
     */
    private void initViewPager() {
        // trailing placeholder page used to add a new terminal
        Equipment equipment = new Equipment();
        equipment.setDevice_name(getResources().getString(R.string.addterminal));
        equipment.setId("add001");
        this.mEquipments.add(equipment);
        this.mAdapter = new ControlSecurityPagerAdapter(this.mContext, this.mEquipments);
        // The margin is in pixels. Up to three pages on each side of the current one are kept
        // alive.
        this.mViewPager.setPageMargin(10);
        this.mViewPager.setOffscreenPageLimit(3);
        this.mViewPager.setAdapter(this.mAdapter);
        // Passing true reverses the drawing order of the pages while the rotate transformer
        // animates them.
        this.mViewPager.setPageTransformer(true, new RotateYTransformer());
    }

    private void getEquipment() {
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest baseRequest) {
                // Cleared before the request, so only entries from this response appear after the
                // rebuild.
                ControlSecurityFragment.this.mEquipments.clear();
            }

            @Override
            public void onSuccess(ResultList<Equipment> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode()) && Utils.isListNotNull(resultList.getData())) {
                    for (Equipment equipment : resultList.getData()) {
                        if (equipment.getDtid() == 3) {
                            ControlSecurityFragment.this.mEquipments.add(equipment);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception exc) {
                Log.d(ControlSecurityFragment.this.TAG, "onError: ");
            }

            @Override
            public void onAfter(ResultList<Equipment> resultList, Exception exc) {
                // If the response was empty or not a success state, only the placeholder page
                // remains.
                ControlSecurityFragment.this.initViewPager();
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
        return R.layout.fragment_ufamily_security;
    }
}
