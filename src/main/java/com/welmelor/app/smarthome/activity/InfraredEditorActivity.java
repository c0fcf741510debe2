/*
 * Shows a grid of infrared-remote actions for one gateway and opens the matching screen on tap, or
 * asks to clear a learned remote's keys on long press. The gateway object arrives in the launching
 * intent and is handed to every sub-screen. A confirmed clear sends a UDP packet and starts an
 * 8-second timeout thread. The gateway's reply arrives as an EventBus event and goes to MyHander,
 * as does the timeout. The handler closes the loading dialog and shows the result text from
 * whichever arrives first.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.SmartHomeListAd;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.GridAdapterModel;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InfraredEditorActivity extends EventBaseActivity {
	private InfraredEditorActivity instance = this;
	private RelativeLayout left_rl;
	private GridView gridInfraredEditior;
	private List<GridAdapterModel> modelLists;
	private SmartHomeListAd mAdapter;

	/**
	 * thread
	 */
	private TimeoutThread mTimeoutThread;

	/**
	 * Gateway whose IP and ID address every UDP clear request; it is also put in the bundle passed
	 * to each sub-screen.
	 */
	private Infrared mInfrared;

	private MyHander mHandler;
	/**
	 * One message code serves the success reply, the error replies and the timeout, so each path
	 * closes the dialog the same way.
	 */
	private static final int HANDLER_MSG_HIDE_PROMPT = 10;

	/**
	 * WIFI UDP协议
	 */
	private UDPProtocol udpProtocol;

	private LoadingDialog mLoadingDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.infrared_editor;
	}

	@Override
	public void initView() {
		instance = this;
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		gridInfraredEditior = (GridView) findViewById(R.id.gridInfraredEditior);
		setListener();
	}

	@Override
	public void initData() {
		// Must run before the adapter is built, because the adapter is given modelLists and would
		// otherwise receive null.
		loadGrid();
		SmartConfigs.keyState.clear();
		// Created here on the main thread, so its messages, including those posted from the
		// timeout thread, are handled on the UI thread.
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		mAdapter = new SmartHomeListAd(instance, modelLists);
		gridInfraredEditior.setAdapter(mAdapter);
		// The launching intent must carry an "infrared" extra, since grid taps and clear requests
		// use mInfrared.
		mInfrared=(Infrared)instance.getIntent().getExtras().getSerializable("infrared");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// keyState is cleared on entry and on every way out of this screen, by back press or by
		// the title-bar button, so no key state carries over between visits.
		SmartConfigs.keyState.clear();
	}

	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmartConfigs.keyState.clear();
				finish();
			}
		});

		gridInfraredEditior.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle=new Bundle();
				bundle.putSerializable("infrared", mInfrared);
				// Positions follow the order entries are added in loadGrid: 0–2 open scene,
				// timed-task and peripheral screens, and 3–8 open the learning screens.
				switch (position) {
					case 0:
						startActivity(SceneEditActivity.class, bundle);
						break;
					case 1:
						startActivity(TimedTaskActivity.class, bundle);
						break;
					case 2:
						startActivity(PeripheralAddActivity.class, bundle);
						break;
					case 3:
						startActivity(InfraredAirActivity.class, bundle);
						break;
					case 4:
						startActivity(InfraredTVActivity.class, bundle);
						break;
					case 5:
						startActivity(InfraredDVDActivity.class, bundle);
						break;
					case 6:
						startActivity(InfraredTopBoxActivity.class, bundle);
						break;
					case 7:
						startActivity(InfraredCustom1Activity.class, bundle);
						break;
					case 8:
						startActivity(InfraredCustom2Activity.class, bundle);
						break;

					default:
						break;
				}
			}
		});

		gridInfraredEditior.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only learning entries (positions 3–8) can be cleared, each mapped to a remote
				// number; for example, long-pressing position 5 clears remote 4 and position 6
				// clears remote 3.
				switch (position) {
					case 3:
						showDeleteDialog(getString(R.string.kong_tiao), 1);
						break;
					case 4:
						showDeleteDialog(getString(R.string.dian_shi), 2);
						break;
					case 5:
						showDeleteDialog(getString(R.string.dvd), 4);
						break;
					case 6:
						showDeleteDialog(getString(R.string.top_box), 3);
						break;
					case 7:
						showDeleteDialog(getString(R.string.custom1), 5);
						break;
					case 8:
						showDeleteDialog(getString(R.string.custom2), 6);
						break;

					default:
						break;
				}
				// Returning true consumes the long press, so the item-click handler does not also
				// open a screen.
				return true;
			}
		});
	}

	/**
	 * Remote number of the latest clear request; the reply handler reads it to clear the same
	 * remote locally, and a newer request overwrites it.
	 */
	private int telecontrollerNO;

	/**
	 * 是否删除遥控按键
	 */
	private void showDeleteDialog(String name, int num) {
		telecontrollerNO = num;
		View view = LayoutInflater.from(instance).inflate(R.layout.confirm_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

		final TextView txtView = (TextView) view.findViewById(R.id.txtView);
		final Button btnConfirmView = (Button) view.findViewById(R.id.btnConfirm);
		final Button btnCancelView = (Button) view.findViewById(R.id.btnCancel);

		// The prompt is built as the whether_to_clear text, then the remote's name, then the key
		// text.
		txtView.setText(getString(R.string.whether_to_clear) + name + getString(R.string.key));

		btnCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btnConfirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.clearning), false);
				mLoadingDialog.showDialog();
				/**
				 * 启动计时线程，如果规定时间内没收到成功
				 */
				startTimeOutThread(8000, getString(R.string.clearn_fail));
				// 发送udp数据
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, // params[0]ip,params[1]port
						udpProtocol.clearnInfraredBtn(mInfrared.getGatewayID(), SmartConfigs.password, num)// params[2]datapacket
				);
			}
		});
	}

	/**
	 * 加载grid数据
	 */
	private void loadGrid() {
		// Entry order sets the grid position that the click and long-click switches rely on.
		modelLists = new ArrayList<GridAdapterModel>();
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.qing_jing_bian_ji), R.drawable.btn_intelligenthf_home_furnishing));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.ding_shi_ren_wu), R.drawable.btn_intelligenthf_video_surveillance));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.zhou_bian_she_bei_guan_li), R.drawable.btn_intelligenthf_alarm_record));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_kong_tiao_yao_kong), R.drawable.btn_intelligenthf_home_furnishing));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_dian_shi_yao_kong), R.drawable.btn_intelligenthf_video_surveillance));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_dvd_yao_kong), R.drawable.btn_intelligenthf_alarm_record));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_ji_ding_he), R.drawable.btn_intelligenthf_home_furnishing));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_zi_ding_yi1), R.drawable.btn_intelligenthf_video_surveillance));
		modelLists.add(new GridAdapterModel(instance.getResources().getString(R.string.xue_xi_zi_ding_yi2), R.drawable.btn_intelligenthf_alarm_record));
	}

	/**
	 * 开始计时线程
	 */
	public void startTimeOutThread(int time, final String msg) {
		// Only the newest thread is kept in the field, so the previous one is interrupted before
		// it is replaced.
		if (mTimeoutThread != null) {
			mTimeoutThread.interrupt();
		}
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				// The timeout thread is not the UI thread, so the result is posted through
				// mHandler instead of touching views directly.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
			}
		}, time, true);
		mTimeoutThread.start();
	}

	/*
	 * EventBus 接收订阅事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData data) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] buf = data.getData();
		// Pack type, command and error code are read as ints at byte offsets 8, 12 and 16 of the
		// received packet; other pack types or commands are ignored.
		int packType = ByteConvert.getInt(buf, 8);
		int cmd = ByteConvert.getInt(buf, 12);
		if (packType == PackType.TP_ZNBOX.getValue()) {
			if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {
				int error = ByteConvert.getInt(buf, 16);
				// 0 means success, -1 failure and -2 a wrong device ID; any other code is ignored
				// and the loading dialog stays open until the timeout fires.
				switch (error) {
					case 0:
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.clearn_success)).sendToTarget();
						// Local key data for the remote is cleared only after the gateway confirms
						// success.
						SmartConfigs.mIRHostManager.clearKey(telecontrollerNO);
						break;

					case -1:
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.clearn_fail)).sendToTarget();
						break;
					case -2:
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.devid_wrong)).sendToTarget();
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Non-static inner class, so it can reach mLoadingDialog and mTimeoutThread of this activity.
	 */
	class MyHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_MSG_HIDE_PROMPT:
					if (mLoadingDialog != null) {
						mLoadingDialog.closeDialog();
					}
					if (msg.obj != null) {
						String hintStr = (String) msg.obj;
						showToast(hintStr);
					}
					// Reached on both the reply path and the timeout path.
					if (mTimeoutThread != null) {
						mTimeoutThread.setTimeOut(false);
					}
					break;

				default:
					break;
			}
		}
	}

}
