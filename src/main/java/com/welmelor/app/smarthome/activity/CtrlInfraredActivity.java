/*
 * Shows the devices and IR remotes behind one gateway and lets the user control them over UDP. It
 * talks to the gateway either directly on the LAN or through a relay host on port 9888. getData
 * clears state, sends list requests and arms a timeout, and replies arrive as ReceiveData events
 * in onEventMainThread. That method strips a 20-byte prefix in relay mode and routes each reply by
 * packet type and sub-type to the room, device, status or IR parser. A complete room sequence
 * triggers the IR remote request, and the IR and status replies post handler messages that hide
 * the prompt and refill the adapter from lanDevInfos. Tapping a row opens a per-type screen or a
 * dialog whose actions call control.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.ElecticadapterLan;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.RoomInfo;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for one gateway's devices; EventBus replies reach it through the subscribed
 * onEventMainThread method.
 */
public class CtrlInfraredActivity extends EventBaseActivity{
	/**
	 * Points at the live screen so the static _control entry point and the dialogs can reach it;
	 * initView sets it and onDestroy clears it.
	 */
	private static CtrlInfraredActivity instance;
	/**
	 * Handler message codes, each picked up by one case in MyHander.handleMessage; a
	 * HANDLER_MSG_HIDE_PROMPT message may carry a failure text in obj.
	 */
	private static final int HANDLER_MSG_HIDE_PROMPT=10;
	private static final int HANDLER_MSG_LOAD_DATA=20;
	private static final int MSG_CONTROL =30;
	private static final int MSG_GET_ROOM=40;
	private static final int MSG_CONTOL_RS=50;
	/**
	 * Set once every numbered packet of the current room or device reply sequence has arrived;
	 * reset by clearData and control.
	 */
	private boolean finishRecRoom;
	private boolean finishRecDev;
	/**
	 * The one pending timeout; starting a new one interrupts the previous thread first.
	 */
	private TimeoutThread mTimeoutThread;
	private MyHander mHandler;
	/**
	 * Initial backing list for the adapter; HANDLER_MSG_LOAD_DATA later hands lanDevInfos to the
	 * adapter through setList.
	 */
	private  List<DevInfo> mDevInfos;
	private ElecticadapterLan mElecticadapterLan;
	private RelativeLayout left_rl,right_rl;
	/**
	 * Gateway descriptor read from the launching intent; it is passed on in each bundle this
	 * screen starts with. Its IP, port and key-state list are also updated from replies.
	 */
	public static Infrared mInfrared;
	private RefreshableView refreshableView;
	private ListView listControldev;
	
	
	//房间(设备二维集合)
	private List<RoomInfo> list_room=new ArrayList<RoomInfo>();
	/**
	 * Devices and remotes shown in the list, filled by dealDevData and dealirData; onItemClick and
	 * the status handler index into it.
	 */
	private List<DevInfo> lanDevInfos=new ArrayList<DevInfo>();
	/**
	 * One flag per numbered reply packet, sized from the first packet's count; null means no
	 * packet of the current sequence has been seen.
	 */
	private boolean[] receiveRoomPacket;
	private boolean[] receiveDevPacket;
	/**
	 * Builds the request packets; it is created in initData before any request is sent.
	 */
	public static UDPProtocol udpProtocol;
	/**
	 * Offset added to the air-conditioner slider value when sending, either 15 or 30. It is an
	 * instance field, so each dialog resets it from the device's status before the mode buttons
	 * change it.
	 */
	private int moshi=15;//空调摸式

	@Override
	protected int getLayoutId() {
		return R.layout.control_dev;
	}
	@Override
	public void initView() {
		// Must be set before initData, which passes instance to the adapter as its context.
		instance=this;
		left_rl=(RelativeLayout) findViewById(R.id.left_rl);
		right_rl=(RelativeLayout) findViewById(R.id.right_rl);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_ListView);
		listControldev=(ListView) findViewById(R.id.listControldev);
		setListener();
	}
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this screen, so a newer instance
		// is not unset.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		// Pull-to-refresh repeats the full load. getData shows a dialog and notifies the adapter,
		// so it is posted to the UI thread.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getData();
						
					}
				});	
			}
		}, 0);
		
		// Picks the control UI from the row's devCode; codes without a case do nothing.
		listControldev.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list can still show the old devices after a refresh that failed.
				if (position >= lanDevInfos.size()) {
					return;
				}
				// Every screen opened from here receives the gateway descriptor and isCtrl set to
				// true.
				Bundle b=new Bundle();
				b.putSerializable("infrared", mInfrared);
				b.putBoolean("isCtrl", true);
				switch (lanDevInfos.get(position).getDevCode()) {
				
				case 1:
					// 空调
					startActivity(InfraredAirCtrlActivity.class, b);
					break;
				case 2:
					startActivity(InfraredTVActivity.class, b);
					// 电视
					break;
				case 3:
					startActivity(InfraredTopBoxActivity.class, b);
					// 机顶盒
					break;
				case 4:
					startActivity(InfraredDVDActivity.class, b);
					// dvd
					break;
				case 5:
					// Code 5 picks its screen by devId: 5 and 6 open different screens, and any
					// other id opens nothing.
					if(lanDevInfos.get(position).getDevId() == 5){
						startActivity(InfraredCustom1Activity.class, b);
					}else if(lanDevInfos.get(position).getDevId() == 6){
						startActivity(InfraredCustom2Activity.class, b);
					}
					break;
				// Codes 7 and 10 use the percentage dialog, 8 and 23 the climate dialog, and 18
				// the TV dialog; these dialogs act through control rather than a new screen.
				case 7:
					adjust_percentage(lanDevInfos.get(position));
					// 自定义设备/插座(滚动条)
					break;
				case 8:
					adjust_condinationer(lanDevInfos.get(position));
					// 调节设备/温控(滚动条)
					break;
				case 18:
					adjust_tv(lanDevInfos.get(position));// 电视
					break;
				case 23:
					adjust_condinationer(lanDevInfos.get(position));// 调节设备/温控(滚动条)
					break;
				case 10:
					adjust_percentage(lanDevInfos.get(position));// 窗帘
					break;
				default:
					break;
				}
			}
		});
		// Opens the scene screen for the same gateway.
		right_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle b=new Bundle();
				b.putSerializable("infrared", mInfrared);
				startActivity(CtrlInfSceneActivity.class, b);
			}
		});
	}
	
	
	/**
	 * Static entry so other screens can send a control packet through the live screen; it does
	 * nothing if none exists.
	 */
	public static void _control(DevInfo devInfo,int status) {
		if(instance != null){
			instance.control(devInfo,status);
		}
	}
	
	@Override
	public void initData() {
		// Requires an "infrared" extra; the handler, protocol and adapter must exist before
		// getData, which uses all three.
		mInfrared = (Infrared) getIntent().getExtras().getSerializable("infrared");
		mHandler=new MyHander();
		udpProtocol=new UDPProtocol();
		mDevInfos=new ArrayList<DevInfo>();
		mElecticadapterLan=new ElecticadapterLan(instance, mDevInfos);
		listControldev.setAdapter(mElecticadapterLan);
		getData();
	}
	/**
	 * Shows the progress dialog and wipes previous results before sending, so replies to this
	 * request fill empty lists.
	 */
	private void getData(){
		showProgressDialog();
		clearData();
		// On the LAN the gateway IP is already known, so the device-list and learned-key requests
		// go straight to it.
		if(mInfrared.isLan()){
			
			System.out.println("发送搜索房间和设备包");
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, 
					udpProtocol.getDeviceList(SmartConfigs.password, 0, mInfrared.getGatewayID(),0));
			
			System.out.println("获取已学习按键包");
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,
					udpProtocol.getir(mInfrared.getGatewayID(), SmartConfigs.password));
		}else{
			// Relay mode first resolves the relay host on a background thread, because the name
			// lookup blocks. It stores the address in SmartConfigs.ddnsIp and asks for the
			// gateway's terminal address. The TP_GETUSERIP reply then sends the list requests.
			new Thread() {
				@Override
				public void run() {
					try {
						SmartConfigs.ddnsIp = InetAddress.getByName("relay01.homegateway.example").getHostAddress();
						System.out.println("解析的域名ip为：----》" + SmartConfigs.ddnsIp);
						UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp,9888, udpProtocol.queryTerminal(mInfrared.getGatewayID()));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		// If the IR reply does not end loading first, the timeout posts HIDE_PROMPT with this
		// failure text; 8000 ms is the budget for a full load.
		startTimeOutThread(8000, getString(R.string.get_infrared_dev_fail));
	}
	
	/**
	 * Resetting the flag arrays to null lets the next reply size them afresh from its own packet
	 * count.
	 */
	public void clearData(){
		receiveRoomPacket=null;
		receiveDevPacket=null;
		finishRecRoom=false;
		finishRecDev=false;
		list_room.clear();
		lanDevInfos.clear();
		mElecticadapterLan.notifyDataSetChanged();
	}
	/**
	 * The callback runs off the UI thread, so it posts to mHandler instead of touching views.
	 */
	public void startTimeOutThread(int time,final String msg){
		if(mTimeoutThread!=null){
			mTimeoutThread.interrupt();
		}
		mTimeoutThread=new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
			}
		}, time, true);
		mTimeoutThread.start();
	}
	//寻找房间
	private synchronized void dealRoomData(byte[] data,int sub_cmd){
			
		System.out.println("收到房间回包");
		// Reply layout from offset 20: packet count (short), packet index (short, 1-based), room
		// count (int), then 20-byte records. Each record holds an int id and a 16-byte GBK name.
		int ofs = 20;
		// Too short to hold the 8-byte header block; dropped without marking any packet received.
		if(data.length < ofs + 8){
			return;
		}

		short packetCnt = ByteConvert.getShort(data[ofs], data[ofs + 1]);
		short packetIdx = ByteConvert.getShort(data[ofs + 2], data[ofs + 3]);

		Log.d(TAG, "room data packetCnt " + packetCnt + " packetIdx " + packetIdx);
		// Rejects indexes outside 1..packetCnt; for example, count 3 with index 4, or index 0, is
		// ignored.
		if(packetCnt < packetIdx || packetIdx < 1){
			return;
		}
		// Later packets use the array sized by the first one; an index past that length or already
		// marked is a duplicate and is skipped.
		if(receiveRoomPacket == null)
			receiveRoomPacket = new boolean[packetCnt];
		else if(packetIdx > receiveRoomPacket.length || receiveRoomPacket[packetIdx - 1])
			return;

		int ofs1 = ofs + 4;
		int roomCnt = ByteConvert.getInt(data, ofs1);
		
		System.out.println("-----roomCnt------"+roomCnt);
		
		// A room count of -1 drops the packet without marking it, so the sequence stays
		// incomplete.
		if(roomCnt == -1)
			return;
		// Caps the declared count by the records that fit, so a short packet cannot make arraycopy
		// read past the end.
		int count = boundedCount(data, roomCnt, ofs + 8, 20);
		for(int i = 0; i < count; i++){
			try {
				RoomInfo mRoomInfo=new RoomInfo();
				// Record i starts at 28 + 20*i; for example, the third record (i = 2) begins at
				// byte 68.
				int ofs2=ofs+8+20*i;
				mRoomInfo.setRoomId(String.valueOf(ByteConvert.getInt(data, ofs2)));
				byte[] mStrName=new byte[16];
				System.arraycopy(data, ofs2+4, mStrName, 0, 16);
				// Trim removes padding around the fixed 16-byte name.
				String roomame=new String(mStrName, "GBK").trim();
				mRoomInfo.setRoomName(roomame);
				mRoomInfo.setDevNum(mInfrared.getGatewayID());
			    System.out.println("-----------房间名称--------------"+mRoomInfo.getRoomName());
				list_room.add(mRoomInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Marks this packet; the sequence is done only when every flag is true. For example, with
		// 3 packets, receiving 1 and 3 leaves it open, and packet 2 completes it.
		receiveRoomPacket[packetIdx - 1] = true;
		boolean finish = true;
		for(boolean b : receiveRoomPacket){
			if(!b){
				finish = false;
				break;
			}
		}
		finishRecRoom = finish;
		// Completing the room list triggers the IR remote request; dealirData then ends the load.
		if(finishRecRoom){
			mHandler.obtainMessage(MSG_GET_ROOM).sendToTarget();
		}
	}
	//寻找设备
	private void dealDevData(byte[] data,int sub_cmd){
		
		// Holds the same lock as dealRoomData and dealirData, so the three parsers never change
		// the shared lists at once.
		synchronized (this) {
			
			System.out.println("收到设备回包");
			int ofs = 20;
			// Same header rules as dealRoomData: count, 1-based index and item count, with
			// duplicate and out-of-range packets dropped.
			if(data.length < ofs + 8)  return;
			short packetCnt = ByteConvert.getShort(data[ofs], data[ofs + 1]);
			short packetIdx = ByteConvert.getShort(data[ofs + 2], data[ofs + 3]);
	
			Log.d(TAG, "device data [ packetCnt " + packetCnt + " packetIdx " + packetIdx);
			
			if(packetCnt < packetIdx || packetIdx < 1)  return;
			if(receiveDevPacket == null) receiveDevPacket = new boolean[packetCnt];
			else if(packetIdx > receiveDevPacket.length || receiveDevPacket[packetIdx - 1])  return;
			
			int ofs1 = ofs + 4;
			int devCnt = ByteConvert.getInt(data, ofs1);
			
			System.out.println("-----devCnt------"+devCnt);
			
			if(devCnt == -1)
				return;
			// Records are 32 bytes, holding id, unit and code as ints, a 16-byte GBK name at +12,
			// and room id and status as shorts at +28 and +30.
			int count = boundedCount(data, devCnt, ofs + 8, 32);
			for(int i = 0; i < count; i++){
				try {
					DevInfo mdev=new DevInfo();
					int ofs2=ofs+8+32*i;
					mdev.setDevId(ByteConvert.getInt(data, ofs2));
					mdev.setDevUnit(ByteConvert.getInt(data, ofs2+4));
					mdev.setDevCode(ByteConvert.getInt(data, ofs2+8));
					byte[] mStrName=new byte[16];
					System.arraycopy(data, ofs2+12, mStrName, 0, 16);
					String name=new String(mStrName,"GBK").trim();
					mdev.setDevName(name);
					mdev.setRoomId(ByteConvert.getShort(data[ofs2+28], data[ofs2+29]));
					mdev.setStatus(ByteConvert.getShort(data[ofs2+30], data[ofs2+31]));
					mdev.setDevNum(mInfrared.getGatewayID());
					// Device codes 11 through 17 are never listed.
					if(mdev.getDevCode()!=11&&mdev.getDevCode()!=12&&mdev.getDevCode()!=13&&mdev.getDevCode()!=14&&mdev.getDevCode()!=15&&mdev.getDevCode()!=16&&mdev.getDevCode()!=17){
						// Skips devices already present as DevInfo.equals defines, and any device
						// with a blank name.
						if (!lanDevInfos.contains(mdev)&&!mdev.getDevName().equals("")) {
							lanDevInfos.add(mdev);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Rebuilds every room's device list from the full lanDevInfos after each packet, so
			// earlier packets' devices stay attached.
			for(RoomInfo mRoomInfo:list_room){
				List<DevInfo> roomDevice=new ArrayList<DevInfo>();
				for(DevInfo mdev:lanDevInfos){
					if(mRoomInfo.getRoomId().equals(String.valueOf(mdev.getRoomId()))){
						roomDevice.add(mdev);
					}
				}
				mRoomInfo.setDevs(roomDevice);
			}
			// The completion flag is recorded, but unlike rooms, finishing devices posts no
			// message.
			receiveDevPacket[packetIdx - 1] = true;
			boolean finish = true;
			for(boolean b : receiveDevPacket){
				if(!b){
					finish = false;
					break;
				}
			}
			finishRecDev = finish;
				
		}
		
	}
	
	/**
	 * Runs on the main thread, where each message code updates views; the parsers and the timeout
	 * callback post here.
	 */
	class MyHander extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends any loading state, from a timeout (with a text) or a successful reply (without
			// one). mTimeoutThread is set by getData before any reply can arrive.
			case HANDLER_MSG_HIDE_PROMPT:
				hideProgressDialog();
				if(msg.obj!=null){
					String msg_str=(String) msg.obj;
					showToast(msg_str);
				}
				refreshableView.finishRefreshing();
				mTimeoutThread.setTimeOut(false);
				break;
				
			// Points the adapter at lanDevInfos and redraws.
			case HANDLER_MSG_LOAD_DATA:
				mElecticadapterLan.setList(lanDevInfos);
				mElecticadapterLan.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			// Sets the status of the row at the bundled position to sondev_status.
			case MSG_CONTROL:
				Bundle b=msg.getData();
				int position=b.getInt("position");
				b.getInt("status");
				int sondev_status=b.getInt("sondev_status");
				lanDevInfos.get(position).setStatus(sondev_status);
				mElecticadapterLan.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			// Sent once all room packets are in. It requests the IR remote list directly on the
			// LAN, or through the relay with the gateway's stored address and port.
			case MSG_GET_ROOM:
				if (mInfrared.isLan()) {
					System.out.println("局域网获取红外遥控器信息");
					// 获取红外遥控器信息包
					UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, 
							udpProtocol.irGetControl(SmartConfigs.password,mInfrared.getGatewayID(),1));

				}else{
					System.out.println("转发获取红外遥控器信息");
					// 获取红外遥控器信息包
					UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp,9888, 
							udpProtocol.irGetControl(mInfrared.getGatewayIP(), mInfrared.getPort(),SmartConfigs.password ,mInfrared.getGatewayID(),1));
				}
				break;
			// Handles the status reply posted by dealDevInfoData.
			case MSG_CONTOL_RS:
				Bundle rs=msg.getData();
				int devID=rs.getInt("devID");
				int status=rs.getInt("status");
				int sd=status;
				// Folds 0..100 into case 1. For example, 55 becomes 1 and the device status is set
				// to 55, while -2 shows the offline toast. Any other value, such as 150 or -4,
				// matches no case and is ignored.
				if(sd==0||sd==100||(sd>0&&sd<100)){
					sd=1;
				}
				switch (sd) {
				case 1:
					if (lanDevInfos != null && lanDevInfos.size() > 0) {
						for (DevInfo mdev : lanDevInfos) {
							if (mdev.getDevId()==devID) {
								// Codes 1 to 5, which open their own screens in onItemClick, keep
								// their status.
								if (mdev.getDevCode() != 1 && mdev.getDevCode() != 2 && mdev.getDevCode() != 3 && mdev.getDevCode() != 4 && mdev.getDevCode() != 5) {
									mdev.setStatus(status);
								}
							}
						}
						
					}
					// A success ends the control timeout's prompt and reloads the list.
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
					mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
					break;
				case -1:
					showToast(R.string.linkage_trigger);
					break;
				case -2:
					showToast(R.string.equipment_offline);
					break;
				case -3:
					showToast(R.string.password_wrong);
					break;
				}
				break;
			}	
		}	
	}
	
    //响应
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveData rd){
        // Bytes 8..11 hold the packet type in both the direct and the relayed form.
        byte[] data = rd.getData();
        int packType = ByteConvert.getInt(data,8);
        // Relay address reply: gateway IPv4 bytes at 24, port int at 28 and an online flag at 32.
        // The address is stored and the list requests are then sent through the relay.
        if(packType == PackType.TP_GETUSERIP.getValue()){
        	try {
				int ofs1=24;
				int ofs2=28;
				int ofs3=32;
				int info = ByteConvert.getInt(data, ofs3);
				byte[] ipInt=new byte[4];
				System.arraycopy(data, ofs1, ipInt, 0, 4);
	            // getByAddress takes the four raw bytes as an IPv4 address; it throws
	            // UnknownHostException only for a wrong array length.
	            InetAddress inetAddress = InetAddress.getByAddress(ipInt);
	            String s = inetAddress.getHostAddress();
                int port=ByteConvert.getInt(data, ofs2);
                System.out.println("ip为-->"+s+"端口为-->"+port+"是否在线："+info);
                mInfrared.setGatewayIP(s);
                mInfrared.setPort(port);
                
                System.out.println("转发发送搜索房间和设备包");
    			UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp,9888, 
    					udpProtocol.getDeviceList(mInfrared.getGatewayIP(), mInfrared.getPort(),SmartConfigs.password,0, mInfrared.getGatewayID(),0));
    			
    			System.out.println("转发获取已学习按键包");
    			UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp,9888, 
    					udpProtocol.getir(mInfrared.getGatewayIP(), mInfrared.getPort(),mInfrared.getGatewayID(),SmartConfigs.password));
    			
                
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
    	}
        
	
		// The block above does not return, so the same packet also passes through the branch
		// matching the current mode.
		if(!mInfrared.isLan()){
			// Relayed packets carry a 20-byte prefix; removing it lets the LAN-format offsets
			// below apply unchanged.
			byte[] recData=new byte[data.length-20];
			System.arraycopy(data, 20, recData, 0, recData.length);
			int packtype=ByteConvert.getInt(recData,8);
			int sub_type=ByteConvert.getInt(recData,16);
			int sub_cmd=ByteConvert.getInt(recData,12);
			// Electric packets are routed by sub-type at 16 to the room, device or status parser.
			if(packtype==PackType.TP_ELECTRIC.getValue()){
				
				if(sub_type==Elec.ELEC_RETROOM.getValue()){//房间
					
					dealRoomData(recData,sub_cmd);
					
				}else if(sub_type==Elec.ELEC_RETDEVICE.getValue()){//设备
					
					dealDevData(recData,sub_cmd);
					
				}else if(sub_type==Elec.ELEC_RETSTATUS.getValue()){
					dealDevInfoData(recData);
				}
			}else if(packtype==PackType.TP_ZNBOX.getValue()){
				// Smart-box packets are routed by command at 12: the IR remote list goes to
				// dealirData, and the learned-key reply is handled inline.
				int cmd = ByteConvert.getInt(recData, 12);
				if(cmd==Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()){
					dealirData(recData);
				}else if(cmd==Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
					// Learned-key reply: a count at 16, then int key codes from 20. A positive
					// count merges the codes into mInfrared's key state without duplicates, and
					// zero or less clears it.
					if(ByteConvert.getInt(recData, 16)>0){
						if(mInfrared.getKeyState()!=null&&mInfrared.getKeyState().size()>0){
							for(int i=0;i<boundedCount(recData, ByteConvert.getInt(recData, 16), 20, 4);i++){
								if(!mInfrared.getKeyState().contains(ByteConvert.getInt(recData, 20+4*i))){
									mInfrared.getKeyState().add(ByteConvert.getInt(recData, 20+4*i));
									System.out.println("收到："+ByteConvert.getInt(recData, 20+4*i));
								}
							}
						}else{
							// With an empty key-state list every code is appended; boundedCount
							// stops the loop at the codes that fit in the packet.
							for(int i=0;i<boundedCount(recData, ByteConvert.getInt(recData, 16), 20, 4);i++){
								mInfrared.getKeyState().add(ByteConvert.getInt(recData, 20+4*i));
								System.out.println("收到："+ByteConvert.getInt(recData, 20+4*i));
							}
						}
					}else{
						if(mInfrared.getKeyState()!=null&&mInfrared.getKeyState().size()>0){
							mInfrared.getKeyState().clear();
						}
					}
				}
			}
			
		}
		else{
			
			// LAN packets have no prefix, so the same routing reads the raw data at the same
			// offsets.
			int packtype=ByteConvert.getInt(data,8);
			int sub_type=ByteConvert.getInt(data,16);
			int sub_cmd=ByteConvert.getInt(data,12);
			if(packtype==PackType.TP_ELECTRIC.getValue()){
				
				if(sub_type==Elec.ELEC_RETROOM.getValue()){//房间
					
					dealRoomData(data,sub_cmd);
					
				}else if(sub_type==Elec.ELEC_RETDEVICE.getValue()){//设备
					dealDevData(data,sub_cmd);
					
				}else if(sub_type==Elec.ELEC_RETSTATUS.getValue()){
					dealDevInfoData(data);
				}
			}else if(packtype==PackType.TP_ZNBOX.getValue()){
				int cmd = ByteConvert.getInt(data, 12);
				if(cmd==Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP.getValue()){
					dealirData(data);
				}else if(cmd==Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()){
					if(ByteConvert.getInt(data, 16)>0){
						if(mInfrared.getKeyState()!=null&&mInfrared.getKeyState().size()>0){
							for(int i=0;i<boundedCount(data, ByteConvert.getInt(data, 16), 20, 4);i++){
								if(!mInfrared.getKeyState().contains(ByteConvert.getInt(data, 20+4*i))){
									mInfrared.getKeyState().add(ByteConvert.getInt(data, 20+4*i));
									System.out.println("收到："+ByteConvert.getInt(data, 20+4*i));
								}
							}
						}else{
							for(int i=0;i<boundedCount(data, ByteConvert.getInt(data, 16), 20, 4);i++){
								mInfrared.getKeyState().add(ByteConvert.getInt(data, 20+4*i));
								System.out.println("收到："+ByteConvert.getInt(data, 20+4*i));
							}
						}
					}else{
						if(mInfrared.getKeyState()!=null&&mInfrared.getKeyState().size()>0){
							mInfrared.getKeyState().clear();
						}
					}
				}
			}
		}
		
	}
	private synchronized void dealDevInfoData(byte[] data){
		//控制包回包
		System.out.println("收到操作设备包");
		// Status reply: device id at 20 and the new status at 28; the handler applies them on the
		// main thread.
		int ofs=20;
		int devID1=ByteConvert.getInt(data, ofs);
		int cmd_info=ByteConvert.getInt(data, 28);
		Bundle b=new Bundle();
		b.putInt("devID", devID1);
		b.putInt("status", cmd_info);
		// The bundle is passed both as obj and as data; MSG_CONTOL_RS reads only getData.
		Message msg=mHandler.obtainMessage(MSG_CONTOL_RS,b);
		msg.setData(b);
		msg.sendToTarget();
		
	}
	private static int boundedCount(byte[] data, int count, int start, int size){
		// Returns how many records of the given size fit after start, clamped with count into that
		// range. For example, length 88, start 28, size 20 gives a maximum of 3; a count of 5
		// yields 3 and a count of -5 yields 0.
		int max = data.length > start ? (data.length - start) / size : 0;
		return Math.max(0, Math.min(count, max));
	}
	//收到红外遥控器回包
	private void dealirData(byte[] data){
		synchronized (this) {
			System.out.println("收到红外遥控器回包");
			// IR reply: remote count at 16, then 28-byte records from 20, each holding an int id,
			// an int code and a 16-byte GBK name.
			int num=boundedCount(data, ByteConvert.getInt(data, 16), 20, 28);
			if(num>0){
				for(int i=0;i<num;i++){
					try {
						DevInfo myDev=new DevInfo();
						//编号
						myDev.setDevId(ByteConvert.getInt(data,20+28*i));
						//设备类型
						myDev.setDevCode(ByteConvert.getInt(data,24+28*i));
						//名称
						byte[] mStrName=new byte[16];
						System.arraycopy(data, 28+28*i, mStrName, 0, 16);
						String name=new String(mStrName, "GBK").trim();
						myDev.setDevName(name);
						// Remotes get room id 1 and status 100 since the record carries neither.
						myDev.setRoomId(1);
						myDev.setStatus(100);
						myDev.setDevNum(mInfrared.getGatewayID());
						
						// Blank names and entries already listed are skipped, so a repeated reply
						// adds nothing.
						if (!lanDevInfos.contains(myDev)&&!myDev.getDevName().equals("")) {
							lanDevInfos.add(myDev);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
				// Adds new devices into existing room lists without duplicates, or builds a list
				// for rooms that have none yet.
				for(RoomInfo mRoomInfo:list_room){
                     if(mRoomInfo.getDevs()!=null){
                    	 for(DevInfo mdev:lanDevInfos){
     						if(mRoomInfo.getRoomId().equals(String.valueOf(mdev.getRoomId()))){
     							if (!mRoomInfo.getDevs().contains(mdev)) {
									mRoomInfo.getDevs().add(mdev);
								}
     						}
     					}
                     }else{
                    	 List<DevInfo> roomDevice=new ArrayList<DevInfo>();
     					for(DevInfo mdev:lanDevInfos){
     						if(mRoomInfo.getRoomId().equals(String.valueOf(mdev.getRoomId()))){
     							roomDevice.add(mdev);
     						}
     					}
     					mRoomInfo.setDevs(roomDevice);
                     }
				}
				
				for(DevInfo info : lanDevInfos){
					System.out.println("devInfo-->ID:-->"+info.getDevId());
					System.out.println("devInfo-->Code:-->"+info.getDevCode());
					System.out.println("devInfo-->name:-->"+info.getDevName());
				}
			}
			
			// Always ends the load, even for a reply with zero remotes, so the prompt does not
			// wait for the timeout.
			mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
			mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
		}
		
	}
	//控制
	public void control(DevInfo devInfo,int status) {
		// Resets reply tracking so a later room or device sequence starts fresh.
		receiveRoomPacket=null;
		finishRecRoom=false;
		finishRecDev=false;
		receiveDevPacket=null;
		
	    // Sends to the gateway on the LAN, or to the relay with the gateway's stored address and
	    // port.
	    if (mInfrared.isLan()) {
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, 
					udpProtocol.ctlDevice(SmartConfigs.password,devInfo.getDevId(),devInfo.getDevUnit(),mInfrared.getGatewayID(),status, 0));
	     }else{
	    	 UHomeServiceImpl.sendUDPData(SmartConfigs.ddnsIp,9888, 
	 				udpProtocol.ctlDevice(mInfrared.getGatewayIP(), mInfrared.getPort(),SmartConfigs.password,devInfo.getDevId(),devInfo.getDevUnit(),mInfrared.getGatewayID(),status, 0));
	     }
		
			// The prompt stays until a status reply or the 2000 ms control timeout ends it.
			showProgressDialog();
			startTimeOutThread(2000, getString(R.string.control_fail));
		
	}
	
		
	/**
	 * 插座/窗帘
	 * @param devInfo
	 */
	public void adjust_percentage(final DevInfo devInfo) {
		// The device status is read as a percentage; -2 means offline and no dialog is shown.
		final int percentage = devInfo.getStatus();
		if(percentage==-2){
			showToast(R.string.gai_she_bei_bu_zai_xian);
		}else{
			final View popupView = LayoutInflater.from(instance).inflate(R.layout.control_adjust_percent_dialog,null);
			final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
			alertDialog.setView(popupView, 0, 0, 0, 0);
			alertDialog.show();
			final TextView titleView = (TextView) popupView.findViewById(R.id.txtView);
			Button confirmButton = (Button) popupView.findViewById(R.id.btnConfirm);
			Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
			final TextView curtain_status = (TextView) popupView.findViewById(R.id.curtain_status);
			final SeekBar seekbar_curtain = (SeekBar) popupView.findViewById(R.id.seekbar_curtain);
			ImageView img_up=(ImageView) popupView.findViewById(R.id.img_up);
			ImageView img_down=(ImageView) popupView.findViewById(R.id.img_down);
			titleView.setText(devInfo.getDevName());
			// A status of 0 is labelled OFF; other values show as a percentage.
			seekbar_curtain.setProgress(percentage);
			curtain_status.setText(percentage + "%");
			if(percentage==-2){
				curtain_status.setText("OFF");
			}else if(percentage==0){
				curtain_status.setText("OFF");
			}else{
				curtain_status.setText(percentage + "%");
			}
			// 窗帘进度改变监听
			seekbar_curtain	.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
							curtain_status.setText(progress + "%");
						}
					});
			// The arrows move the bar by 10, and the SeekBar clamps the result to its range, which
			// refreshes the label through the listener.
			img_up.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						         int progress =seekbar_curtain.getProgress();
						         progress+=10;
								seekbar_curtain.setProgress(progress);
							}
					});
			img_down.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int progress =seekbar_curtain.getProgress();
					         progress-=10;
							seekbar_curtain.setProgress(progress);			
						}
					});
			cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
			// Sends the bar position as the new status and closes the dialog first.
			confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							control(devInfo, seekbar_curtain.getProgress());
						}
					});
		}
			
	}
	/**
	 * 空调
	 * @param devInfo
	 */
	public void adjust_condinationer(final DevInfo devInfo){
		// The status doubles as the set temperature, with -2 meaning offline and 0 or less meaning
		// off.
		final int nowTemp = devInfo.getStatus();
		if(nowTemp==-2){
			showToast(R.string.gai_she_bei_bu_zai_xian);
		}else{
			final View popupView = LayoutInflater.from(instance).inflate(R.layout.control_condinationer_dialog,null);
			final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
			alertDialog.setView(popupView, 0, 0, 0, 0);
			alertDialog.show();
			TextView titleView = (TextView) popupView.findViewById(R.id.txtView);
			Button confirmButton = (Button) popupView.findViewById(R.id.btnConfirm);
			Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
			final ImageView btn_air_no=(ImageView) popupView.findViewById(R.id.btn_air_no);
			final ImageView btn_air_off=(ImageView) popupView.findViewById(R.id.btn_air_off);
			final TextView onButton=(TextView) popupView.findViewById(R.id.txton);
			final TextView offButton=(TextView) popupView.findViewById(R.id.txtoff);
			final ImageView img_up=(ImageView) popupView.findViewById(R.id.img_up);
			final ImageView img_down=(ImageView) popupView.findViewById(R.id.img_down);
			final SeekBar seekbar_air=(SeekBar) popupView.findViewById(R.id.seekbar_air);
			final TextView air_status=(TextView) popupView.findViewById(R.id.air_status);
			RelativeLayout mload=(RelativeLayout) popupView.findViewById(R.id.rloSwitch);
			final TextView txtZhiLen=(TextView) popupView.findViewById(R.id.txtZhiLen);
			final TextView txtZhiRe=(TextView) popupView.findViewById(R.id.txtZhiRe);
			final TextView txtMoShi=(TextView) popupView.findViewById(R.id.txtMoShi);
			titleView.setText(R.string.kong_tiao);
			// The mode buttons only change moshi and the highlight; the bar value is kept.
			txtZhiLen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtMoShi.setText(R.string.zhi_len);
					txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
					txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
					moshi=15;
				}
			});
			txtZhiRe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					txtMoShi.setText(R.string.zhi_re);
					txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
					txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
					moshi=30;
				}
			});
			// A positive status shows the on icon, and confirm reads that icon's visibility.
			if(nowTemp>0){
				btn_air_no.setVisibility(View.VISIBLE);
				btn_air_off.setVisibility(View.GONE);
			}else{
				btn_air_no.setVisibility(View.GONE);
				btn_air_off.setVisibility(View.VISIBLE);
			}
			// Values above 30 select the second mode, and the label subtracts 15; for example, 41
			// shows 26°C.
			if(nowTemp>30){
				txtMoShi.setText(R.string.zhi_re);
				txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
				txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
				moshi=30;
				if(nowTemp==-2){
					air_status.setText(R.string.gai_she_bei_bu_zai_xian);
				}else{
					air_status.setText((nowTemp-15)+"°C");
				}
			}else{
				txtMoShi.setText(R.string.zhi_len);
				txtZhiRe.setBackgroundColor(instance.getResources().getColor(R.color.yellow_bg));
				txtZhiLen.setBackgroundColor(instance.getResources().getColor(R.color.myselft_shenfen_rz));
				moshi=15;
				if(nowTemp==-2){
					air_status.setText("0℃");
				}
				// A status of 0 is labelled 16℃, the lowest bar value.
				if(nowTemp == 0){
					air_status.setText("16℃");
				}else{
					air_status.setText(nowTemp+"℃");
				}		
			}
			// The inverse of the confirm formula: status 26 with moshi 15 gives progress 10. A
			// negative result, such as 0 - 1 - 15, is clamped by the SeekBar to its lower bound.
			seekbar_air.setProgress(nowTemp-1-moshi);
			if(nowTemp==-2){
				air_status.setText("0℃");
			}
			// Toggles power in the dialog only. Turning off presets the bar to 0 (16℃), and
			// turning on presets it to 10 (26℃); nothing is sent until confirm.
			mload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(btn_air_no.getVisibility()==View.VISIBLE){
						btn_air_no.setVisibility(View.GONE);
						btn_air_off.setVisibility(View.VISIBLE);
						air_status.setText("16℃");
						seekbar_air.setProgress(0);
					}else{
						btn_air_off.setVisibility(View.GONE);
						btn_air_no.setVisibility(View.VISIBLE);
						air_status.setText("26℃");
						seekbar_air.setProgress(10);
					}
				}
			});
			onButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_air_no.setVisibility(View.VISIBLE);
					btn_air_off.setVisibility(View.GONE);
				}
			});
			offButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_air_no.setVisibility(View.GONE);
					btn_air_off.setVisibility(View.VISIBLE);
				}
			});
			seekbar_air.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				// The label shows progress + 16, which matches the sent value when moshi is 15.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					air_status.setText((progress+16)+"℃");
				}
			});
			img_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // The arrows stop at 16 going up and at 1 going down; dragging the bar is not
					 // bound by these checks.
					 if(seekbar_air.getProgress()<16){
							int progress =seekbar_air.getProgress()+1;
							seekbar_air.setProgress(progress);
						}	
				}
			});
			img_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 if(seekbar_air.getProgress()>1){
							int progress =seekbar_air.getProgress()-1;
							seekbar_air.setProgress(progress);
					 }		
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
			confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
	                       // With the on icon visible it sends progress + 1 + moshi, for example
	                       // 10 + 1 + 15 = 26; otherwise it sends 0.
	                       if(btn_air_no.getVisibility()==View.VISIBLE){
	                    	   control(devInfo,seekbar_air.getProgress()+1+moshi);
	                       }else{
	                    	   control(devInfo,0);
	                       }
						}
					});

		}
			
	}
	/**
	 * 电视
	 * @param devInfo
	 */
	public void adjust_tv(final DevInfo devInfo){
		// An offline device (status -2) gets a toast instead of the dialog.
		if(devInfo.getStatus()==-2){
			showToast(R.string.gai_she_bei_bu_zai_xian);
		}else{
			final View popupView = LayoutInflater.from(instance).inflate(R.layout.control_tv_dialog, null);
			final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
			alertDialog.setView(popupView, 0, 0, 0, 0);
			alertDialog.show();
			TextView titleView = (TextView) popupView.findViewById(R.id.txtView);
			Button confirmButton = (Button) popupView.findViewById(R.id.btnConfirm);
			Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
			RelativeLayout layButtonSwitch = (RelativeLayout) popupView.findViewById(R.id.rloSwitch);
			final ImageView btn_TV_no=(ImageView) popupView.findViewById(R.id.btn_TV_no);
			final ImageView btn_TV_off=(ImageView) popupView.findViewById(R.id.btn_TV_off);
			final TextView onButton=(TextView) popupView.findViewById(R.id.txton);
			final TextView offButton=(TextView) popupView.findViewById(R.id.txtoff);
			ImageView channel_up=(ImageView) popupView.findViewById(R.id.channel_up);
			ImageView channel_down=(ImageView) popupView.findViewById(R.id.channel_down);
			ImageView sound_up=(ImageView) popupView.findViewById(R.id.sound_up);
			ImageView sound_down=(ImageView) popupView.findViewById(R.id.sound_down);
			ImageView imgSilence = (ImageView) popupView.findViewById(R.id.imgSilence);
			imgSilence.setBackgroundResource(R.drawable.sound);
			titleView.setText(R.string.dian_shi);
			// Each key sends its own fixed status value through control, but only while the on
			// icon is visible; otherwise the user is asked to turn the device on.
			channel_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(btn_TV_no.getVisibility()==View.VISIBLE){
						 control(devInfo,27);
					}else{
						showToast(R.string.qing_xian_kai_qi_shi_bei);
					}
				}
			});
			channel_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(btn_TV_no.getVisibility()==View.VISIBLE){
						 control(devInfo,28);
					}else {
						showToast(R.string.qing_xian_kai_qi_shi_bei);
					}				
				}
			});
		
			sound_up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(btn_TV_no.getVisibility()==View.VISIBLE){
						 control(devInfo,29);
					}else {
						showToast(R.string.qing_xian_kai_qi_shi_bei);
					}
				}
			});
			
			sound_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(btn_TV_no.getVisibility()==View.VISIBLE){
						 control(devInfo,30);
					}else {
						showToast(R.string.qing_xian_kai_qi_shi_bei);
					}
				}
			});
			imgSilence.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(btn_TV_no.getVisibility()==View.VISIBLE){
						 control(devInfo,16);
					}else {
						showToast(R.string.qing_xian_kai_qi_shi_bei);
					}
				}
			});
			// The on or off icon starts from the device status, and the key checks above read it.
			if(devInfo.getStatus()>0){
				btn_TV_no.setVisibility(View.VISIBLE);
				btn_TV_off.setVisibility(View.GONE);
			}else{
				btn_TV_no.setVisibility(View.GONE);
				btn_TV_off.setVisibility(View.VISIBLE);
			}
			// The power switch flips the icon, closes the dialog and sends 0 or 100 straight away.
			layButtonSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 if(btn_TV_no.getVisibility()==View.VISIBLE){
						btn_TV_no.setVisibility(View.GONE);
						btn_TV_off.setVisibility(View.VISIBLE);
						alertDialog.dismiss();
						control(devInfo,0);
					}else{
						btn_TV_off.setVisibility(View.GONE);
						btn_TV_no.setVisibility(View.VISIBLE);
						alertDialog.dismiss();
						control(devInfo,100);
					}
				}
			});
			onButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_TV_off.setVisibility(View.GONE);
					btn_TV_no.setVisibility(View.VISIBLE);
					alertDialog.dismiss();
					control(devInfo,100);
				}
			});
			offButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btn_TV_no.setVisibility(View.GONE);
					btn_TV_off.setVisibility(View.VISIBLE);
					alertDialog.dismiss();
					control(devInfo,0);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							
						}
					});
			// Confirm only closes the dialog; every command has already been sent by its own
			// button.
			confirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
		}
				
	}

}
