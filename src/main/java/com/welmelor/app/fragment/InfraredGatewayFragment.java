/*
 * Shows infrared gateways fetched from the server as pages of a ViewPager. initData makes sure a
 * shared IR host manager exists, stores a fresh UDP service in SmartConfigs and broadcasts a
 * search packet on a background thread. It then requests the host device list. Within the request
 * callback, onBefore empties the page list, onSuccess refills it, and onAfter builds the pager
 * with an appended "add001" entry. A SmartEvent with action 203 or an EventData with action 1
 * requests the list again.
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
import com.welmelor.app.adapter.RotateInfraredGatewayAdapter;
import com.welmelor.app.base.BaseFragment;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class InfraredGatewayFragment extends BaseFragment {

	private ViewPager mViewPager;
	private RotateInfraredGatewayAdapter mAdapter;
	private List<Equipment> mEquipments;

	@Override protected void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.vp_smart);
	}

	@Override protected void initData() {
		//启动服务
		if (SmartConfigs.mIRHostManager == null) {
			SmartConfigs.mIRHostManager = new IRHostManager(getActivity());
		}

		SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
		getLocalDev();

		// The list must exist before the request, because every callback below reads or changes
		// it.
		mEquipments = new ArrayList<>();
		getEquipmentList();
	}

	@Override protected int getContentLayoutRes() {
		return R.layout.fragment_smart;
	}

	@Override public void onDestroy() {
		super.onDestroy();
		if (null != SmartConfigs.mUHomeServiceImpl) {
			SmartConfigs.mUHomeServiceImpl.release();
		}

		SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
	}

	/**
	 * 开始搜索红外WEB
	 */
	private void getLocalDev() {
		new Thread() {
			@Override public void run() {
				UHomeServiceImpl.sendUDPData(SmartConfigs.broadcastIp, SmartConfigs.port,
						new UDPProtocol().searchEquipment());
			}
		}.start();
	}

	private void initViewPager() {
		Equipment equipment = new Equipment();
		// The add entry is labelled from a string resource and always goes after the fetched
		// devices.
		equipment.setDevice_name(getString(R.string.add_infrared_gateway));
		equipment.setId("add001");
		mEquipments.add(equipment);
		mAdapter = new RotateInfraredGatewayAdapter(getContext(), this, mEquipments);
		mViewPager.setAdapter(mAdapter);
	}

	@Override protected boolean useEventBus() {
		return true;
	}

	private void getEquipmentList() {
		OkHttpRequest.getHostDeviceList(this, new JsonCallback<ResultList<Equipment>>() {
			@Override public void onBefore(BaseRequest request) {
				mEquipments.clear();
				// the pager shown meanwhile must know its pages are gone
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
			}

			@Override public void onSuccess(ResultList<Equipment> equipmentResultMsg, Call call, Response response) {
				//解析数据
				if (Utils.isState(equipmentResultMsg.getResultCode())) {
					mEquipments.clear();
					for (Equipment equipment : equipmentResultMsg.getData()) {
						// Devices whose dtid is 3 are left out, e.g. dtids 1, 3 and 2 give two
						// pages, plus cached machines and the add entry.
						if (equipment.getDtid()!=3){
							mEquipments.add(equipment);
						}
					}
					//增加缓存设备
					List<Equipment> addedMachine=MachineCacheUtil.getAddedMachine();
					// A null result means there are no cached machines to append.
					if (addedMachine!=null){
						mEquipments.addAll(addedMachine);
					}
				}
			}

			@Override public void onError(Call call, Response response, Exception e) {
				// Only logs, and the list keeps whatever onBefore cleared it to.
				Timber.d("onError: ");
			}

			@Override public void onAfter(ResultList<Equipment> data, Exception e) {
				// Builds a new adapter from whatever the list now holds.
				initViewPager();
			}
		});
	}

	//设备增加动作修改
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deviceEvent(SmartEvent event) {
		if (203 == event.action) {
			getEquipmentList();
		}
	}

	//设备增加动作修改
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void event(EventData event) {
		// Any other eventAction value is ignored.
		if (1 == event.eventAction) {
			getEquipmentList();
		}
	}
}
