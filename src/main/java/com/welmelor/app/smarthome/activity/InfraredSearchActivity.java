/*
 * Finds infrared forwarding gateways on the local network by broadcasting a UDP search packet and
 * listing every device-check reply that reports device type 8. initData and pull-to-refresh both
 * follow the same order: clear the list and IRHostManager.udpInfrareds, send the broadcast, then
 * start a 5-second TimeoutThread. Replies come back through the EventBus subscriber on the main
 * thread. Each matching reply is added to the list and to SmartConfigs.mIRHostManager, then two
 * handler messages close the loading prompt, reset the timer's flag and redraw the list. If no
 * reply arrives before the timer fires, the user sees the no-device toast.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.InfraredAdapter;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.IRHostManager;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfraredSearchActivity extends EventBaseActivity{
	/**
	 * Holds this activity so the anonymous listeners and callbacks can pass it as the Context for
	 * the adapter and dialogs.
	 */
	private InfraredSearchActivity instance = this;
	private RelativeLayout left_rl;
	private RefreshableView refreshableView;
	private LoadingDialog mLoadingDialog;
	private TimeoutThread mTimeoutThread;
	private ListView listInfrared; 
	private MyHander mHandler;
	/**
	 * Handler message codes: 10 closes the prompt and resets the timeout flag, 20 redraws the
	 * list.
	 */
	private final static int HANDLER_MSG_HIDE_PROMPT = 10;
	private final static int HANDLER_MSG_LOAD_DEV = 20;
	private InfraredAdapter mInfraredAdapter;
	private List<Infrared> mInfrareds;
	
	@Override
	protected int getLayoutId() {
		return R.layout.infrared_search;
	}

	@Override
	public void initView() {
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listInfrared = (ListView) findViewById(R.id.listInfrared);
		setListener();
	}

	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh rebroadcasts on the UI thread, which owns the list, without
				// reopening the loading dialog; it ends with a matching reply or with a new timeout.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							getLocalInfrared();
						} catch (Exception e) {
							e.printStackTrace();
						}
						startTimeOutThread(getString(R.string.no_dev_in_local));
					}
				});
			}
		}, 0);
	}

	@Override
	public void initData() {
		mHandler = new MyHander();
		mInfrareds = new ArrayList<Infrared>();
		mInfraredAdapter = new InfraredAdapter(instance, mInfrareds);
		listInfrared.setAdapter(mInfraredAdapter);
		// 显示加载框
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
		mLoadingDialog.showDialog();
		
		//获取本地红外转发组件数据
		getLocalInfrared();
		// 启动提示线程
		startTimeOutThread(getString(R.string.no_dev_in_local));
	}
	
	/**
	 * 获取本地的红外转发组件
	 */
	private void getLocalInfrared() {
		// 清除列表数据
		mInfrareds.clear();
		// Notifying right after the clear drops the old rows from the ListView before any new
		// reply arrives.
		mInfraredAdapter.notifyDataSetChanged();
		// 清除udpInfrareds
		IRHostManager.udpInfrareds.clear();
		// Sending returns no result; each gateway's answer comes back later as a ReceiveData event
		// handled by onEventMainThread.
		UDPProtocol mUdpProtocol = new UDPProtocol();
		// 向网络发送查询设备
		UHomeServiceImpl.sendUDPData(SmartConfigs.broadcastIp, SmartConfigs.port, mUdpProtocol.searchEquipment());
	}
	
	/**
	 * 启动超时线程
	 */
	private void startTimeOutThread(final String msg) {
		// 释放先前线程，并且释放
		if (mTimeoutThread != null) {
			// Only the newest TimeoutThread is kept in the field, so the previous one is
			// interrupted first; the handler's setTimeOut(false) therefore reaches only the
			// current timer.
			mTimeoutThread.interrupt();
		}
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				if (mLoadingDialog != null) {
					mLoadingDialog.closeDialog();
				}
				// Ends a pull-to-refresh as well as the initial load, because both paths start
				// this same timer.
				refreshableView.finishRefreshing();
				showToast(msg);
			}
		}, 5000, true);
		mTimeoutThread.start();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData receiveData) {
		// 设备IP
		String ip = receiveData.getAddress().getHostAddress();
		byte[] data = receiveData.getData();
		// Sixteen bytes is the least needed to read the 4-byte ints at offsets 8 and 12.
		if (data == null || data.length < 16) {
			return;
		}
		int pkttype = ByteConvert.getInt(data, 8);
		int subcmd = ByteConvert.getInt(data, 12);
		// Only a device-check packet with subcommand 1 is treated as a search reply; every other
		// packet on the bus is ignored here.
		if (pkttype == PackType.TP_DEVCHECK.getValue() && subcmd == 1) {
			try {
				Infrared mInfrared = new Infrared();
				//解析
				String gatewayName = new String(data, 36, 16, "GBK").trim();
				String mSN = new String(data, 104, 24, "GBK").trim();
				System.out.println("微网关名称为:" + new String(data, 36, 32, "GBK").trim());
				System.out.println("微网关IP为:" + ip);
				System.out.println("机身号：" + mSN);
				System.out.println("设备类型------------------------" + ByteConvert.getInt(data, 16));
				// 只处理设备类型为8的设备
				if(ByteConvert.getInt(data, 16) != 8){
					return;
				}
				mInfrared.setGatewayID(mSN);
				mInfrared.setGatewayIP(ip);
				mInfrared.setGatewayName(gatewayName);
				// Repeated answers are filtered only by Infrared.equals; addUDPList below still
				// receives every accepted reply, duplicates included.
				if(!mInfrareds.contains(mInfrared)){
					mInfrareds.add(mInfrared);
				}
				SmartConfigs.mIRHostManager.addUDPList(mInfrared);
				//通知
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DEV).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	class MyHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 隐藏提示框，同时停止超时线程，不启动
			case HANDLER_MSG_HIDE_PROMPT:
				if (mLoadingDialog != null) {
					mLoadingDialog.closeDialog();
				}
				if(msg.obj != null){
					String txt = (String) msg.obj;
					showToast(txt);
				}
				refreshableView.finishRefreshing();
				mTimeoutThread.setTimeOut(false);
				break;
			// 加载设备
			case HANDLER_MSG_LOAD_DEV:
				mInfraredAdapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			}
		}
	}
}
