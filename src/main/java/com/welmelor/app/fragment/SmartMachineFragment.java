/*
 * Shows the user's smart machines as pages of a rotating ViewPager. getEquipmentList clears the
 * list, then on a successful result code adds every device from the server plus any locally cached
 * machines. onAfter then builds the pager with a trailing "add" page. Either a SmartEvent with
 * action 202 or an EventData with action 1 refetches the list, and the existing adapter is
 * notified as soon as its data is cleared.
 */
package com.welmelor.app.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.eventbus.EventData;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.smarthome.util.MachineCacheUtil;
import com.welmelor.app.R;
import com.welmelor.app.adapter.RotateSmartMachineAdapter;
import com.welmelor.app.base.BaseFragment;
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

import timber.log.Timber;

public class SmartMachineFragment extends BaseFragment {

    private ViewPager mViewPager; // viewpager容器

    private RotateSmartMachineAdapter mAdapter;
    private List<Equipment> mEquipments;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.fragment_smart;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_smart);
    }

    @Override
    protected void initData() {
        // The list is created here before the first request, because onBefore clears it.
        mEquipments = new ArrayList<>();
        getEquipmentList();
    }

    /**
     * The "add" page, with id "add001", goes after the server and cached devices, and it reuses
     * the add_gateway label. Each refresh builds a new adapter.
     */
    private void initViewPager() {
        //添加设备按钮
        Equipment equipment = new Equipment();
        equipment.setDevice_name(getString(R.string.add_gateway));
        equipment.setId("add001");
        mEquipments.add(equipment);
        mAdapter = new RotateSmartMachineAdapter(getContext(), mEquipments);

        // Pages are 10 px apart, and up to three offscreen pages on each side are kept.
        mViewPager.setPageMargin(10);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setPageTransformer(false, new RotateYTransformer());
    }

    private void getEquipmentList() {
        OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
            @Override
            public void onBefore(BaseRequest request) {
                mEquipments.clear();
                // the pager shown meanwhile must know its pages are gone
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ResultList<Equipment> result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    // Unlike the gateway screen, no device type is filtered out; every entry from
                    // the server is listed.
                    mEquipments.addAll(result.getData());

                    //本地缓存
                    List<Equipment> addedMachine = MachineCacheUtil.getAddedMachine();
                    if(addedMachine!=null)
                        mEquipments.addAll(addedMachine);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Timber.d("onError: ");
            }

            @Override
            public void onAfter(ResultList<Equipment> result, Exception e) {
                // The pager is rebuilt in onAfter, not onSuccess. If onAfter runs after a failed
                // request, only the "add" page remains.
                initViewPager();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        switch (event.action) {
            case 202: //设备列表更新
                getEquipmentList();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(EventData event) {
        switch (event.eventAction) {
            case 1: //设备列表更新
                getEquipmentList();
                break;
        }
    }
}
