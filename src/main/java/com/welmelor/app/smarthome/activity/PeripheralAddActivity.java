/*
 * Shows the peripheral devices registered on one gateway and lets the user register, rename,
 * retune or delete them over UDP. getPeripheral clears the lists, sends a device-list request and
 * an alarm-timing request to the gateway named in the Infrared extra, and starts a timeout.
 * Replies arrive through EventBus in onEventMainThread, which parses device packets into mDevInfos
 * and SmartConfigs.mDevInfos, and alarm records into alarmDevInfos, which then also serves as
 * SmartConfigs.alarmDevInfos. The delete and modify dialogs, also reachable through the static
 * forwarders, record operate and mDevInfo before sending a settings packet, and the gateway's set
 * reply is applied against those fields. UI updates go through MyHander messages, and loading
 * dialogs close on HIDE_PROMPT messages posted by replies or by the timeout.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.PeripheralAdapter;
import com.welmelor.app.smarthome.entity.AlarmDevInfo;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.MaxLengthWatcher;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeripheralAddActivity extends EventBaseActivity{
	/**
	 * Besides backing the static forwarders, this is the Context used by initData and by both
	 * dialogs.
	 */
	private static PeripheralAddActivity instance;
	private RelativeLayout left_rl,right_rl;
	private RefreshableView refreshableView;
	private ListView listPeripheral;
	private List<DevInfo> mDevInfos;
	private PeripheralAdapter mPeripheralAdapter;
	/**
	 * One flag per packet of the current device-list reply, indexed by sequence number minus one.
	 * It is sized from the first packet's total, and getPeripheral resets it to null so a new
	 * request starts a fresh set.
	 */
	private boolean[] receiveDevPacket;
	private TimeoutThread mTimeoutThread;
	private LoadingDialog mLoadingDialog;
	/**
	 * Result code of the last set reply, read from offset 16. MyHander acts on 0 and -1 only; any
	 * other value posts no message.
	 */
	private int status = 0;
	/**
	 * Device targeted by the pending delete or modify, matched by devId when the set reply
	 * arrives.
	 */
	private DevInfo mDevInfo;
	public static UDPProtocol udpProtocol;
	public static Infrared mInfrared;
	/**
	 * Alarm entry of the device in the modify dialog. It is the object taken from
	 * SmartConfigs.alarmDevInfos, so edits to it change that list's element directly.
	 */
	private AlarmDevInfo mAlarmDevInfo;
	/**
	 * After the first alarm-timing reply, this same list object is SmartConfigs.alarmDevInfos, so
	 * clearing it in getPeripheral also empties the shared list.
	 */
	private List<AlarmDevInfo> alarmDevInfos;
	private boolean isAlarm = false;
	
	private int operate;            //当前操作：0 外设注册，1 修改，2 删除
	 
	@Override
	public void initView(){
		// initData reads instance as its Context and intent source, so this must run first.
		instance = this;
		left_rl = (RelativeLayout)findViewById(R.id.left_rl);
		right_rl = (RelativeLayout)findViewById(R.id.right_rl);
		refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);
		listPeripheral = (ListView)findViewById(R.id.listPeripheral);
		
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only while it still refers to this activity, so destroying an
		// older activity leaves a newer one's reference in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	public void setListener(){
		left_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInfraredWork();
			}
		});
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Runs getPeripheral through runOnUiThread, since it clears the lists and notifies
				// the adapter.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getPeripheral();
					}
				});
			}
		}, 0);
		
		listPeripheral.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
	}
	
	/**
	 * These forward to the activity that ran initView, until its onDestroy. instance must be set
	 * when they are called.
	 */
	public static void _showDeleteDialog(DevInfo mDevInfo){
    	instance.showDeleteDialog(mDevInfo);
    }
	public static void _showModifyDialog(DevInfo mDevInfo){
		instance.showModifyDialog(mDevInfo);
    }
	
	@Override
	public void initData(){
		// The starting intent must carry a serializable Infrared under "infrared"; its gateway IP
		// and ID address every packet this activity sends.
		mInfrared = (Infrared)instance.getIntent().getExtras().getSerializable("infrared");
		// The handler must exist before getPeripheral, because replies and the timeout post to it.
		// Handler() binds to the looper of the thread that constructs it.
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		mDevInfos = new ArrayList<>();
		alarmDevInfos = new ArrayList<>();
		mPeripheralAdapter = new PeripheralAdapter(instance, mDevInfos);
		listPeripheral.setAdapter(mPeripheralAdapter);
		
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
		// This dialog stays up until the first HIDE_PROMPT, which comes from a device packet or
		// from the 5-second timeout.
		mLoadingDialog.showDialog();
		
		getPeripheral();
	}
	
	private static final int HANDLER_MSG_HIDE_PROMPT = 10;
	private static final int HANDLER_MSG_LOAD_DATA = 20;
	private static final int HANDLER_MSG_SET_SUCCESS = 30;
	private static final int HANDLER_MSG_ADD_SUCCESS = 40;
	private MyHander mHandler;
	
	class MyHander extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_HIDE_PROMPT:
				if(mLoadingDialog != null){
					mLoadingDialog.closeDialog();
				}
				// Only the timeout and the set-reply branches attach text. Device-data packets
				// post with no obj, so a successful load shows no toast.
				if(msg.obj != null){
					String are = (String)msg.obj;
					showToast(are);
					
				}
				refreshableView.finishRefreshing();
				if(mTimeoutThread != null){
					mTimeoutThread.setTimeOut(false);
				}
				break;
				
			case HANDLER_MSG_SET_SUCCESS:
				// For status 0 the pending change is applied locally according to operate. A
				// registration (operate 0) changes nothing here and finishes through the add-ok
				// command instead.
				switch (status) {
					case 0:
						if(operate == 1){
							for (int i = 0; i < mDevInfos.size(); i++) {
									// Entries match on devId, so every list entry with the pending
									// device's id gets the new name.
									if(mDevInfos.get(i).getDevId() == mDevInfo.getDevId()){
										mDevInfos.get(i).setDevName(mDevInfo.getDevName());
									}
							}
							
							// Writes the delays and scene flag back into the shared alarm list by
							// devId. While mAlarmDevInfo is still an element of that list, this
							// rewrites it with its own values.
							for (int i = 0; i < SmartConfigs.alarmDevInfos.size(); i++) {
									if(mAlarmDevInfo != null && mAlarmDevInfo.getDevId() == SmartConfigs.alarmDevInfos.get(i).getDevId()){
										SmartConfigs.alarmDevInfos.get(i).setIntoDly(mAlarmDevInfo.getIntoDly());
										SmartConfigs.alarmDevInfos.get(i).setAlarmDly(mAlarmDevInfo.getAlarmDly());
										SmartConfigs.alarmDevInfos.get(i).setAdd(mAlarmDevInfo.getAdd());
									}
							}
							// The toast is followed by LOAD_DATA so the adapter shows the renamed
							// or removed entry.
							mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.modify_success)).sendToTarget();
							mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
							
						}else if(operate == 2){
							for (int i = 0; i < mDevInfos.size(); i++) {
								if(mDevInfos.get(i).getDevId() == mDevInfo.getDevId()){
									mDevInfos.remove(i);
								}
							}
							mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.delete_success)).sendToTarget();
							mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
						}
						
						break;
	
					case -1:
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.infrared_pwd_wrong)).sendToTarget();
						break;
				}
				
				break;
			case HANDLER_MSG_ADD_SUCCESS:
				// The gateway's add-ok command triggers a full reload, which restarts packet
				// tracking and the timeout.
				getPeripheral();
				break;
			case HANDLER_MSG_LOAD_DATA:
				mPeripheralAdapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			}
		}
	}
	
	private void setInfraredWork(){
		operate = 0;
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.registration_status_of_peripheral_devices), true);
		mLoadingDialog.showDialog();
		// Sends a settings packet with way 0 and zeroed device fields, with only the gateway ID
		// filled in. No timeout is started, so this dialog closes on the next HIDE_PROMPT.
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
				udpProtocol.deviceSettings(SmartConfigs.password,0, "",0,mInfrared.getGatewayID(),0,0,0));
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData mReceiveData) {
		byte[] receiveData = mReceiveData.getData();
		// Header values are read at offsets 8, 12 and 16 below, so shorter packets are ignored.
		if (receiveData == null || receiveData.length < 20) {
			return;
		}
		int packType1 = ByteConvert.getInt(receiveData, 8);
		int dataLength = ByteConvert.getInt(receiveData, 16);
		int cmd = ByteConvert.getInt(receiveData, 12);
		
		if (dataLength == Elec.ELEC_RETROOM.getValue()) {
			// 返回房间信息
		} else if (dataLength == Elec.ELEC_RETDEVICE.getValue()) {
			// 返回设备信息
			dealDevData(receiveData,cmd);
		}
		
		// For TP_ZNBOX packets the command at offset 12 picks the reply kind. Offset 16 holds the
		// status of a set reply or the record count of an alarm-timing reply.
		if (packType1 == PackType.TP_ZNBOX.getValue()){
			System.out.println("Gateway.CMD_ZNBOX_DEV_SET_REP.getValue()  "+ByteConvert.getInt(receiveData, 16));
			if(ByteConvert.getInt(receiveData, 12) == Gateway.CMD_ZNBOX_DEV_SET_REP.getValue()){
				status = ByteConvert.getInt(receiveData, 16);
				mHandler.obtainMessage(HANDLER_MSG_SET_SUCCESS).sendToTarget();
			}
			
			if(ByteConvert.getInt(receiveData, 12) == Gateway.CMD_ZNBOX_DEV_ADD_OK.getValue()){
				mHandler.obtainMessage(HANDLER_MSG_ADD_SUCCESS).sendToTarget();
			}
			
			if(ByteConvert.getInt(receiveData, 12) == Gateway.CMD_ZNBOX_GET_ALARM_TIME_REP.getValue()){
				System.out.println("CMD_ZNBOX_GET_ALARM_TIME_REP");
				AlarmDevInfo mAlarmDevInfo;
				// Alarm records are 16 bytes each from offset 20, holding id, arming delay, alarm
				// delay and scene flag at +0, +4, +8 and +12. Record i is read only if 36 + 16i
				// bytes are present: with 52 bytes, records 0 and 1 fit and record 2 stops the
				// loop.
				int DevCnt = ByteConvert.getInt(receiveData, 16);
				System.out.println("DevCnt"+DevCnt);
				if(DevCnt>0){
				for (int i = 0; i < DevCnt; i++) {
					int index = i * 16;
					if (36 + index > receiveData.length) {
						break;
					}
					mAlarmDevInfo = new AlarmDevInfo();
					mAlarmDevInfo.setDevId(ByteConvert.getInt(receiveData, 20+index));
					mAlarmDevInfo.setIntoDly(ByteConvert.getInt(receiveData, 24+index));
					mAlarmDevInfo.setAlarmDly(ByteConvert.getInt(receiveData, 28+index));
					mAlarmDevInfo.setAdd(ByteConvert.getInt(receiveData, 32+index));
					alarmDevInfos.contains(mAlarmDevInfo);
					System.out.println("DevCnt********"+DevCnt);
					alarmDevInfos.add(mAlarmDevInfo);
				}
				}
				// Publishes this list object as the shared alarm list. Records accumulate across
				// replies until getPeripheral clears it.
				SmartConfigs.alarmDevInfos = alarmDevInfos;
				System.out.println(SmartConfigs.alarmDevInfos.size());
			}
		}
	}
	private void dealDevData(byte[] value,int cmd){
        synchronized (this) {
            DevInfo mDevInfo;
            
            // Bytes 20 to 27 hold the packet total, the sequence number and the device count, so
            // anything shorter is dropped.
            if (value.length < 28) return;
            
            short lCntAll = ByteConvert.getShort(value[20], value[21]);
            short lCntSeq = ByteConvert.getShort(value[22], value[23]);

            // Sequence numbers are 1-based and may not exceed the total; a total of 3 accepts
            // sequences 1 to 3.
            if(lCntSeq < 1 || lCntAll < lCntSeq) return;
            
            // The first accepted packet sizes the flag array from its own total. A later packet is
            // dropped if its sequence exceeds that size or was already seen, so a resent packet is
            // not parsed twice.
            if(receiveDevPacket == null){
            	receiveDevPacket = new boolean[lCntAll];
            }else{
            	if(lCntSeq > receiveDevPacket.length) return;
            	if(receiveDevPacket[lCntSeq-1]) return;
            }
            
            int devCount = ByteConvert.getInt(value, 24);
            System.out.println("-----devCnt------"+devCount);
            if(devCount == -1) devCount = 0;//无设备信息, read as an empty list
            	for (int i = 0; i < devCount; i++) {
					// Device records are 32 bytes from offset 28: id, unit, code, a 16-byte GBK
					// name, then room id and status as shorts at +28 and +30. Record i needs 60 +
					// 32i bytes, so a 92-byte packet holds records 0 and 1.
					if (60 + i * 32 > value.length) {
						break;
					}
					// A record that throws is printed and skipped, and the loop goes on with the
					// next one.
					try {
						mDevInfo = new DevInfo();
						int index = i * 32;
						
						mDevInfo.setDevId(ByteConvert.getInt(value, 28+index));
						
						mDevInfo.setDevUnit(ByteConvert.getInt(value, 32+index));
						
						mDevInfo.setDevCode(ByteConvert.getInt(value, 36+index));
						
						mDevInfo.setDevName(new String(value,40+index,16,"GBK").trim());
						
						mDevInfo.setRoomId(ByteConvert.getShort(value[56+index], value[57+index]));
						
						mDevInfo.setStatus(ByteConvert.getShort(value[58+index], value[59+index]));
						
						// A record is kept only if it is not already listed by DevInfo.equals, its
						// code is not 20 and its trimmed name is non-empty. Kept records go to
						// both the local and the shared list.
						if(!mDevInfos.contains(mDevInfo) && mDevInfo.getDevCode() != 20 && !mDevInfo.getDevName().equals("")){
							mDevInfos.add(mDevInfo);
							SmartConfigs.mDevInfos.add(mDevInfo);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	            // Every accepted packet, even one with no devices, closes the loading dialog and
	            // redraws the list.
	            mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
	            mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
	            receiveDevPacket[lCntSeq-1] = true;

	            for(boolean v : receiveDevPacket){
	            	if(!v){
	            		return;
	            	}
	            }
            
        }
    }
	
	private void getPeripheral(){
		// Reset before the requests go out, so the next reply's packet total starts a new flag
		// array.
		receiveDevPacket = null;
		mDevInfos.clear();
		SmartConfigs.mDevInfos.clear();
		alarmDevInfos.clear();
		mPeripheralAdapter.notifyDataSetChanged();
		// Two requests go to the gateway, for the device list and for the alarm timings. Their
		// replies arrive through onEventMainThread.
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
				udpProtocol.getDeviceList(SmartConfigs.password,0, mInfrared.getGatewayID(),0));
		
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
				udpProtocol.getalarm(mInfrared.getGatewayID(),SmartConfigs.password));
		
		// If nothing closes the dialog within 5000 ms, the timeout posts HIDE_PROMPT with the
		// failure text.
		startTimeOutThread(5000, getString(R.string.get_peripheral_fail));
	}
	
	/**
	 * 启动超时线程
	 * @param time
	 */
	public void startTimeOutThread(int time,final String msg){
		// Only one timeout thread is tracked, so any previous one is interrupted before it is
		// replaced.
		if(mTimeoutThread != null){
			mTimeoutThread.interrupt();
		}
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			
			@Override
			public void timeOutCall() {
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,msg).sendToTarget();
			}
		},time,true);
		    
		mTimeoutThread.start();
	}
	
	/**
	 * 删除信息
	 */
	public void showDeleteDialog(final DevInfo devInfo) {
		// Set as soon as the dialog opens, so the next set reply is treated as a delete.
		operate = 2;
		LayoutInflater inflater1 = LayoutInflater.from(instance);
		View layout1 = inflater1.inflate(R.layout.confirm_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(instance)
				.create();
		alertDialog.setView(layout1, 0, 0, 0, 0);
		alertDialog.show();
		TextView txtView = (TextView) layout1.findViewById(R.id.txtView);
		Button btnConfirm = (Button) layout1.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) layout1.findViewById(R.id.btnCancel);
		txtView.setText(getString(R.string.if_delete_dev));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// Stored before sending, so the set reply removes the entries with this devId.
				mDevInfo = devInfo;

				mLoadingDialog = new LoadingDialog(instance,getString(R.string.deleting), false);
				mLoadingDialog.showDialog();
				
				startTimeOutThread(5000, getString(R.string.delete_dev_fail));
				
				// way 2, with the device's name, room, id, unit and code, asks the gateway to
				// delete it.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
						udpProtocol.deviceSettings(SmartConfigs.password, 2,mDevInfo.getDevName(),
								mDevInfo.getRoomId(), mInfrared.getGatewayID(),
								mDevInfo.getDevId(), mDevInfo.getDevUnit(),
								mDevInfo.getDevCode()));
			}
		});
	}
	
	/**
	 * 修改信息
	 */
	public void showModifyDialog(final DevInfo devInfo) {
		operate = 1;
		// set again below only when this device is an alarm device
		isAlarm = false;
		mAlarmDevInfo = null;
		LayoutInflater inflater = LayoutInflater.from(instance);
		View layout = inflater.inflate(R.layout.peripheral_modify_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
		alertDialog.setView(layout, 0, 0, 0, 0);
		alertDialog.show();
		TextView txtView =  (TextView)layout.findViewById(R.id.txtView);
		final EditText edtName =  (EditText)layout.findViewById(R.id.edtName);
		final LinearLayout llDevType =  (LinearLayout)layout.findViewById(R.id.llDevType);
		final LinearLayout llArmingDelay =  (LinearLayout)layout.findViewById(R.id.llArmingDelay);
		final LinearLayout llAlarmDelay =  (LinearLayout)layout.findViewById(R.id.llAlarmDelay);
		final LinearLayout llTriggerScene =  (LinearLayout)layout.findViewById(R.id.llTriggerScene);
		final Spinner spDevType =  (Spinner)layout.findViewById(R.id.spDevType);
		final EditText edtArmingDelay =  (EditText)layout.findViewById(R.id.edtArmingDelay);
		final EditText edtAlarmDelay =  (EditText)layout.findViewById(R.id.edtAlarmDelay);
		final CheckBox chkTouchScene = (CheckBox)layout.findViewById(R.id.chkTouchScene);
		Button btnConfirm = (Button)layout.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
		
		// Spinner position p stands for device code 11 + p, for codes 11 to 17; the two switches
		// below convert in each direction.
		String[] mDevType = {getString(R.string.jin_ji_an_niu), getString(R.string.hong_wai_bao_jing), getString(R.string.yan_wu_bao_jing),
				getString(R.string.wa_si_bao_jing), getString(R.string.men_ci_bao_jing), getString(R.string.chuang_ci_bao_jing), getString(R.string.tong_yong_bao_jing)};
		ArrayAdapter<String> mDevTypeAdapter = new ArrayAdapter<>(instance, R.layout.spinner, mDevType);
		mDevTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDevType.setAdapter(mDevTypeAdapter);
		
		if(SmartConfigs.alarmDevInfos != null){
			for (int i = 0; i < SmartConfigs.alarmDevInfos.size(); i++) {
				// Only devices with an entry in the shared alarm list get isAlarm and the type
				// row. Codes 11, 13 and 14 show the scene row; other codes show the two delay rows
				// instead.
				if(devInfo.getDevId() == SmartConfigs.alarmDevInfos.get(i).getDevId()){
					mAlarmDevInfo = SmartConfigs.alarmDevInfos.get(i);
					isAlarm = true;
					if(devInfo.getDevCode() == 11 || devInfo.getDevCode() == 13 || devInfo.getDevCode() == 14){
						llTriggerScene.setVisibility(View.VISIBLE);
					}else{
						llArmingDelay.setVisibility(View.VISIBLE);
						llAlarmDelay.setVisibility(View.VISIBLE);
						llTriggerScene.setVisibility(View.GONE);
					}
					llDevType.setVisibility(View.VISIBLE);
					
					// llDevType was just made visible, so this branch always runs here; a code
					// outside 11 to 17 leaves the spinner's selection unchanged.
					if(llDevType.getVisibility() == View.VISIBLE){
						int lClDevCode = devInfo.getDevCode();
						switch (lClDevCode) {
						case 11:
							spDevType.setSelection(0);
							break;
						case 12:
							spDevType.setSelection(1);
							break;
						case 13:
							spDevType.setSelection(2);
							break;
						case 14:
							spDevType.setSelection(3);
							break;
						case 15:
							spDevType.setSelection(4);
							break;
						case 16:
							spDevType.setSelection(5);
							break;
						case 17:
							spDevType.setSelection(6);
							break;
						default:
							break;
						}
					}
					
					// Delays are stored in milliseconds and shown in whole seconds, so 30000 shows
					// as 30. A scene flag other than 0 or 1 leaves the checkbox unchanged.
					edtArmingDelay.setText(SmartConfigs.alarmDevInfos.get(i).getIntoDly()/1000+"");
					edtAlarmDelay.setText(SmartConfigs.alarmDevInfos.get(i).getAlarmDly()/1000+"");
					if(SmartConfigs.alarmDevInfos.get(i).getAdd() == 0){
						chkTouchScene.setChecked(false);
					}else if(SmartConfigs.alarmDevInfos.get(i).getAdd() == 1){
						chkTouchScene.setChecked(true);
					}
				}
			}
		}
		
	
		txtView.setText(getString(R.string.modify_dev));
		edtName.setText(devInfo.getDevName());
		edtArmingDelay.addTextChangedListener(new MaxLengthWatcher(3, edtArmingDelay));
		edtAlarmDelay.addTextChangedListener(new MaxLengthWatcher(3, edtAlarmDelay));
		spDevType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Positions 0, 2 and 3 (codes 11, 13 and 14) hide the delay and scene rows; any
				// other type shows all three.
				switch (position) {
				case 0:
				case 2:
				case 3:
					llArmingDelay.setVisibility(View.GONE);
					llAlarmDelay.setVisibility(View.GONE);
					llTriggerScene.setVisibility(View.GONE);
					break;
				default:
					llArmingDelay.setVisibility(View.VISIBLE);
					llAlarmDelay.setVisibility(View.VISIBLE);
					llTriggerScene.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sClName = edtName.getText().toString().trim();

				if (TextUtils.isEmpty(sClName)) {
					showToast(R.string.add_she_bei_ming_chen);
					return;
				}
				// The delay fields are required only for alarm devices.
				if(isAlarm && TextUtils.isEmpty(edtArmingDelay.getText().toString())){
					showToast(R.string.please_input_drmingdelay);
					return;
				}
				if(isAlarm && TextUtils.isEmpty(edtAlarmDelay.getText().toString())){
					showToast(R.string.please_input_alarmdelay);
					return;
				}
				
				// The name is written into devInfo before any reply arrives, so the object holds
				// it even if the gateway rejects the change.
				devInfo.setDevName(sClName);
				
				int add;
				if(chkTouchScene.isChecked()){
					add = 1;
				}else{
					add = 0;
				}
				boolean sceneModify = false;
				int intoDly = 0,alarmDly = 0;
				if(isAlarm){
					// Seconds are converted to milliseconds and capped at 255 s: input 120 becomes
					// 120000 and passes, while 300 becomes 300000 and is refused.
					intoDly = Integer.parseInt(edtArmingDelay.getText().toString())*1000;
					alarmDly = Integer.parseInt(edtAlarmDelay.getText().toString())*1000;
					if(intoDly<0 ||intoDly>255000 || alarmDly<0 || alarmDly>255000){
						showToast(R.string.bu_che_fang_yan_shi_bi_xu_zai_0_255);
						return;
					}
					
					// This checks the spinner's own visibility, not that of its row.
					if(spDevType.getVisibility() == View.VISIBLE){
						// For an ArrayAdapter the item id equals the position. Codes 11, 13 and 14
						// force the scene flag to 0.
						switch ((int)spDevType.getSelectedItemId()) {
						case 0:
							devInfo.setDevCode(11);
							add = 0;
							break;
						case 1:
							devInfo.setDevCode(12);
							break;
						case 2:
							devInfo.setDevCode(13);
							add = 0;
							break;
						case 3:
							devInfo.setDevCode(14);
							add = 0;
							break;
						case 4:
							devInfo.setDevCode(15);
							break;
						case 5:
							devInfo.setDevCode(16);
							break;
						case 6:
							devInfo.setDevCode(17);
							break;

						default:
							break;
						}
					}
						
					// Updates the shared alarm entry in place before the reply arrives; the
					// success branch later copies the same values again.
					if(mAlarmDevInfo != null){
						mAlarmDevInfo.setIntoDly(intoDly);
						mAlarmDevInfo.setAlarmDly(alarmDly);
						mAlarmDevInfo.setAdd(add);
					}
					sceneModify = true;
				}
				// Alarm devices get a setalarm packet with the new delays and flag, sent before
				// the settings packet below.
				if(sceneModify){
					alertDialog.dismiss();
					mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
					mLoadingDialog.showDialog();
					startTimeOutThread(2000, getString(R.string.modify_scene_fail));
					
					UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
							udpProtocol.setalarm(mInfrared.getGatewayID(),SmartConfigs.password,
							devInfo.getDevId(),intoDly,alarmDly,add));
				}
				
				// Non-alarm devices only need the dialog and the timeout here, because both paths
				// then send the settings packet.
				if(!isAlarm){
					alertDialog.dismiss();
					mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
					mLoadingDialog.showDialog();
					startTimeOutThread(2000, getString(R.string.modify_scene_fail));
				}
					// way 1 requests a modify with the new name and devInfo's possibly changed
					// code; this also sets mDevInfo for the reply.
					deviceSetting(1, 1, sClName, devInfo);
				
				
			}
		});
	}
	
	/**
	 * The operate parameter shadows the field, which is left unchanged; the fourth argument slot of
	 * deviceSettings takes the device's room id, as in the delete. mDevInfo is stored so the set
	 * reply can find the entry.
	 */
	private void deviceSetting(int operate,int way,String name,DevInfo devInfo){
		
		mDevInfo = devInfo;
		
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),SmartConfigs.port,
				udpProtocol.deviceSettings(SmartConfigs.password, way,name,
						devInfo.getRoomId(), mInfrared.getGatewayID(),
						devInfo.getDevId(), devInfo.getDevUnit(),
						devInfo.getDevCode()));
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.peripheral;
	}

	
}
