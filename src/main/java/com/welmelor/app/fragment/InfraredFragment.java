/*
 * Shows the known infrared gateways as pages of a rotating ViewPager. initData makes sure a shared
 * IR host manager exists, reads a flag from the "cfg" preferences and puts a fresh UDP service in
 * SmartConfigs. It then broadcasts a search packet on a background thread and rebuilds the pages
 * from the JSON cached under "equipmentInfrared". Each cached entry is registered with the shared
 * manager as an Infrared record and also becomes a page, and an "add001" entry is appended last. A
 * SmartEvent with action 203 repeats the rebuild.
 */
package com.welmelor.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.adapter.InfraredPagerAdapter;
import com.welmelor.app.base.EventBaseFragment;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.ui.RotateYTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfraredFragment extends EventBaseFragment {
	private ViewPager mViewPager;
	private InfraredPagerAdapter mAdapter;
	private List<Equipment> mEquipments = new ArrayList<>();
	private SharedPreferences sp;

	@Override
	protected void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
	}

	@Override
	protected int getContentLayoutRes() {
		return R.layout.fragment_ufamily_infrared;
	}

	@Override
	public void initData() {
		// The manager lives in a static field and is created only when absent, so screens that run
		// later reuse the same instance.
		if (SmartConfigs.mIRHostManager == null) {
			SmartConfigs.mIRHostManager = new IRHostManager(getActivity());
		}

		sp= getActivity().getSharedPreferences("cfg", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been written.
		SmartConfigs.isPressRoom = sp.getBoolean("isPressRoom", true);
		SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
		getLocalDev();
		getEquipment();
	}

	private void initViewPager() {
		Equipment equipment = new Equipment();
		equipment.setId("add001");
		equipment.setDevice_name("添加红外主机");
		mEquipments.add(equipment);
		// A new adapter is built on each rebuild, replacing the previous one.
		mAdapter = new InfraredPagerAdapter(mContext, mEquipments);
		mViewPager.setPageMargin(10);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapter);

		mViewPager.setPageTransformer(true, new RotateYTransformer());

	}

	/**
	 * 开始搜索红外WEB
	 */
	private void getLocalDev() {
		// Network I/O on Android's main thread throws NetworkOnMainThreadException, so the
		// broadcast is sent from its own thread.
		new Thread() {
			@Override public void run() {
				UHomeServiceImpl.sendUDPData(SmartConfigs.broadcastIp, SmartConfigs.port,
						new UDPProtocol().searchEquipment());
			}
		}.start();
	}

	private void getEquipment(){
		// Clearing first keeps a repeated rebuild from duplicating pages.
		mEquipments.clear();
		String search_device_list = SPUtils.get().getString("equipmentInfrared");
		// With a missing or empty cache the loop is skipped, and the pager shows only the add
		// entry.
		if (!TextUtils.isEmpty(search_device_list)) {
			List<Equipment> equipmentList = JsonConvert.fromJson(search_device_list, new TypeToken<List<Equipment>>() {
			}.getType());

			for (Equipment equipment : equipmentList) {
				Infrared mInfrared = new Infrared();
				mInfrared.setGatewayID(equipment.getDevice_num());
				mInfrared.setGatewayIP(equipment.getEquipmentIP());
				mInfrared.setGatewayName(equipment.getDevice_name());
				mInfrared.setGatewayPW(equipment.getDevice_pwd());
				SmartConfigs.mIRHostManager.addWEBList(mInfrared);
				mEquipments.add(equipment);
			}
		}
		// Runs after the loop, so the add entry is always the last page, e.g. two cached gateways
		// give three pages.
		initViewPager();
	}


	@Override public void onDestroy() {
		super.onDestroy();
		if (null != SmartConfigs.mUHomeServiceImpl) {
			SmartConfigs.mUHomeServiceImpl.release();
		}
		// A fresh instance is put back after the release, so the static field does not keep
		// pointing at the released one.
		SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN) public void deviceEvent(SmartEvent event) {
		// Any other action value is ignored.
		if (203 == event.action) {
			getEquipment();
		}
	}
}
