/*
 * Runs the Wi-Fi setup step for an infrared gateway. The user enters the password for the current
 * SSID, and Start broadcasts the credentials through SmartLinkManipulator on a worker thread. A
 * matching UDP reply fills an Infrared record with the gateway's name, type, serial and IP. The
 * static isCalled flag is the running state shared by the button, the timeout retries and both
 * handlers, and stopPacketData clears it and resets the button. When Next is visible and a gateway
 * has replied, Next stores the gateway in the locally saved equipment list and closes the screen.
 */
package com.welmelor.app.smarthome.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.entity.ModuleInfo;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.wifi.CC3XDialogManager;
import com.welmelor.app.smarthome.wifi.CC3XWifiManager;
import com.welmelor.app.smarthome.wifi.SmartLinkManipulator;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Infrared Device, WIFI configuration interface
 */
public class WifiConnectionActivity extends EventBaseActivity {
	/**
	 * Static, so every instance shares it and it outlives a recreated activity. It is true while
	 * credentials are being broadcast.
	 */
	public static boolean isCalled = false;
	/**
	 * Set when the no-network dialog is shown. While it is true, initData skips its own network
	 * check.
	 */
	public static boolean sIsNetworkAlertVisible = false;
	private Button btnStart, btnNext;
	private EditText edtWifiPwd;
	private TextView txtWifiName;
	private RelativeLayout left_rl;
	public boolean isNetworkConnecting = false;
	private ProgressBar progressConfig;
	private int wifiType;
	private String ssidFieldTxt;
	private String passwdText;
	private CC3XWifiManager mCC3XWifiManager = null;
	private CC3XDialogManager mCC3xDialogManager = null;
	private static final int NO_NETWORK_DIALOG_ID = 2;
	private LoadingDialog mLoadingDialog;
	// receives UDP packets
	private UHomeServiceImpl wifiHomeServiceImpl;
	/**
	 * Posted to MyHandler once a gateway reply has been parsed into info.
	 */
	private static final int HANDLER_MSG_GETDATASUCCESS = 0x14;
	// handler sending the message to the UI
	private Handler mHandler;
	// Reference to the activity itself
	private WifiConnectionActivity instance = this;

	@Override
	public void initView() {
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		txtWifiName = (TextView) findViewById(R.id.txtWifiName);
		edtWifiPwd = (EditText) findViewById(R.id.edtWifiPwd);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnNext = (Button) findViewById(R.id.btnNext);
		layoutNext = (LinearLayout) findViewById(R.id.layoutNext);
		progressConfig = (ProgressBar) findViewById(R.id.progressConfig);

		setListener();
	}

	public void setListener() {

		left_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start only shows the no-network dialog until Wi-Fi is connected. Any exception
				// from sendPacketData is swallowed.
				if (checkNetwork("bUTTON")) {

					try {
						sendPacketData();
					} catch (Exception e) {
					}
				}

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// info is only assigned when a gateway reply is parsed, so Next does nothing
				// before one arrives.
				if (info != null) {

					String jsonString = "{'EQ_Start':true,'EQ_DevPlugID':'"
							+ "000000-A"
							+ "','EQ_Name':'"
							+ info.getGatewayName()
							+ "','EQ_DDNS':'"
							+ "ddns.example"
							+ "','EQ_Port1':'"
							+ "9888"
							+ "','EQ_Port2':'"
							+ "8800"
							+ "','EQ_Num':'"
							+ info.getGatewayID() + "','EQ_PWD':'" + "1234" + "','EQ_Type':" + "4" + "}";

					// The gateway name becomes the device name and its serial becomes the device
					// number. addEquipment checks for duplicates on that serial.
					addEquipment(info.getGatewayName(), info.getGatewayID(), "", "1234", "9888", "ddns.example", "4", "000000-A");

				}
			}
		});

	}

	@Override
	public void initData() {
		mHandler = new MyHandler();
		// The launch intent must carry extras. A missing wifi_type reads as 0, which hides Next.
		wifiType = getIntent().getExtras().getInt("wifi_type");
		if (wifiType == 0) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
		// Any shared UDP service is released before this screen creates its own with 7800.
		// onDestroy puts a fresh one back into SmartConfigs.
		if (SmartConfigs.mUHomeServiceImpl != null) {
			SmartConfigs.mUHomeServiceImpl.release();
		}
		wifiHomeServiceImpl = new UHomeServiceImpl(7800);
		if (!isNetworkConnecting && !sIsNetworkAlertVisible) {
			checkNetwork("ONCREATE");
		}

		// The SSID is copied only when it is non-empty. startWIFI later sends whatever text this
		// field shows.
		if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			txtWifiName.setText(getWiFiManagerInstance().getCurrentSSID());

		}

	}

	/**
	 * Check the WIFI connection
	 */
	private boolean checkNetwork(String caller) {
		// A connected Wi-Fi returns at once. Otherwise the dialog is shown and the false result
		// stops the caller.
		if (getWiFiManagerInstance().isWifiConnected()) {
			return true;
		}

		sIsNetworkAlertVisible = true;
		mCC3xDialogManager = new CC3XDialogManager(instance);
		showDialog(NO_NETWORK_DIALOG_ID);
		return false;
	}

	public CC3XWifiManager getWiFiManagerInstance() {
		// Created lazily on first use and reused afterwards.
		if (mCC3XWifiManager == null) {
			mCC3XWifiManager = new CC3XWifiManager(instance);
		}
		return mCC3XWifiManager;
	}

	/**
	 * Thread send packet data, initiate the connection request, the Hub
	 */
	private void sendPacketData() throws Exception {
		System.out.println(isCalled);
		// Start works as a toggle: the same button begins the broadcast or, while one is running,
		// stops it.
		if (!isCalled) {
			isCalled = true;
			btnStart.setText(R.string.stop_label);
			// startWIFI runs on a new thread so the UI thread is not held while the connection is
			// set up. The button and progress bar changes stay on the calling thread.
			new Thread() {
				public void run() {
					startWIFI();
				}
			}.start();
			btnStart.setBackgroundResource(R.drawable.stop_shape);
			progressConfig.setVisibility(View.VISIBLE);
		} else {
			stopPacketData();
		}
	}

	/**
	 * Connection WIFI</p>
	 */
	private void startWIFI() {
		// Each retry reads the fields again, so an edit made while the broadcast runs takes effect
		// on the next attempt.
		ssidFieldTxt = txtWifiName.getText().toString().trim();
		passwdText = edtWifiPwd.getText().toString().trim();
		sm = SmartLinkManipulator.getInstence();
		try {
			// A SocketException or UnknownHostException is only logged, and Startconnection is
			// still called afterwards.
			sm.setConnection(ssidFieldTxt, passwdText, instance);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		sm.Startconnection(callback);
	}

	/**
	 * Static and reassigned on every startWIFI call. stopPacketData stops whichever manipulator
	 * was obtained last.
	 */
	private static SmartLinkManipulator sm;

	/**
	 * Stop sending packet data
	 */
	public void stopPacketData() {
		// Does nothing unless a broadcast is running, so the later calls from the handlers and
		// onDestroy have no effect.
		if (isCalled) {
			try {
				isCalled = false;
				btnStart.setText(R.string.start_label);

				btnStart.setBackgroundResource(R.drawable.btn_shape);
				if (progressConfig != null) {
					progressConfig.setVisibility(View.INVISIBLE);
				}
				sm.StopConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Counts timeouts since the last reset. onConnectOk sets it back to 0, and so does the delayed
	 * thread started after the dialog.
	 */
	private int num = 0;
	/**
	 * Connection status callback
	 */
	SmartLinkManipulator.ConnectCallBack callback = new SmartLinkManipulator.ConnectCallBack() {
				// On timeout, start the connection broadcast again after a short delay
				@Override
				public void onConnectTimeOut() {
					// Worked example: the first timeout gives num=1, and the broadcast restarts
					// after 1000 ms if still running. The second gives num=2, message 8 shows the
					// timed-out dialog and the handler stops the broadcast, then num returns to 0
					// after 500 ms.
					num++;
					System.out.println("num:---" + num);
					if (num == 2) {
						handler.sendEmptyMessage(8);
						new Thread() {
							public void run() {
								try {
									sleep(500);
									num = 0;
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (Exception e) {

								}
							}
						}.start();
					} else {
						new Thread() {
							public void run() {
								try {
									sleep(1000);
									// isCalled is checked again after the sleep, so a stop during
									// the pause does not restart the broadcast.
									if (isCalled) {
										startWIFI();
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}

				@Override
				public void onConnect(ModuleInfo moduleInfo) {

				}

				@Override
				public void onConnectOk() {
					num = 0;
				}

			};

	private void showFailureAlert(int id) {
		if (mCC3xDialogManager == null) {
			mCC3xDialogManager = new CC3XDialogManager(instance);
		}
		mCC3xDialogManager.showCustomAlertDialog(id);
	}

	private void showConnectionSuccess(int id) {

		if (mCC3xDialogManager == null) {
			mCC3xDialogManager = new CC3XDialogManager(instance);
		}

		mCC3xDialogManager.showCustomAlertDialog(id);
	}

	private void showConnectionTimedOut(int id) {
		if (mCC3xDialogManager == null) {
			mCC3xDialogManager = new CC3XDialogManager(instance);
		}

		mCC3xDialogManager.showCustomAlertDialog(id);
	}

	/**
	 * Codes 7, 6 and 8 show the failure, success and timed-out dialogs. Every message, including
	 * unknown codes, ends in stopPacketData, so any message here also ends the broadcast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				showFailureAlert(7);
				break;
			case 6:
				showConnectionSuccess(6);
				break;
			case 8:
				showConnectionTimedOut(8);
				break;

			default:
				break;
			}

			stopPacketData();
		}
	};

	@Override
	protected void onDestroy() {
		// The broadcast is stopped first. Then this screen's UDP service is released, and
		// SmartConfigs gets a new one created with 0.
		stopPacketData();
		super.onDestroy();
		wifiHomeServiceImpl.release();
		SmartConfigs.mUHomeServiceImpl = new UHomeServiceImpl(0);
	}

	private Infrared info;

	/**
	 * UDP broadcast on receiving information
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData mData) {
		String str = "";
		String str2 = "";
		// The sender's address is stored later as the gateway IP.
		String ip = mData.getAddress().getHostAddress();// 对方ip地址
		byte[] revData = mData.getData();
		// Two header ints at byte offsets 8 and 12 select the packet. Only the TP_ZNBOX value
		// together with CMD_ZNBOX_CONNECT_OK is handled, and any other reply is ignored.
		int totalLen = ByteConvert.getInt(revData, 8);
		int status = ByteConvert.getInt(revData, 12);
		if (totalLen == PackType.TP_ZNBOX.getValue() && status == Gateway.CMD_ZNBOX_CONNECT_OK.getValue()) {
			// Fixed layout after the header: the name spans bytes 16 to 47, the type int sits at
			// 48, and the serial spans bytes 52 to 75. Both strings are decoded as GBK and
			// trimmed. A packet shorter than 76 bytes throws, and the exception is caught and
			// logged.
			try {
				// Data processing <br/>
				info = new Infrared();
				// Microwatts Gateway Name
				str = new String(revData, 16, 32, "GBK").trim();

				// Microwatts Gateway Type
				int type = ByteConvert.getInt(revData, 48);

				// SN
				str2 = new String(revData, 52, 24, "GBK").trim();
				System.out.println("微网关名称为:" + str + "type:" + type + "机身号：" + str2);
				info.setGatewayName(str);
				info.setGatewayID(str2);
				info.setType(type);
				info.setGatewayIP(ip);
				// Sent as a message, so the success path runs on MyHandler after this event
				// returns.
				mHandler.obtainMessage(HANDLER_MSG_GETDATASUCCESS).sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private LinearLayout layoutNext;

	/**
	 * Message Handler (receive messages)
	 */
	private class MyHandler extends Handler {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_GETDATASUCCESS:
				// A reply that arrives while no broadcast is running only sets info. The success
				// dialog and enabling Next happen only during an active broadcast.
				if (isCalled) {
					// Message 6 reaches handler after the direct stopPacketData call below has
					// already cleared isCalled. The handler's own stopPacketData call then does
					// nothing.
					handler.sendEmptyMessage(6);
					stopPacketData();
					btnNext.setClickable(true);
					btnNext.setBackground(instance.getResources().getDrawable(R.drawable.btn_shape));
				}
				break;
			}
		}
	}

	private List<Equipment> list;

	/**
	 * Save the device in the local equipment list
	 *
	 * @param name
	 * @param address
	 *            Equipment serial number
	 * @param EQ_Num
	 * @param EG_PWD
	 * @param EG_Port
	 * @param domain
	 * @param type
	 *            Equipment types
	 */
	private void addEquipment(String name, String address, String EQ_Num, String EG_PWD, String EG_Port, String domain, String type, String pid) {
		Equipment equipment = new Equipment();
		equipment.setDevice_name(name);
		equipment.setDevice_num(address);
		equipment.setDevice_code(EQ_Num);
		equipment.setDevice_pwd(EG_PWD);
		equipment.setTx_port1(EG_Port);
		equipment.setDomain(domain);
		equipment.setDtid(type);
		equipment.setPid(pid);

		list = new ArrayList<>();
		// The stored list is a JSON array under equipmentInfrared. An empty or missing value
		// starts a new list.
		String json = SPUtils.get().getString("equipmentInfrared");
		if (!TextUtils.isEmpty(json)) {
			list = JsonConvert.fromJson(json, new TypeToken<List<Equipment>>() {
			}.getType());
		}
		// Duplicates are matched on device number, which holds the gateway serial. A match shows a
		// toast and leaves the storage, the event and the screen untouched.
		for (Equipment equipment1 : list) {
			if (address.equals(equipment1.getDevice_num())) {
				showToast(R.string.already_has_the_device);
				return;
			}
		}

		list.add(equipment);

		// The whole list is written back with the new entry appended at the end.
		SPUtils.get().putString("equipmentInfrared", JsonConvert.toJson(list));

		// Notify the device list added device
		EventBus.getDefault().post(new SmartEvent(203));

		// The screen closes only after a new device was saved and announced. A duplicate keeps the
		// screen open.
		finish();

	}

	@Override
	protected int getLayoutId() {
		return R.layout.wifi_connection;
	}

}
