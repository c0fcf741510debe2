/*
 * Remote-control screen for an infrared air conditioner reached through a gateway over UDP. It
 * restores the last temperature and mode from the "cfg" preferences, then asks the gateway which
 * key codes have been learned, unless SmartConfigs.keyState already holds them. Replies arrive
 * through EventBus in onEventMainThread, which fills that shared static list. updateView then
 * lights the learned keys from it. Every button send goes through control, which only transmits a
 * key code found in keyState. Temperature presses are debounced on a worker thread, and a
 * TimeoutThread closes the loading dialog with a message if no reply comes within 3 seconds.
 */
package com.welmelor.app.smarthome.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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

public class InfraredAirCtrlActivity extends EventBaseActivity {
	/**
	 * Kept as the Context for anonymous and inner classes, such as the dialogs and the preference
	 * lookup.
	 */
	private InfraredAirCtrlActivity instance;
	private RelativeLayout left_rl;

	private TextView txt_air; 

	private Button btnRefrigeration,btnHeating,btnRemoteID3,btnRemoteID4,
	btnRemoteID5,btnRemoteID6,btnRemoteID7,btnRemoteID8,btnRemoteID9; //制冷，制热，变小，开关，变大，筛风，风速，A，B
	private LoadingDialog mLoadingDialog;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Result code from the last control reply: 0 means success and 1 means failure.
	 */
	private int state = 0;
	private TimeoutThread mTimeoutThread;
	private MyHander mHandler;
	private static final int HANDLER_MSG_HIDE_PROMPT = 10;
	private static final int HANDLER_MSG_UPDATEVIEW = 20;
	public static UDPProtocol udpProtocol;
	/**
	 * Time of the most recent temperature press; the debounce thread measures the quiet period
	 * from this value.
	 */
	private Long sendTime=0l;
	/**
	 * True while a debounce thread is pending, so further presses only push sendTime forward
	 * instead of starting another thread.
	 */
	private boolean is = false;
	/**
	 * model is 1 for cooling and 2 for heating; operate and telecontrollerNO are passed unchanged
	 * to every control call.
	 */
	private int air,telecontrollerNO=1,model,operate=0;
	public static Infrared mInfrared;

	@Override
	public void initView() {
		instance = this;
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		btnRefrigeration = (Button) findViewById(R.id.btnRefrigeration);
		btnHeating = (Button) findViewById(R.id.btnHeating);
		btnRemoteID3 = (Button) findViewById(R.id.btnRemoteID3);
		btnRemoteID4 = (Button) findViewById(R.id.btnRemoteID4);
		btnRemoteID5 = (Button) findViewById(R.id.btnRemoteID5);
		btnRemoteID6 = (Button) findViewById(R.id.btnRemoteID6);
		btnRemoteID7 = (Button) findViewById(R.id.btnRemoteID7);
		btnRemoteID8 = (Button) findViewById(R.id.btnRemoteID8);
		btnRemoteID9 = (Button) findViewById(R.id.btnRemoteID9);
		txt_air = (TextView)findViewById(R.id.txt_air);
		setListener();
	}

	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		sp = instance.getSharedPreferences("cfg", MODE_PRIVATE);
		editor = sp.edit();
		// Falls back to 25 degrees and cooling mode when nothing has been saved yet.
		air = sp.getInt("air", 25);
		model = sp.getInt("model", 1);
		// The launching intent must carry an Infrared extra under "infrared"; every request below
		// takes its gateway address and ID from it.
		mInfrared = (Infrared)instance.getIntent().getExtras().getSerializable("infrared");
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		txt_air.setText(String.valueOf(air));
		// Only the chosen mode's button gets its active drawable here; the other keeps the
		// layout's default.
		if(model==1)
			btnRefrigeration.setBackgroundResource(R.drawable.air_refrigeration);
		else
			btnHeating.setBackgroundResource(R.drawable.air_heating);
		getKeyState();
	}

	/**
	 * A cached non-empty key list skips the network and only refreshes the buttons; otherwise a
	 * dialog and a 3-second timer cover the request.
	 */
	private void getKeyState(){
		if(SmartConfigs.keyState != null && SmartConfigs.keyState.size()>0){
			mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
			return;
		}
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong),
				false);
		mLoadingDialog.showDialog();
		startTimeOutThread(3 * 1000, getString(R.string.get_keystate));
		// On the LAN the packet goes straight to the gateway; otherwise it goes to the relay host
		// on port 9888, with the gateway's IP and port carried inside.
		if(mInfrared.isLan()){
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
					udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
		}else{
			UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888,
					udpProtocol.getir(mInfrared.getGatewayIP(), mInfrared.getPort(), mInfrared.getGatewayID(), SmartConfigs.password));
		}

	}

	/**
	 * Created in initData on the UI thread, so messages posted from the timer or worker threads
	 * are handled on the main thread.
	 */
	class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_HIDE_PROMPT:
				if (mLoadingDialog != null) {
					mLoadingDialog.closeDialog();
				}
				// Messages without text, such as the one sent after a key-state reply, close the
				// dialog silently.
				if (msg.obj != null) {
					String obj = (String) msg.obj;
					showToast(obj);
				}
				if (mTimeoutThread != null)
					mTimeoutThread.setTimeOut(false);
				break;
			case HANDLER_MSG_UPDATEVIEW:
				updateView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开启等待轮询线程
	 * 
	 * @param second
	 *            轮询时间，毫秒
	 * @param msg
	 *            超时显示字符串
	 */
	public void startTimeOutThread(int second, final String msg) {
		// Only the newest timer is referenced, so the old one is interrupted before the reference
		// is replaced.
		if (mTimeoutThread != null)
			mTimeoutThread.interrupt();
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {

			@Override
			public void timeOutCall() {
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg)
				.sendToTarget();
			}
		}, second, true);
		mTimeoutThread.start();
	}
	private void updateView(){
		// Every key is reset to its "off" look first, so codes missing from the list do not keep
		// an earlier highlight.
		btnRemoteID4.setBackgroundResource(R.drawable.switch_no);
		btnRemoteID6.setBackgroundResource(R.drawable.universal_no);
		btnRemoteID7.setBackgroundResource(R.drawable.universal_no);
		btnRemoteID8.setBackgroundResource(R.drawable.universal_no);
		btnRemoteID9.setBackgroundResource(R.drawable.universal_no);
		if(SmartConfigs.keyState != null && SmartConfigs.keyState.size()>0){
			for(int i=0;i<SmartConfigs.keyState.size();i++){
				// Codes 1 and 32 to 35 are the same codes that the power, swing, speed, A and B
				// buttons send through control.
				if(SmartConfigs.keyState.get(i)==1){
					btnRemoteID4.setBackgroundResource(R.drawable.switch_on);
				}else if(SmartConfigs.keyState.get(i)==32){
					btnRemoteID6.setBackgroundResource(R.drawable.universal);
				}else if(SmartConfigs.keyState.get(i)==33){
					btnRemoteID7.setBackgroundResource(R.drawable.universal);
				}else if(SmartConfigs.keyState.get(i)==34){
					btnRemoteID8.setBackgroundResource(R.drawable.universal);
				}else if(SmartConfigs.keyState.get(i)==35){
					btnRemoteID9.setBackgroundResource(R.drawable.universal);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The mode buttons only change local state and the saved preference; nothing is sent until
		// a temperature key is pressed.
		if (v.getId() == R.id.btnRefrigeration) {
			model = 1;
			btnRefrigeration.setBackgroundResource(R.drawable.air_refrigeration);
			btnHeating.setBackgroundResource(R.drawable.air_heating_no);
			editor.putInt("model", model);
			editor.commit();
			return;
		}
		if (v.getId() == R.id.btnHeating) {
			model = 2;
			btnRefrigeration.setBackgroundResource(R.drawable.air_refrigeration_no);
			btnHeating.setBackgroundResource(R.drawable.air_heating);
			editor.putInt("model", model);
			editor.commit();
			return;
		}
		if (v.getId() == R.id.btnRemoteID3) {
			air = Integer.valueOf(txt_air.getText().toString());
			// 16 is the floor: from 17 the display shows 16, and at 16 it stays at 16.
			if(air-1>=16)
				txt_air.setText(String.valueOf(air-1));
			sendTime = System.currentTimeMillis();
			if(!is){
				is = true;
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(500);  
								// The worker wakes every 500 ms and sends once 500 ms have passed
								// with no press. For presses at t=0 and t=300, the check at 500
								// sees 200 and waits; the check at 1000 sees 700 and sends.
								if(System.currentTimeMillis()-sendTime>500){
									int value = 0;
									String name = null;
									if(model==1){
										// Cooling maps 16 to 30 degrees onto codes 2 to 16, since
										// 16-15+1 is 2. Heating maps them onto codes 17 to 31,
										// since 16+1 is 17. Neither range overlaps code 1 or codes
										// 32 to 35.
										value = Integer.valueOf(txt_air.getText().toString())-15+1;
										name = getString(R.string.cold)+txt_air.getText().toString()+"℃";
									}else if(model==2){
										value = Integer.valueOf(txt_air.getText().toString())+1;
										name = getString(R.string.hot)+txt_air.getText().toString()+"℃";
									}
									// sent from the UI thread, which owns the loading dialog
									final int keyCode = value;
									final String keyName = name;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											control(operate, keyCode, keyName, 0, telecontrollerNO);
										}
									});
									is = false;
									Thread.currentThread().interrupt();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// nothing is left for this thread's looper, so it ends here
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
			}
			return;
		}
		if (v.getId() == R.id.btnRemoteID4) {
			// Code 1 is the power key, which updateView also shows as the switch state.
			control(operate, 1, getString(R.string.close), 0, telecontrollerNO);
			return;
		}
		if (v.getId() == R.id.btnRemoteID5) {
			air = Integer.valueOf(txt_air.getText().toString());
			// 30 is the ceiling, mirroring the 16 floor of the lower button.
			if(air+1<=30)
				txt_air.setText(String.valueOf(air+1));
			sendTime = System.currentTimeMillis();
			if(!is){
				is = true;
				// Same debounce as the lower button. Both share sendTime and is, so mixed up and
				// down presses collapse into one send of the final displayed value.
				new Thread(){
					@Override
					public void run() {
						Looper.prepare();
						while (!Thread.currentThread().isInterrupted()) {
							try {
								Thread.sleep(500);  
								if(System.currentTimeMillis()-sendTime>500){
									int value = 0;
									String name = null;
									if(model==1){
										value = Integer.valueOf(txt_air.getText().toString())-15+1;
										name = getString(R.string.cold)+txt_air.getText().toString()+"℃";
									}else if(model==2){
										value = Integer.valueOf(txt_air.getText().toString())+1;
										name = getString(R.string.hot)+txt_air.getText().toString()+"℃";
									}
									// sent from the UI thread, which owns the loading dialog
									final int keyCode = value;
									final String keyName = name;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											control(operate, keyCode, keyName, 0, telecontrollerNO);
										}
									});
									is = false;
									Thread.currentThread().interrupt();
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// nothing is left for this thread's looper, so it ends here
						Looper.myLooper().quit();
						Looper.loop();
					}
				}.start();
			}
			return;
		}
		if (v.getId() == R.id.btnRemoteID6) {
			// Codes 32 to 35 go to the swing, fan speed, A and B keys that updateView lights.
			control(operate, 32, getString(R.string.sao_feng), 0, telecontrollerNO);
			return;
		}
		if (v.getId() == R.id.btnRemoteID7) {
			control(operate, 33, getString(R.string.feng_su), 0, telecontrollerNO);
			return;
		}
		if (v.getId() == R.id.btnRemoteID8) {
			control(operate, 34, getString(R.string.A), 0, telecontrollerNO);
			return;
		}
		if (v.getId() == R.id.btnRemoteID9) {
			control(operate, 35, getString(R.string.B), 0, telecontrollerNO);
			return;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData data) {
		System.out
		.println("---------------ConditionControl-onRecord--------------------");
		int s;
		byte[] bt;
		// Replies from the relay carry an extra 20-byte prefix, which is stripped here. A 44-byte
		// remote packet leaves a 24-byte body.
		if(mInfrared.isLan()){
			bt = data.getData();
		}else{
			if (data.getData() == null || data.getData().length < 20)
				return;
			bt = new byte[data.getData().length - 20];
			System.arraycopy(data.getData(), 20, bt, 0, bt.length);
		}
		// The body needs a 20-byte header: packet type at offset 8, command at 12, and result or
		// count at 16.
		if (bt == null || bt.length < 20)
			return;
		int d = ByteConvert.getInt(bt, 8);
		int d2 = ByteConvert.getInt(bt, 12);
		if (d == PackType.TP_ZNBOX.getValue()) {//包类型
			if (d2 == Gateway.CMD_ZNBOX_IR_REP.getValue()) {//收到赤外设置应答
				state = ByteConvert.getInt(bt, 16);//应答结果
				switch (state) {
				case 0://成功
					// Only a confirmed send saves the displayed temperature as the next default
					// for "air".
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("air", Integer.valueOf(txt_air.getText().toString()));
					editor.commit();
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,
							getString(R.string.control_success)).sendToTarget();
					break;
				case 1://失败
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,
							getString(R.string.control_fail)).sendToTarget();
					break;
				default:
					break;
				}
			} else if (d2 == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {//收到赤外状态应答，收到后将将赤外状态保存到数组中
				// Each learned code is a 4-byte int from offset 20.
				s = ByteConvert.getInt(bt, 16);//路数
				if(s>0){
					// The count is capped by the bytes actually present: a count of 5 in a 32-byte
					// body reads (32-20)/4 = 3 codes.
					int count = Math.min(s, (bt.length - 20) / 4);
					// New codes are merged into a non-empty list without duplicates; otherwise the
					// list is built fresh from the packet.
					if(SmartConfigs.keyState!=null && SmartConfigs.keyState.size()>0){
						for (int i = 0; i < count; i++) {
							if(!SmartConfigs.keyState.contains(ByteConvert.getInt(bt, 20 + i * 4))){
								SmartConfigs.keyState.add(ByteConvert.getInt(bt, 20 + i * 4));
								System.out.println("收到："+ByteConvert.getInt(bt, 20 + i * 4));
							}
						}
					}else{
						SmartConfigs.keyState = new ArrayList<Integer>();
						for (int i = 0; i < count; i++) {
							SmartConfigs.keyState.add(ByteConvert.getInt(bt, 20 + i * 4));
							System.out.println("收到："+ByteConvert.getInt(bt, 20 + i * 4));
						}
					}


				}else{
					// A zero or negative count leaves an empty but non-null list, so control
					// reports every key as not learned and getKeyState asks the gateway again next
					// time.
					if(SmartConfigs.keyState!=null && SmartConfigs.keyState.size()>0)
						SmartConfigs.keyState.clear();
					else
						SmartConfigs.keyState = new ArrayList<Integer>();
				}
				// The dialog is closed first, then the buttons are redrawn from the new list.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_UPDATEVIEW).sendToTarget();
			}
		}
	}

	/***
	 * 设备控制
	 * @param operate 操作
	 * @param keyCode 红外码
	 * @param keyName 红外码名
	 * @param telecontrollerID 红外遥控器ID
	 * @param telecontrollerNO 遥控器路数
	 */
	private void control(int operate, int keyCode, String keyName, int telecontrollerID, int telecontrollerNO){
		// A null list means no key-state reply has arrived yet.
		if(SmartConfigs.keyState ==null)
			mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
		else{
			boolean b = false;
			for(Integer k:SmartConfigs.keyState){
				// The Integer is unboxed, so this compares values. Each matching entry shows the
				// dialog, restarts the 3-second timer with the failure text, and sends the packet.
				if(k==keyCode){
					b = true;
					mLoadingDialog = new LoadingDialog(instance, getString(R.string.dev_controling),
							false);
					mLoadingDialog.showDialog();
					startTimeOutThread(3 * 1000, getString(R.string.control_fail));
					if(mInfrared.isLan()){
						UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, 
								udpProtocol.setInfrared(SmartConfigs.password, operate, keyCode, keyName, telecontrollerNO, mInfrared.getGatewayID(), telecontrollerID));
					}else{
						UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp, 9888, 
								udpProtocol.setInfrared(mInfrared.getGatewayIP(), mInfrared.getPort(), SmartConfigs.password, operate, keyCode, keyName, telecontrollerNO, mInfrared.getGatewayID(), telecontrollerID));
					}
				}
			}
			// No entry matched, so the key has not been learned and nothing is sent.
			if(!b){
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.hai_mei_xue_xi)).sendToTarget();
				return;
			}
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.infrared_air_ctrl;
	}

}
