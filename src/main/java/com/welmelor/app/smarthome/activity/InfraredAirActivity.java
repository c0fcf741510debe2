/*
 * Drives an air-conditioner remote panel. Each button asks the gateway, over UDP, to learn one
 * infrared key ID, and buttons are coloured by which IDs are already stored. initData loads the
 * Infrared extra, then getKeyState either redraws from the shared SmartConfigs.keyState list or
 * requests it from the gateway under a loading dialog and timeout. A key press opens a 60-second
 * learning dialog and sends setInfra. Gateway replies arrive in onEventMainThread, which updates
 * keyState and posts messages to MyHander so dialogs, toasts and backgrounds change on the main
 * thread. The model field picks which half of the key-ID range the temperature buttons use.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 空调控制面板类
 */
public class InfraredAirActivity extends EventBaseActivity {
	/**
	 * Activity reference used as the Context for dialogs, inflation and intent access; initView
	 * assigns it again with the same value.
	 */
	private InfraredAirActivity instance = this;
	private RelativeLayout left_rl;// 返回
	private Button btnRefrigeration, btnHeating, btnRemoteID1, btnRemoteID2, btnRemoteID3, btnRemoteID4, btnRemoteID5, btnRemoteID6, btnRemoteID7, btnRemoteID8, btnRemoteID9, btnRemoteID10, btnRemoteID11, btnRemoteID12, btnRemoteID13,
			btnRemoteID14, btnRemoteID15, btnRemoteID16, btnRemoteID17, btnRemoteID18, btnRemoteID19, btnRemoteID20;
	/**
	 * Current learning dialog; HANDLER_MSG_QUIT_LEARNING, the long-press cancel and onDestroy
	 * dismiss it.
	 */
	private AlertDialog show60Dialog;
	/**
	 * Countdown thread of the newest learning dialog; it is interrupted before a replacement
	 * starts and in onDestroy.
	 */
	private Thread mCountdownThread;
	private MyHander mHandler;
	/**
	 * Message codes handled by MyHander; worker threads and reply handling post these instead of
	 * touching views directly.
	 */
	private static final int HANDLER_MSG_HIDE_PROMPT = 10;
	private static final int HANDLER_MSG_UPDATEVIEW = 20;
	private static final int HANDLER_MSG_QUIT_LEARNING = 30;
	private static final int HANDLER_MSG_SHOWTEXTIME = 40;
	/**
	 * Countdown label and seconds left: show60Dialog sets time to 60, the countdown thread
	 * decrements it and HANDLER_MSG_SHOWTEXTIME copies it into txtTime.
	 */
	private TextView txtTime;
	private int time;

	/**
	 * Static, so reachable from outside the activity; initData replaces udpProtocol and mInfrared
	 * each time this screen starts.
	 */
	public static UDPProtocol udpProtocol;
	public static Infrared mInfrared;// 红外的键值等信息
	private TimeoutThread mTimeoutThread;
	private LoadingDialog mLoadingDialog;
	/**
	 * Last status code read from offset 16 of a learning or delete reply.
	 */
	private int state = 0;
	/**
	 * Remote number passed unchanged in every setInfrared request from this screen.
	 */
	private int telecontrollerNO = 1; // 遥控器编号
	/**
	 * Arguments of the last setInfra call, kept so the dialog's cancel tap can resend them with 8
	 * instead of 2.
	 */
	private int irID, irType;
	private String irName;
	/**
	 * Written on the UI thread and read by the countdown thread, hence volatile; clearing it ends
	 * the countdown loop early.
	 */
	private volatile boolean isLearn = false;
	/**
	 * Selects which key IDs buttons 2 to 16 send and show: 2 to 16 when 1, 17 to 31 when 2.
	 */
	private int model = 1;// 1代表制冷，2代表制热

	@Override
	protected int getLayoutId() {
		return R.layout.infrared_air;
	}

	@Override
	public void initView() {
		instance = this;
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		btnRefrigeration = (Button) findViewById(R.id.btnRefrigeration);
		btnHeating = (Button) findViewById(R.id.btnHeating);
		btnRemoteID1 = (Button) findViewById(R.id.btnRemoteID1);
		btnRemoteID2 = (Button) findViewById(R.id.btnRemoteID2);
		btnRemoteID3 = (Button) findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (Button) findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (Button) findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (Button) findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (Button) findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (Button) findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (Button) findViewById(R.id.btnRemoteID9);
		btnRemoteID10 = (Button) findViewById(R.id.btnRemoteID10);
		btnRemoteID11 = (Button) findViewById(R.id.btnRemoteID11);
		btnRemoteID12 = (Button) findViewById(R.id.btnRemoteID12);
		btnRemoteID13 = (Button) findViewById(R.id.btnRemoteID13);
		btnRemoteID14 = (Button) findViewById(R.id.btnRemoteID14);
		btnRemoteID15 = (Button) findViewById(R.id.btnRemoteID15);
		btnRemoteID16 = (Button) findViewById(R.id.btnRemoteID16);
		btnRemoteID17 = (Button) findViewById(R.id.btnRemoteID17);
		btnRemoteID18 = (Button) findViewById(R.id.btnRemoteID18);
		btnRemoteID19 = (Button) findViewById(R.id.btnRemoteID19);
		btnRemoteID20 = (Button) findViewById(R.id.btnRemoteID20);
		setListener();
	}

	/**
	 * Tapping the back area finishes the activity, which runs the cleanup in onDestroy.
	 */
	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Needs mInfrared, udpProtocol and mHandler set first, as initData does. With a non-empty
	 * cache it only posts a redraw. Otherwise it shows a loading dialog, arms a 3000 ms timeout
	 * carrying the get_keystate text, and sends the getir request. The reply is handled by the
	 * CMD_ZNBOX_GET_IR_OK_REP branch of onEventMainThread.
	 */
	private void getKeyState() {// 从缓存中获取红外的键值，缓存为空时向网关请求
		if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
			mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
		} else {
			mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
			mLoadingDialog.showDialog();
			startTimeOutThread(3000, getString(R.string.get_keystate));
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
		}
	}

	/**
	 * Interrupts any earlier TimeoutThread before starting a new one. The callback only posts
	 * HIDE_PROMPT with msg, so closing the dialog and the toast happen on the main thread.
	 */
	public void startTimeOutThread(int milSecond, String msg) {
		if (mTimeoutThread != null)
			mTimeoutThread.interrupt();
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
			}
		}, milSecond, true);
		mTimeoutThread.start();
	}

	@Override
	public void initData() {
		// The Serializable stored under "infrared" supplies the gateway IP and ID used by every
		// request sent from this screen.
		mInfrared = (Infrared) instance.getIntent().getExtras().getSerializable("infrared");
		// The handler must exist before getKeyState, which posts to it or starts a timeout that
		// does.
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		getKeyState();
	}

	@Override
	public void onClick(View v) {
		// Mode buttons swap their backgrounds only when the mode actually changes. Either way they
		// redraw, so buttons 2 to 16 show the stored state of the chosen key-ID range.
		if (v.getId() == R.id.btnRefrigeration) {// 制冷点击事件
			if (model == 2) {
				model = 1;
				btnRefrigeration.setBackgroundResource(R.drawable.air_refrigeration);
				btnHeating.setBackgroundResource(R.drawable.air_heating_no);
			}
			updateView();
		} else if (v.getId() == R.id.btnHeating) {// 制热点击事件
			if (model == 1) {
				model = 2;
				btnRefrigeration.setBackgroundResource(R.drawable.air_refrigeration_no);
				btnHeating.setBackgroundResource(R.drawable.air_heating);
			}
			updateView();
		} else {
			show60Dialog();
			if (v.getId() == R.id.btnRemoteID1) {// 关闭
				setInfra(getString(R.string.close), 1, 0);
			} else if (v.getId() == R.id.btnRemoteID2) {// 打开空调16
				if (model == 1) {
					setInfra(getString(R.string.open_air_16), 2, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_16), 17, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID3) {// 打开空调17
				if (model == 1) {
					setInfra(getString(R.string.open_air_17), 3, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_17), 18, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID4) {// 打开空调18
				if (model == 1) {
					setInfra(getString(R.string.open_air_18), 4, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_18), 19, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID5) {// 打开空调19
				if (model == 1) {
					setInfra(getString(R.string.open_air_19), 5, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_19), 20, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID6) {// 打开空调20
				if (model == 1) {
					setInfra(getString(R.string.open_air_20), 6, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_20), 21, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID7) {// 打开空调21
				if (model == 1) {
					setInfra(getString(R.string.open_air_21), 7, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_21), 22, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID8) {// 打开空调22
				if (model == 1) {
					setInfra(getString(R.string.open_air_22), 8, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_22), 23, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID9) {// 打开空调23
				if (model == 1) {
					setInfra(getString(R.string.open_air_23), 9, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_23), 24, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID10) {// 打开空调24
				if (model == 1) {
					setInfra(getString(R.string.open_air_24), 10, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_24), 25, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID11) {// 打开空调25
				if (model == 1) {
					setInfra(getString(R.string.open_air_25), 11, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_25), 26, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID12) {// 打开空调26
				if (model == 1) {
					setInfra(getString(R.string.open_air_26), 12, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_26), 27, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID13) {// 打开空调27
				if (model == 1) {
					setInfra(getString(R.string.open_air_27), 13, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_27), 28, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID14) {// 打开空调28
				if (model == 1) {
					setInfra(getString(R.string.open_air_28), 14, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_28), 29, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID15) {// 打开空调29
				if (model == 1) {
					setInfra(getString(R.string.open_air_29), 15, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_29), 30, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID16) {// 打开空调30
				if (model == 1) {
					setInfra(getString(R.string.open_air_30), 16, 0);
				} else if (model == 2) {
					setInfra(getString(R.string.open_air_30), 31, 0);
				}
			} else if (v.getId() == R.id.btnRemoteID17) {// 扫风
				setInfra(getString(R.string.sao_feng), 32, 0);
			} else if (v.getId() == R.id.btnRemoteID18) {// 风速
				setInfra(getString(R.string.feng_su), 33, 0);
			} else if (v.getId() == R.id.btnRemoteID19) {// A
				setInfra(getString(R.string.A), 34, 0);
			} else if (v.getId() == R.id.btnRemoteID20) {// B
				setInfra(getString(R.string.B), 35, 0);
			}
		}
	}

	/**
	 * 更新UI界面显示
	 */
	private void updateView() {
		// Only the mode-dependent buttons 2 to 16 are reset before re-marking. Buttons 1 and 17 to
		// 20 keep their current background, since their IDs do not change with the mode.
		btnRemoteID2.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID3.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID4.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID5.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID6.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID7.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID8.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID9.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID10.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID11.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID12.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID13.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID14.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID15.setBackgroundResource(R.drawable.custom_no);
		btnRemoteID16.setBackgroundResource(R.drawable.custom_no);
		// Each stored ID marks at most one button; IDs from the inactive mode's range and values
		// outside 1 to 35 match nothing. Example: keyState [3, 20, 33] in mode 2 marks
		// btnRemoteID5 and btnRemoteID18, and 3 is ignored.
		if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() != 0)
			for (int i = 0; i < SmartConfigs.keyState.size(); i++) {
				if (SmartConfigs.keyState.get(i) == 1)
					btnRemoteID1.setBackgroundResource(R.drawable.custom);
				if (model == 1) {
					if (SmartConfigs.keyState.get(i) == 2)
						btnRemoteID2.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 3)
						btnRemoteID3.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 4)
						btnRemoteID4.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 5)
						btnRemoteID5.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 6)
						btnRemoteID6.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 7)
						btnRemoteID7.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 8)
						btnRemoteID8.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 9)
						btnRemoteID9.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 10)
						btnRemoteID10.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 11)
						btnRemoteID11.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 12)
						btnRemoteID12.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 13)
						btnRemoteID13.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 14)
						btnRemoteID14.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 15)
						btnRemoteID15.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 16)
						btnRemoteID16.setBackgroundResource(R.drawable.custom);
				} else if (model == 2) {
					if (SmartConfigs.keyState.get(i) == 17)
						btnRemoteID2.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 18)
						btnRemoteID3.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 19)
						btnRemoteID4.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 20)
						btnRemoteID5.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 21)
						btnRemoteID6.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 22)
						btnRemoteID7.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 23)
						btnRemoteID8.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 24)
						btnRemoteID9.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 25)
						btnRemoteID10.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 26)
						btnRemoteID11.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 27)
						btnRemoteID12.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 28)
						btnRemoteID13.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 29)
						btnRemoteID14.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 30)
						btnRemoteID15.setBackgroundResource(R.drawable.custom);
					if (SmartConfigs.keyState.get(i) == 31)
						btnRemoteID16.setBackgroundResource(R.drawable.custom);
				}
				if (SmartConfigs.keyState.get(i) == 32)
					btnRemoteID17.setBackgroundResource(R.drawable.custom);
				if (SmartConfigs.keyState.get(i) == 33)
					btnRemoteID18.setBackgroundResource(R.drawable.custom);
				if (SmartConfigs.keyState.get(i) == 34)
					btnRemoteID19.setBackgroundResource(R.drawable.custom);
				if (SmartConfigs.keyState.get(i) == 35)
					btnRemoteID20.setBackgroundResource(R.drawable.custom);
			}

	}

	/**
	 * Its no-argument Handler constructor binds it to the looper of the thread that creates it in
	 * initData; view changes requested from worker threads go through here.
	 */
	class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Closes the loading dialog, shows msg.obj as a toast when present, and calls
			// setTimeOut(false) on the current timeout thread. The key-state reply posts this
			// without text, so no toast appears then.
			case HANDLER_MSG_HIDE_PROMPT:
				if (mLoadingDialog != null)
					mLoadingDialog.closeDialog();
				if (msg.obj != null) {
					String str = (String) msg.obj;
					showToast(str);
				}
				if (mTimeoutThread != null)
					mTimeoutThread.setTimeOut(false);
				break;
			case HANDLER_MSG_UPDATEVIEW:
				updateView();
				break;
			case HANDLER_MSG_SHOWTEXTIME:
				txtTime.setText("" + time);
				break;
			// Posted when a learning reply carries status 8. Clearing isLearn also stops the
			// countdown loop before the dialog closes.
			case HANDLER_MSG_QUIT_LEARNING:
				if (show60Dialog != null) {
					showToast(R.string.quit_learning);
					isLearn = false;
					show60Dialog.dismiss();
				}
				break;
			}
		}
	}

	/**
	 * Receives each ReceiveData event on the main thread. Replies are read as: package type at
	 * byte 8, command at 12, status or count at 16, and 4-byte key IDs from 20 onward. Other
	 * package types or commands are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData receiveData) {
		System.out.println("---------------ConditionControl-onRecord--------------------");
		byte[] recvbuffer = receiveData.getData();
		int packege_Type = ByteConvert.getInt(recvbuffer, 8);
		int cmd = ByteConvert.getInt(recvbuffer, 12);
		if (packege_Type == PackType.TP_ZNBOX.getValue()) {// 遥控器
			if (cmd == Gateway.CMD_ZNBOX_IR_REP.getValue()) {// 设置红外
				state = ByteConvert.getInt(recvbuffer, 16);// 状态码
				// Status 2 records irID, the ID sent by the last setInfra, as stored without
				// duplicating it. It then ends learning and posts a toast and a redraw. Status 3
				// changes nothing.
				if (state == 2) {
					if (!SmartConfigs.keyState.contains(irID)) {
						SmartConfigs.keyState.add(irID);
					}
					isLearn = false;
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.xue_xi_cheng_gong)).sendToTarget();
					mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
				} else if (state == 3) {
				} else if (state == 8) {
					mHandler.obtainMessage(HANDLER_MSG_QUIT_LEARNING).sendToTarget();
				}
			} else if (cmd == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {// 获取红外状态
				// The declared count is capped by how many whole 4-byte IDs follow offset 20, and
				// buffers shorter than 20 bytes give 0. Example: a 32-byte packet declaring 5 keys
				// gives min(5, 3) = 3, read from offsets 20, 24 and 28.
				int keyCount = recvbuffer.length >= 20 ? Math.min(ByteConvert.getInt(recvbuffer, 16), (recvbuffer.length - 20) / 4) : 0;
				if (keyCount > 0) {
					// A non-empty cache is merged with the reported IDs, skipping duplicates and
					// keeping cached IDs the reply leaves out. A null or empty cache is replaced
					// by a fresh list. When no keys are reported the cache is emptied instead.
					if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0) {
						for (int i = 0; i < keyCount; i++) {// 设置的键值个数
							if (!SmartConfigs.keyState.contains(ByteConvert.getInt(recvbuffer, 4 * i + 20))) {
								SmartConfigs.keyState.add(ByteConvert.getInt(recvbuffer, 4 * i + 20));
								System.out.println("\u6536\u5230\uff1a" + ByteConvert.getInt(recvbuffer, 4 * i + 20));
							}
						}
					} else {
						SmartConfigs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < keyCount; i++) {// 设置的键值个数
							SmartConfigs.keyState.add(ByteConvert.getInt(recvbuffer, 4 * i + 20));
							System.out.println("\u6536\u5230\uff1a" + ByteConvert.getInt(recvbuffer, 4 * i + 20));
						}
					}
				} else {
					if (SmartConfigs.keyState != null && SmartConfigs.keyState.size() > 0)
						SmartConfigs.keyState.clear();
					else
						SmartConfigs.keyState = new ArrayList<Integer>();
				}
				// Posted whichever branch ran, so the loading dialog closes without a toast and
				// the panel redraws from the updated cache.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
			} else if (cmd == Gateway.CMD_ZNBOX_CLR_IR_DATA_REP.getValue()) {// 删除键值
				// The delete reply only updates state and changes no views.
				state = ByteConvert.getInt(recvbuffer, 16);// 状态码
			}
		}
	}

	/**
	 * 设置红外键值
	 */
	private void setInfra(String irName, int irID, int irType) {
		// Remembers the key before sending, so a later status-2 reply and the cancel tap refer to
		// this key. The request passes 2 as its second argument; the cancel tap sends the same
		// fields with 8.
		this.irName = irName;
		this.irID = irID;
		this.irType = irType;
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 2, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
	}

	/**
	 * Each call builds a new dialog and countdown, replacing show60Dialog. The previous countdown
	 * is interrupted, so its sleep throws and it exits without dismissing anything.
	 */
	private void show60Dialog() {
		isLearn = true;
		final View view = LayoutInflater.from(instance).inflate(R.layout.infrared_60_dialog, null);
		show60Dialog = new AlertDialog.Builder(instance).create();
		show60Dialog.setView(view, 0, 0, 0, 0);
		show60Dialog.show();
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		txtTime = (TextView) view.findViewById(R.id.txtTime);
		time = 60;
		txtTime.setText("" + time);
		// 学习倒计时，60秒内未学习成功则提示超时
		if (mCountdownThread != null) {
			mCountdownThread.interrupt();
		}
		// The thread dismisses the dialog it was created for, not whatever show60Dialog holds
		// later.
		final AlertDialog dialog = show60Dialog;
		mCountdownThread = new Thread() {
			@Override
			public void run() {
				try {
					// Runs at most 60 one-second ticks and leaves early once isLearn is cleared by
					// a status-2 reply, a quit message, a long press or onDestroy. On the last
					// tick it also posts the learning_time_out toast.
					for (int i = 0; i < 60 && isLearn; i++) {
						sleep(1000);
						time--;
						mHandler.obtainMessage(HANDLER_MSG_SHOWTEXTIME).sendToTarget();
						if (i == 59) {
							mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.learning_time_out)).sendToTarget();
						}
					}
					dialog.dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mCountdownThread.start();
		// A long press ends learning locally without telling the gateway. A tap sends code 8 with
		// the remembered key, and the status-8 reply then closes the dialog through
		// HANDLER_MSG_QUIT_LEARNING.
		btnCancel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				isLearn = false;
				show60Dialog.dismiss();
				return true;
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.setInfrared(SmartConfigs.password, 8, irID, irName, telecontrollerNO, mInfrared.getGatewayID(), irType));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing isLearn and interrupting the countdown stop it from posting to mHandler once
		// the screen is gone; the learning dialog is dismissed before the base class teardown.
		isLearn = false;
		if (mCountdownThread != null) {
			mCountdownThread.interrupt();
		}
		if (show60Dialog != null) {
			show60Dialog.dismiss();
		}
		super.onDestroy();
	}
}
