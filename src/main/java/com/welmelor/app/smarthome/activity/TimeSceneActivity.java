/*
 * Lists the timed entries of one scene, loading them from a home gateway over a chain of UDP
 * request and reply rounds and saving them back in chunks of twenty. Loading goes device list,
 * remote list, supported key ids, the keys of six remote types in turn, and finally the scene's
 * timed entries. Each reply arrives through onEventMainThread, where a deal method rebuilds
 * multi-packet replies, and a MyHander message then sends the next request. Packet flags, per-type
 * key lists, resend Timers and several SmartConfigs static lists are shared state that clearData
 * resets before each round. A TimeoutThread posts a hide-prompt message when a round or a save
 * stalls, and per-type Timers ask again for packets that have not arrived.
 */
package com.welmelor.app.smarthome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.TimeSceneAdapter;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.IrRedInfo;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.entity.TimeScene;
import com.welmelor.app.smarthome.udp.ReceiveData;
import com.welmelor.app.smarthome.udp.UDPProtocol;
import com.welmelor.app.smarthome.udp.UHomeServiceImpl;
import com.welmelor.app.smarthome.udp.enums.Elec;
import com.welmelor.app.smarthome.udp.enums.Gateway;
import com.welmelor.app.smarthome.udp.enums.PackType;
import com.welmelor.app.smarthome.udp.until.ByteConvert;
import com.welmelor.app.smarthome.until.LoadingDialog;
import com.welmelor.app.smarthome.until.RefreshableView;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.app.smarthome.until.TimeoutThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The static fields below are assigned in initData and read by the click listeners, the timer
 * tasks and the handler cases, so a second instance of this activity overwrites them for both.
 */
public class TimeSceneActivity extends EventBaseActivity {
	private ListView lvTimeScene;
	private Button btnsave;
	private TimeSceneAdapter mTimeSceneAdapter;
	/**
	 * The scene being loaded and saved; every time-scene request parses its getSceneID string with
	 * Integer.valueOf, so a non-numeric id throws NumberFormatException at that point.
	 */
	public static Scene mScene;
	private List<TimeScene> mTimeScenes;
	/**
	 * Set in initView and used as the Context for the adapter and dialogs and as the source of the
	 * intent extras; onDestroy clears it only while it still points at the instance being
	 * destroyed, so a newer instance's value survives.
	 */
	private static TimeSceneActivity instance;
	/**
	 * Gateway that every request goes to, through getGatewayIP and SmartConfigs.port, with
	 * getGatewayID also passed into the request builders.
	 */
	public static Infrared mInfrared;
	public static UDPProtocol udpProtocol;
	/**
	 * Incremented on each add click and never reset in this class; being static, it carries over
	 * to later instances within the same process.
	 */
	public static int num = 0;

	/**
	 * One flag per packet of a multi-packet reply, indexed by packet index minus one; each array
	 * stays null until the first accepted packet sizes it from that packet's count, and clearData
	 * nulls it again.
	 */
	private boolean receiveAirInfraredPacket[];
	private boolean receiveTVInfraredPacket[];
	private boolean receiveTopBoxInfraredPacket[];
	private boolean receiveDVDInfraredPacket[];
	private boolean receiveCOM1InfraredPacket[];
	private boolean receiveCOM2InfraredPacket[];
	private boolean receiveDevPacket[];
	private boolean receiveTimeScenePacket[];

	/**
	 * Each is set true once every flag in its array is true; finishRecInfrared belongs to the
	 * time-scene reply and the rest to the six key types.
	 */
	private boolean finishRecInfrared;
	private boolean finishAirRecInfraredKey;
	private boolean finishTVRecInfraredKey;
	private boolean finishTopBoxRecInfraredKey;
	private boolean finishDVDRecInfraredKey;
	private boolean finishCOM1RecInfraredKey;
	private boolean finishCOM2RecInfraredKey;
	
	/**
	 * Raw keys parsed from each type's replies before filtering; the handler cases copy only the
	 * keys whose id appears in SmartConfigs.keyState into the matching SmartConfigs list.
	 */
	private List<IrRedInfo> airRedInfos = new ArrayList<IrRedInfo>();
	private List<IrRedInfo> tvRedInfos = new ArrayList<IrRedInfo>();
	private List<IrRedInfo> topBoxRedInfos = new ArrayList<IrRedInfo>();
	private List<IrRedInfo> dvdRedInfos = new ArrayList<IrRedInfo>();
	private List<IrRedInfo> com1RedInfos = new ArrayList<IrRedInfo>();
	private List<IrRedInfo> com2RedInfos = new ArrayList<IrRedInfo>();
	/**
	 * Holds the current timeout; startTimeOutThread interrupts the previous one before replacing
	 * this reference, and the HIDE_PROMPT case calls into it.
	 */
	private TimeoutThread mTimeoutThread;
	/**
	 * Replaced on every save reply; each value is a 1-based chunk index, compared with the index i
	 * the chunks were first sent with.
	 */
	private int[] lost;// 保存操作时丢失的序列号
	private RefreshableView refreshableView;
	private TextView txtTitle;
	/**
	 * Remote-type codes 1 to 6 sent in key requests; the same values come back at offset 56 of a
	 * key reply and select dealAirKey, dealTVKey, dealTopBoxKey, dealDVDKey, dealCOM1Key or
	 * dealCOM2Key in that order.
	 */
	private int operate1 = 1;
	private int operate2 = 2;
	private int operate3 = 3;
	private int operate4 = 4;
	private int operate5 = 5;
	private int operate6 = 6;
	/**
	 * Resend timers, one per multi-packet reply; each is created on the first accepted packet,
	 * cancelled and nulled once its reply is complete, and all are cancelled together by
	 * cancelTimers.
	 */
	private Timer airTimer = null;
	private Timer tvTimer = null;
	private Timer topBoxTimer = null;
	private Timer dvdTimer = null;
	private Timer com1Timer = null;
	private Timer com2Timer = null;
	private Timer timeSceneTimer = null;
	private RelativeLayout left_rl;// 左上角返回键
	private RelativeLayout right_rl;// 右上角添加键
	/** 加载对话框 **/
	private LoadingDialog mLoadingDialog;
	/** 时间超时 */
	private static final int HANDLER_MSG_HIDE_PROMPT = 10;
	/**
	 * The GET_* codes form the load chain: each is posted when the previous reply is complete, and
	 * its case sends the next request.
	 */
	private static final int HANDLER_MSG_LOAD_DATA = 20;
	private static final int HANDLER_MSG_SET_SUCCESS = 30;
	private static final int HANDLER_MSG_ADD_SUCCESS = 40;
	private static final int HANDLER_MSG_GET_INFRARED = 50;
	private static final int HANDLER_MSG_GET_INFRARED_KEY = 60;
	private static final int HANDLER_MSG_GET_INFRARED_KEY_NAME = 70;
	private static final int HANDLER_MSG_GET_TIMESCENE = 80;
	private static final int HANDLER_MSG_GET_AIR = 90;
	private static final int HANDLER_MSG_GET_TV = 100;
	private static final int HANDLER_MSG_GET_TOPBOX = 110;
	private static final int HANDLER_MSG_GET_DVD = 120;
	private static final int HANDLER_MSG_GET_COM1 = 130;
	private static final int HANDLER_MSG_GET_COM2 = 140;
	private static final int HANDLER_MSG_SAVE_TIMESCENE = 150;
	private static final int HANDLER_MSG_ADD_TIMESCENE= 160;

	/**
	 * Created in initData on the main thread, so its cases run there even when the message comes
	 * from the TimeoutThread callback; it must exist before any reply or click that posts to it.
	 */
	private MyHander mHandler;// 消息处理器

	@Override
	protected int getLayoutId() {
		// Layout resource handed to the base class; onCreate also sets the same layout itself.
		return R.layout.time_scence;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up before listeners are attached, and initData sends the first request
		// only after the adapter and loading dialog exist.
		setContentView(R.layout.time_scence);
		initView();
		setListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers run on their own threads and would keep sending resend requests after the screen
		// is gone, so they are cancelled here.
		cancelTimers();
		if (instance == this) {
			instance = null;
		}
	}

	private void cancelTimers() {
		// Gathers the references into one array so a single loop cancels whichever timers exist; a
		// null entry is a timer never started or already finished.
		Timer[] timers = { airTimer, tvTimer, topBoxTimer, dvdTimer,
				com1Timer, com2Timer, timeSceneTimer };
		for (Timer timer : timers) {
			if (timer != null) {
				timer.cancel();
			}
		}
		// Each deal method creates and schedules its timer only when its field is null, so a
		// cancelled timer left in a field would mean no resends in the next round.
		airTimer = null;
		tvTimer = null;
		topBoxTimer = null;
		dvdTimer = null;
		com1Timer = null;
		com2Timer = null;
		timeSceneTimer = null;
	}

	@Override
	public void initView() {
		// instance has to be set before initData, which reads the intent through it and hands it
		// to the adapter and dialog.
		instance = this;
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		right_rl = (RelativeLayout) findViewById(R.id.right_rl);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		lvTimeScene = (ListView) findViewById(R.id.lvTimeScene);
		btnsave = (Button) findViewById(R.id.btnsave);
		setListener();
	}

	/**
	 * Attaches the back, add, save and pull-to-refresh handlers; the views must already be found,
	 * while mHandler, mTimeScenes and mInfrared are only read when a handler fires, after initData
	 * has set them.
	 */
	public void setListener() {
		left_rl.setOnClickListener(new View.OnClickListener() {
			// 左上角返回键
			public void onClick(View v) {
				finish();
			}
		});

		right_rl.setOnClickListener(new View.OnClickListener() {
			// 右上角添加键
			public void onClick(View v) {
				// Adding is refused while the shared device list is null or empty, for example
				// before the first load round has finished.
				if (SmartConfigs.mDevInfos == null
						|| SmartConfigs.mDevInfos.size() == 0) {
					showToast(R.string.zan_wu_she_bei);
					return;
				}
				// The check runs before the add, so up to 100 entries are allowed: at size 99 one
				// more is added, at size 100 the toast shows instead.
				if (mTimeScenes.size() > 99) {
					showToast(R.string.add_devid);
					return;
				}
				num++;
				// New entries start with device, remote, status and time all 0; the save handler
				// rejects any entry whose device and remote ids are both still 0.
				TimeScene ts = new TimeScene();
				ts.setDeviceID(0);
				ts.setRemoteID(0);
				ts.setStatus(0);
				ts.setTime(0);
				mTimeScenes.add(ts);
				// The list refresh and scroll happen in the handler's ADD_TIMESCENE case rather
				// than inline.
				mHandler.obtainMessage(HANDLER_MSG_ADD_TIMESCENE)
						.sendToTarget();
			}
		});

		btnsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the entries back from the adapter rather than from mTimeScenes, so the
				// save sends whatever the adapter returns for each position.
				TimeSceneAdapter time = (TimeSceneAdapter) lvTimeScene
						.getAdapter();
				List<TimeScene> list = new ArrayList<TimeScene>();
				for (int i = 0; i < time.getCount(); i++) {
					list.add((TimeScene) time.getItem(i));
				}
				// Rounds up to whole chunks of 20: 45 entries give 45 / 20 = 2 with remainder 5,
				// so count becomes 3; 40 entries give exactly 2; 0 entries give 0.
				int count = list.size() / 20;
				if (list.size() % 20 != 0) {
					count = count + 1;
				}
				// With no entries, an empty-scene request is sent as packet 1 of 1 instead of
				// chunked data, so an empty list is still reported to the gateway.
				if (count < 1) {
					mLoadingDialog = new LoadingDialog(instance,
							getString(R.string.adding),true);
					mLoadingDialog.showDialog();
					// The 3 second timeout hides the dialog with a failure toast unless a reply
					// hides it first; it replaces any timeout still running from loading.
					startTimeOutThread(3000, getString(R.string.save_fail));
					UHomeServiceImpl.sendUDPData(
							mInfrared.getGatewayIP(),
							SmartConfigs.port,
							udpProtocol.setEmptyTimeScene(SmartConfigs.password,
									1, 1, Integer.valueOf(mScene.getSceneID()),0));
					return;
				} else {
					for(TimeScene ts:list){
						// Validation runs before the dialog opens and before any packet is sent,
						// so one unset entry stops the whole save.
						if(ts.getDeviceID()==0&&ts.getRemoteID()==0){
							showToast(R.string.list_set_lose);
							return;
						}
					}
					mLoadingDialog = new LoadingDialog(instance,
							getString(R.string.adding), true);
					mLoadingDialog.showDialog();
					startTimeOutThread(3000, getString(R.string.save_fail));
					// Sends every chunk back to back with its 1-based index i and the total count;
					// the gateway's reply lists the indices it did not get, and the SAVE_TIMESCENE
					// case resends those.
					for (int i = 1; i < (count + 1); i++) {
						List<TimeScene> list2 = new ArrayList<TimeScene>();
						// Chunk i covers positions (i-1)*20 to i*20-1, and the bounds check keeps
						// the last chunk short: with 45 entries, chunk 3 holds positions 40 to 44
						// and list2.size() is 5.
						for (int j = (i - 1) * 20; j < i * 20; j++) {
							TimeScene tsence = new TimeScene();
							if (j < list.size()) {
								tsence = list.get(j);
								list2.add(tsence);
							}
						}
						UHomeServiceImpl.sendUDPData(
								mInfrared.getGatewayIP(),
								SmartConfigs.port,
								udpProtocol.setTimeScene(SmartConfigs.password,
										count, i, Integer.valueOf(mScene.getSceneID()),
										list2.size(), list2));
						list2.clear();
					}
				}
			}
		});

		// A pull restarts the whole load round through getData, and any exception is printed
		// instead of leaving the listener.
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					public void onRefresh() {
						try {
							getData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 0);
	}

	@Override
	public void initData() {
		// Requires the launching intent to carry Serializable extras "infrared" and "scene";
		// without them the fields are null and the first use of mScene below throws.
		Bundle bundle = instance.getIntent().getExtras();
		mInfrared = (Infrared) bundle.getSerializable("infrared");
		mScene = (Scene) bundle.getSerializable("scene");
		// The handler and protocol builder are created before any request goes out, because
		// replies and the timeout both post to mHandler.
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		txtTitle.setText(mScene.getSceneName());
		// mTimeScenes is the list handed to the adapter, which dealTimeSceneData later fills and
		// clearData empties at the start of each round.
		mTimeScenes = new ArrayList<TimeScene>();
		mTimeSceneAdapter = new TimeSceneAdapter(instance, mTimeScenes);
		lvTimeScene.setAdapter(mTimeSceneAdapter);
		mLoadingDialog = new LoadingDialog(instance,
				getString(R.string.jia_zai_zhong),true);
		// The loading dialog stays up until HIDE_PROMPT closes it, either when the time-scene
		// reply is complete or when the 10 second timeout fires.
		mLoadingDialog.showDialog();
		getData();
	}

	/**
	 * Starts a load round: state from the earlier round is dropped first so its flags and timers
	 * cannot mix with the new replies, then the device list is requested and a timeout is armed.
	 */
	private void getData() {
		// 清除历史数据
		clearData();
		// 发送设备列表获取命令
		UHomeServiceImpl.sendUDPData(
				mInfrared.getGatewayIP(),
				SmartConfigs.port,
				udpProtocol.getDeviceList(SmartConfigs.password, 0,
						mInfrared.getGatewayID(), 0));
		// This one timeout covers the whole chain of requests that follows, since no later load
		// step restarts it.
		startTimeOutThread(10000, getString(R.string.get_tiem_scene_fail));
	}

	/**
	 * Resets everything a load round builds up, including the SmartConfigs static lists; it runs
	 * at the start of getData and not when the activity closes.
	 */
	public void clearData() {
		// Timers are cancelled first so no resend task keeps asking for packets of the round being
		// discarded.
		cancelTimers();
		// Null arrays make the next first packet of each reply allocate a new array sized from its
		// own packet count.
		receiveAirInfraredPacket = null;
		receiveTVInfraredPacket = null;
		receiveTopBoxInfraredPacket = null;
		receiveDVDInfraredPacket = null;
		receiveCOM1InfraredPacket = null;
		receiveCOM2InfraredPacket = null;
		receiveDevPacket = null;
		receiveTimeScenePacket = null;

		finishRecInfrared = false;
		finishAirRecInfraredKey = false;
		finishTVRecInfraredKey = false;
		finishTopBoxRecInfraredKey = false;
		finishDVDRecInfraredKey = false;
		finishCOM1RecInfraredKey = false;
		finishCOM2RecInfraredKey = false;

		// Cleared in place because both the device reply and the remote reply append to it, and
		// the add button checks that it is non-empty.
		SmartConfigs.mDevInfos.clear();
		airRedInfos.clear();
		tvRedInfos.clear();
		topBoxRedInfos.clear();
		dvdRedInfos.clear();
		com1RedInfos.clear();
		com2RedInfos.clear();
		SmartConfigs.airRedInfos.clear();
		SmartConfigs.tvRedInfos.clear();
		SmartConfigs.topBoxRedInfos.clear();
		SmartConfigs.dvdRedInfos.clear();
		SmartConfigs.com1RedInfos.clear();
		SmartConfigs.com2RedInfos.clear();
		// dealirData asks for supported keys only while keyState is empty, so clearing it here
		// makes the new round ask again.
		SmartConfigs.keyState.clear();
		mTimeScenes.clear();
	}

	/**
	 * Arms a TimeoutThread for time milliseconds whose callback posts HIDE_PROMPT with msg, so the
	 * dialog closes and msg is toasted on the main thread.
	 */
	public void startTimeOutThread(int time, final String msg) {
		if (mTimeoutThread != null) {
			// Interrupting the earlier thread before the reference is replaced keeps one timeout
			// per operation.
			mTimeoutThread.interrupt();
		}

		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				// 发送处理消息
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg)
						.sendToTarget();
			}
		}, time, true);

		mTimeoutThread.start();
	}

	/**
	 * Runs on the main thread because of ThreadMode.MAIN and routes each reply by its header: the
	 * int at offset 8 is the packet type, offset 12 the command for gateway packets, and offset 16
	 * a status or count whose meaning depends on the command.
	 */
	@SuppressWarnings("static-access")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData event) {
		byte[] receiveBuf = event.getData();
		int packType = ByteConvert.getInt(receiveBuf, 8);
		int status = ByteConvert.getInt(receiveBuf, 16);
		if (packType == PackType.TP_ELECTRIC
				.getValue()) {
			// Electric packets only matter here when they carry the device list; a room reply is
			// accepted and ignored.
			if (status == Elec.ELEC_RETROOM
					.getValue()) {
			} else if (status == Elec.ELEC_RETDEVICE
					.getValue()) {
				// 接收设备列表
				dealDevData(receiveBuf);
			}
		}
		if (packType == PackType.TP_ZNBOX
				.getValue()) {
			int cmdType = ByteConvert.getInt(receiveBuf, 12);
			// Supported-key reply: offset 16 holds the count and each key id follows as a 4-byte
			// int from offset 20, so with a count of 3 the ids sit at 20, 24 and 28.
			if (cmdType == Gateway.CMD_ZNBOX_GET_IR_OK_REP.getValue()) {
				// A count of 0 or less means no supported keys, so the key rounds are skipped and
				// the time scenes are requested directly.
				if (ByteConvert.getInt(receiveBuf, 16) > 0) {// 有支持红外按键-->非"-1"
					// Ids already held are not added again when keyState has entries; a null or
					// empty keyState is replaced with a new list that takes every id in the reply.
					if (SmartConfigs.keyState != null && (SmartConfigs.keyState.size() > 0)) {
						for (int n = 0; n < ByteConvert.getInt(receiveBuf, 16); n++) {
							// 判断序列号有无重复
							if (!SmartConfigs.keyState.contains(ByteConvert.getInt(receiveBuf, (20 + n * 4)))) {
								SmartConfigs.keyState.add(ByteConvert.getInt(receiveBuf, (20 + n * 4)));
								System.out.println("收到："+ByteConvert.getInt(receiveBuf, (20 + n * 4)));
							}
						}
					}else{
						SmartConfigs.keyState = new ArrayList<Integer>();
						for (int n = 0; n < ByteConvert.getInt(receiveBuf, 16); n++) {
							SmartConfigs.keyState.add(ByteConvert.getInt(receiveBuf,
									(20 + n * 4)));
							System.out.println("收到："+ByteConvert.getInt(receiveBuf, (20 + n * 4)));
						}
					}

					// 获取红外按键信息
					mHandler.obtainMessage(HANDLER_MSG_GET_INFRARED_KEY_NAME)
							.sendToTarget();
				} else {
					mHandler.obtainMessage(HANDLER_MSG_GET_TIMESCENE)
							.sendToTarget();
				}

			} else if (cmdType == Gateway.CMD_ZNBOX_GET_IR_REMOTE_REP
					.getValue()) {
				// 接收红外数据
				dealirData(receiveBuf);
			} else if (cmdType == Gateway.CMD_ZNBOX_GET_SCENE_SEQUENCE_REP
					.getValue()) {
				// 接收时间情景数据
				dealTimeSceneData(receiveBuf);
			} else if (cmdType == Gateway.CMD_ZNBOX_SCENE_SEQUENCE_REP
					.getValue()) {
				// 接收添加的时间情景
				saveTimeSceneData(receiveBuf);
			} else if (cmdType == Gateway.CMD_ZNBOX_GET_IR_REP.getValue()) {
				// The int at offset 56 is the remote type, the same codes 1 to 6 as operate1 to
				// operate6 in the request; other values are dropped.
				if (ByteConvert.getInt(receiveBuf, 56) == 1) {
					// 空调红外按键
					dealAirKey(receiveBuf);
				} else if (ByteConvert.getInt(receiveBuf, 56) == 2) {
					// 电视机红外按键
					dealTVKey(receiveBuf);
				} else if (ByteConvert.getInt(receiveBuf, 56) == 3) {
					// 机顶盒红外按键
					dealTopBoxKey(receiveBuf);
				} else if (ByteConvert.getInt(receiveBuf, 56) == 4) {
					// DVD红外按键
					dealDVDKey(receiveBuf);
				} else if (ByteConvert.getInt(receiveBuf, 56) == 5) {
					// 自定义1红外按键
					dealCOM1Key(receiveBuf);
				} else if (ByteConvert.getInt(receiveBuf, 56) == 6) {
					// 自定义2红外按键
					dealCOM2Key(receiveBuf);
				}
			}
		}
	}

	// 处理设备数据
	private void dealDevData(byte[] event) {
		// Collects one device-list packet: offsets 20 and 22 hold the packet count and 1-based
		// index, offset 24 the entry count, and 32-byte entries start at 28. The lock on this
		// activity makes each packet's update of flags and lists happen as one step.
		synchronized (this) {
			System.out.println("收到设备包");
			short devCnt = ByteConvert.getShort(event[20], event[21]);
			short devIdx = ByteConvert.getShort(event[22], event[23]);
			Log.d(TAG, "device data [ packetCnt " + devCnt + " packetIdx "
					+ devIdx);

			// Rejects an index outside 1..count, for example index 3 when count is 2, or index 0,
			// since either would fall outside the flag array.
			if (devCnt < devIdx || devIdx < 1) {
				return;
			}
			// The first accepted packet fixes the array size; a repeat of a packet already marked
			// is dropped so its entries are not parsed twice.
			if (receiveDevPacket == null) {
				receiveDevPacket = new boolean[devCnt];
			} else if (receiveDevPacket[devIdx - 1] == true) {
				return;
			}

			// An entry count of -1 returns before the packet is marked, so such a packet does not
			// count toward completion.
			int count = ByteConvert.getInt(event, 24);
			System.out.println("-----devCnt------" + count);
			if (count == -1) {
				return;
			}
			for (int index = 0; index < count; index++) {
				try {
					DevInfo device = new DevInfo();
					// Entry index times 32 gives its base: entry 0 has id at 28, unit at 32, code
					// at 36, a 16-byte GBK name at 40, room at 56 and status at 58; entry 1 starts
					// at 60.
					int i = index * 32;
					device.setDevId(ByteConvert.getInt(event, i + 28));
					device.setDevUnit(ByteConvert.getInt(event, i + 32));
					device.setDevCode(ByteConvert.getInt(event, i + 36));
					device.setDevName(new String(event, i + 40, 16, "GBK")
							.trim());
					device.setRoomId(ByteConvert.getShort(event[i + 56],
							event[i + 57]));
					device.setStatus(ByteConvert.getShort(event[i + 58],
							event[i + 59]));
					// Entries already listed, entries with a blank name, and device codes 11, 13,
					// 14 or 20 are left out of the shared device list.
					if (!SmartConfigs.mDevInfos.contains(device)
							&& !device.getDevName().equals("")
							&& device.getDevCode() != 11
							&& device.getDevCode() != 13
							&& device.getDevCode() != 14
							&& device.getDevCode() != 20) {
						SmartConfigs.mDevInfos.add(device);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// The device list has no resend timer, so if a packet never arrives the round ends
			// only through the 10 second timeout.
			receiveDevPacket[devIdx - 1] = true;
			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveDevPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			// Only the packet that completes the set moves on, so the remote-list request goes out
			// once per round.
			if (isOk) {
				// 获取红外信息
				mHandler.obtainMessage(HANDLER_MSG_GET_INFRARED)
						.sendToTarget();
			}
		}
	}

	// 处理红外数据
	private void dealirData(byte[] event) {
		// Parses the remote list from a single packet with no packet index: offset 16 holds the
		// count and 28-byte records start at 20, record 0 having id at 20, code at 24 and a
		// 16-byte GBK name at 28. Each remote joins the shared device list with room 1 and status
		// 100.
		synchronized (this) {
			System.out.println("收到红外遥控器回包");
			int infraredCnt = ByteConvert.getInt(event, 16);
			if (infraredCnt > 0) {
				for (int i = 0; i < infraredCnt; i++) {
					try {
						DevInfo device = new DevInfo();
						int m = i * 28;
						device.setDevId(ByteConvert.getInt(event, m + 20));
						device.setDevCode(ByteConvert.getInt(event, m + 24));
						device.setDevName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setRoomId(1);
						device.setStatus(100);
						if (!SmartConfigs.mDevInfos.contains(device)
								&& !device.getDevName().equals("")) {
							SmartConfigs.mDevInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Supported keys are requested only while keyState is empty; after clearData it
				// is, so a round's first remote reply triggers the request.
				if (SmartConfigs.keyState.size() == 0) {
					// 获取红外按键信息
					mHandler.obtainMessage(HANDLER_MSG_GET_INFRARED_KEY)
							.sendToTarget();
				}

			} else {
				// 无红外遥控器，直接获取时间情景
				mHandler.obtainMessage(HANDLER_MSG_GET_TIMESCENE)
						.sendToTarget();
			}

		}
	}

	// 处理空调红外按键数据
	private void dealAirKey(byte[] event) {
		// Collects the air-conditioner key reply, type 1: offsets 16 and 18 hold the packet count
		// and 1-based index, offset 20 the key count, and 40-byte key records start at 24. The
		// five methods below repeat these steps with their own array, list, timer and type code,
		// all under this activity's lock, while each timer task reads its flag array without the
		// lock.
		synchronized (this) {

			System.out.println("收到空调红外按键回包");
			short revPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revPackCnt + " packetIdx "
					+ revPackIdx);
			if (revPackCnt < revPackIdx || revPackIdx < 1) {
				return;
			}
			if (receiveAirInfraredPacket == null) {
				receiveAirInfraredPacket = new boolean[revPackCnt];
			} else if (receiveAirInfraredPacket[revPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						// Record i's base is i*40: record 0 has id at 24, a 16-byte GBK name at
						// 28, type at 44 and remote id at 56; record 1 starts at 64.
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						// contains uses IrRedInfo.equals to skip keys already collected from an
						// earlier packet or resend.
						if (!airRedInfos.contains(device)) {
							airRedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			// Unlike the device list, the flag is set even when the key count was -1, so an empty
			// packet still counts toward completion.
			receiveAirInfraredPacket[revPackIdx - 1] = true;
			// 有些丢包，定时器继续询问
			if (airTimer == null) {
				// Starts on the first accepted packet and, after 2 seconds and then every 2
				// seconds, asks again for each index still false, using type operate1 and index
				// i+1.
				airTimer = new Timer();
				airTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("空调");
						// Copying the reference once means a clearData on the main thread that
						// nulls the field cannot break the loop midway; the loop keeps reading the
						// old array.
						boolean[] packets = receiveAirInfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("红外空调重发包：--boolean-->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("红外空调重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate1, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			// Completion is rechecked on every accepted packet; a single-packet reply completes on
			// its first packet, so its timer is cancelled right after being created.
			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveAirInfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishAirRecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishAirRecInfraredKey) {
				// Cancelling and nulling before posting stops further resends and lets the next
				// round start a new timer; HANDLER_MSG_GET_AIR then filters the keys and requests
				// the TV type.
				airTimer.cancel();
				airTimer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_AIR).sendToTarget();
			}
		}
	}

	// 处理电视机红外按键数据
	private void dealTVKey(byte[] event) {
		// Same steps as dealAirKey for the TV reply, type 2, with receiveTVInfraredPacket,
		// tvRedInfos, tvTimer and operate2 for resends; completion posts HANDLER_MSG_GET_TV, which
		// requests type 3.
		synchronized (this) {

			System.out.println("收到电视机红外按键回包");
			short revTVPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revTVPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revTVPackCnt + " packetIdx "
					+ revTVPackIdx);
			if (revTVPackCnt < revTVPackIdx || revTVPackIdx < 1) {
				return;
			}
			if (receiveTVInfraredPacket == null) {
				receiveTVInfraredPacket = new boolean[revTVPackCnt];
			} else if (receiveTVInfraredPacket[revTVPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						if (!tvRedInfos.contains(device)) {
							tvRedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				}
			}
			receiveTVInfraredPacket[revTVPackIdx - 1] = true;
			// 有些丢包，定时器继续询问
			if (tvTimer == null) {
				tvTimer = new Timer();
				tvTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("电视机");
						boolean[] packets = receiveTVInfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("电视机重发包：--bollean-->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("电视机重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate2, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveTVInfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishTVRecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishTVRecInfraredKey) {
				tvTimer.cancel();
				tvTimer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_TV).sendToTarget();
			}
		}
	}

	// 处理机顶盒红外按键数据
	private void dealTopBoxKey(byte[] event) {
		// Same steps as dealAirKey for the set-top box reply, type 3, with its own flags, list,
		// timer and operate3 for resends; completion posts HANDLER_MSG_GET_TOPBOX, which requests
		// type 4.
		synchronized (this) {
			System.out.println("收到机顶盒红外按键回包");
			short revTVPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revTVPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revTVPackCnt + " packetIdx "
					+ revTVPackIdx);
			if (revTVPackCnt < revTVPackIdx || revTVPackIdx < 1) {
				return;
			}
			if (receiveTopBoxInfraredPacket == null) {
				receiveTopBoxInfraredPacket = new boolean[revTVPackCnt];
			} else if (receiveTopBoxInfraredPacket[revTVPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						if (!topBoxRedInfos.contains(device)) {
							topBoxRedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			receiveTopBoxInfraredPacket[revTVPackIdx - 1] = true;
			// 有些丢包，定时器继续询问
			if (topBoxTimer == null) {
				topBoxTimer = new Timer();
				topBoxTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("机顶盒");
						boolean[] packets = receiveTopBoxInfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("机顶盒重发包：---boolean->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("机顶盒重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate3, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveTopBoxInfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishTopBoxRecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishTopBoxRecInfraredKey) {
				topBoxTimer.cancel();
				topBoxTimer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_TOPBOX).sendToTarget();
			}
		}
	}

	// 处理DVD红外按键数据
	private void dealDVDKey(byte[] event) {
		// Same steps as dealAirKey for the DVD reply, type 4, with its own flags, list, timer and
		// operate4 for resends; completion posts HANDLER_MSG_GET_DVD, which requests type 5.
		synchronized (this) {
			System.out.println("收到DVD红外按键回包");
			short revTVPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revTVPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revTVPackCnt + " packetIdx "
					+ revTVPackIdx);
			if (revTVPackCnt < revTVPackIdx || revTVPackIdx < 1) {
				return;
			}
			if (receiveDVDInfraredPacket == null) {
				receiveDVDInfraredPacket = new boolean[revTVPackCnt];
			} else if (receiveDVDInfraredPacket[revTVPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						if (!dvdRedInfos.contains(device)) {
							dvdRedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			receiveDVDInfraredPacket[revTVPackIdx - 1] = true;
			// 有些丢包，定时器继续询问

			if (dvdTimer == null) {
				dvdTimer = new Timer();
				dvdTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						boolean[] packets = receiveDVDInfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("DVD重发包：--boolwan-->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("DVD重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate4, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveDVDInfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishDVDRecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishDVDRecInfraredKey) {
				dvdTimer.cancel();
				dvdTimer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_DVD).sendToTarget();
			}
		}
	}

	// 处理自定义1红外按键数据
	private void dealCOM1Key(byte[] event) {
		// Same steps as dealAirKey for the first custom remote, type 5, with its own flags, list,
		// timer and operate5 for resends; completion posts HANDLER_MSG_GET_COM1, which requests
		// type 6.
		synchronized (this) {
			System.out.println("收到自定义1红外按键回包");
			short revTVPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revTVPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revTVPackCnt + " packetIdx "
					+ revTVPackIdx);
			if (revTVPackCnt < revTVPackIdx || revTVPackIdx < 1) {
				return;
			}
			if (receiveCOM1InfraredPacket == null) {
				receiveCOM1InfraredPacket = new boolean[revTVPackCnt];
			} else if (receiveCOM1InfraredPacket[revTVPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						if (!com1RedInfos.contains(device)) {
							com1RedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			receiveCOM1InfraredPacket[revTVPackIdx - 1] = true;
			// 有些丢包，定时器继续询问

			if (com1Timer == null) {
				com1Timer = new Timer();
				com1Timer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("自定义1");
						boolean[] packets = receiveCOM1InfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("自定义1重发包：--boolean-->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("自定义1重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate5, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveCOM1InfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishCOM1RecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishCOM1RecInfraredKey) {
				com1Timer.cancel();
				com1Timer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_COM1).sendToTarget();
			}
		}
	}

	// 处理自定义2红外按键数据
	private void dealCOM2Key(byte[] event) {
		// Same steps as dealAirKey for the second custom remote, type 6, with its own flags, list,
		// timer and operate6 for resends; completion posts HANDLER_MSG_GET_COM2, which requests
		// the time scenes.
		synchronized (this) {
			System.out.println("收到自定义2红外按键回包");
			short revTVPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revTVPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revTVPackCnt + " packetIdx "
					+ revTVPackIdx);
			if (revTVPackCnt < revTVPackIdx || revTVPackIdx < 1) {
				return;
			}
			if (receiveCOM2InfraredPacket == null) {
				receiveCOM2InfraredPacket = new boolean[revTVPackCnt];
			} else if (receiveCOM2InfraredPacket[revTVPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 20);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						IrRedInfo device = new IrRedInfo();
						int m = i * 40;
						device.setIrID(ByteConvert.getInt(event, m + 24));
						device.setIrName(new String(event, m + 28, 16, "GBK")
								.trim());
						device.setIrType(ByteConvert.getInt(event, m + 44));
						device.setRemoteID(ByteConvert.getInt(event, m + 56));
						if (!com2RedInfos.contains(device)) {
							com2RedInfos.add(device);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			receiveCOM2InfraredPacket[revTVPackIdx - 1] = true;
			// 有些丢包，定时器继续询问

			if (com2Timer == null) {
				com2Timer = new Timer();
				com2Timer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("自定义2");
						boolean[] packets = receiveCOM2InfraredPacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out
									.println("自定义2重发包：--boolean-->"
											+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("自定义2重发包：---->" + (i + 1));
								// 重发询问设备红外按键命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getKeyInformationByRemoteID(
												SmartConfigs.password,
												operate6, i + 1,
												mInfrared.getGatewayID()));
							}
						}
					}
				}, 2000, 2000);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveCOM2InfraredPacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishCOM2RecInfraredKey = isOk;
			// 获取红外按键信息
			if (finishCOM2RecInfraredKey) {
				com2Timer.cancel();
				com2Timer = null;
				mHandler.obtainMessage(HANDLER_MSG_GET_COM2).sendToTarget();
			}
		}
	}

	// 处理时间情景数据
	private void dealTimeSceneData(byte[] event) {
		// Collects the scene's timed entries into mTimeScenes: offsets 16 and 18 hold the packet
		// count and 1-based index, offset 24 the entry count, and 20-byte entries start at 28.
		// Resends run every 2.5 seconds through getTimeScene with the index not yet received, and
		// completion closes the prompt and redraws the list.
		synchronized (this) {
			System.out.println("收到时间情景回包");
			short revPackCnt = ByteConvert.getShort(event[16], event[17]);
			short revPackIdx = ByteConvert.getShort(event[18], event[19]);
			Log.d(TAG, "room data packetCnt " + revPackCnt + " packetIdx "
					+ revPackIdx);
			if (revPackCnt < revPackIdx || revPackIdx < 1) {
				return;
			}
			if (receiveTimeScenePacket == null) {
				receiveTimeScenePacket = new boolean[revPackCnt];
			} else if (receiveTimeScenePacket[revPackIdx - 1] == true) {
				return;
			}
			int count = ByteConvert.getInt(event, 24);
			if (count != -1) {
				for (int i = 0; i < count; i++) {
					try {
						TimeScene tScene = new TimeScene();
						// Entry i's base is i*20: entry 0 has device id at 28, remote id at 32,
						// status at 36 and time at 40; entry 1 starts at 48.
						int m = i * 20;
						tScene.setDeviceID(ByteConvert.getInt(event, m + 28));
						tScene.setRemoteID(ByteConvert.getInt(event, m + 32));
						tScene.setStatus(ByteConvert.getInt(event, m + 36));
						tScene.setTime(ByteConvert.getInt(event, m + 40));
						// contains uses TimeScene.equals, so an entry equal to one already held is
						// shown once.
						if (!mTimeScenes.contains(tScene)) {
							mTimeScenes.add(tScene);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// As with the key replies, a count of -1 still marks the packet as received.
			receiveTimeScenePacket[revPackIdx - 1] = true;
			// 有些丢包，定时器继续询问

			if (timeSceneTimer == null) {
				timeSceneTimer = new Timer();
				timeSceneTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						System.out.println("时间情景");
						boolean[] packets = receiveTimeScenePacket;
						if (packets == null) {
							return;
						}
						for (int i = 0; i < packets.length; i++) {
							System.out.println("时间情景重发包：-boolean--->"
									+ packets[i]);
							if ("".equals(packets[i])
									|| packets[i] == false) {
								System.out.println("时间情景重发包：---->" + (i + 1));
								// 重发获取时间情景命令
								UHomeServiceImpl.sendUDPData(
										mInfrared.getGatewayIP(),
										SmartConfigs.port,
										udpProtocol.getTimeScene(
												mInfrared.getGatewayID(),
												SmartConfigs.password, i + 1,
												Integer.valueOf(mScene.getSceneID())));
							}
						}
					}
				}, 2500, 2500);
			}

			boolean isOk = true;
			// 所有包收齐后进行下一步
			for (boolean b : receiveTimeScenePacket) {
				if (b == false) {
					isOk = false;
					break;
				}
			}
			finishRecInfrared = isOk;
			// 关闭提示并刷新列表
			if (finishRecInfrared) {
				timeSceneTimer.cancel();
				timeSceneTimer = null;
				// HIDE_PROMPT is posted with no text, so the dialog closes without a toast, and
				// LOAD_DATA then redraws the filled list.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
			}
		}
	}

	// 保存添加的时间情景数据
	private void saveTimeSceneData(byte[] event) {
		// Reads the save reply: offset 16 is the status, offset 24 the number of chunk indices not
		// received, and each index follows as a 4-byte int from 28. The status goes to the
		// SAVE_TIMESCENE case, which reads the lost array filled here.
		synchronized (this) {
			System.out.println("收到操作保存时间情景");
			int status = ByteConvert.getInt(event, 16);
			int lostCnt = ByteConvert.getInt(event, 24);
			// The count is clamped to what the buffer holds: a 40-byte reply has room for (40 -
			// 28) / 4 = 3 indices, so a claimed 5 becomes 3, and a negative count becomes 0.
			int maxLostCnt = (event.length - 28) / 4;
			if (lostCnt > maxLostCnt) {
				lostCnt = maxLostCnt;
			}
			if (lostCnt < 0) {
				lostCnt = 0;
			}
			// lost is replaced even when empty, so the handler never sees indices from an earlier
			// save.
			lost = new int[lostCnt];
			if (lost.length > 0) {
				for (int i = 0; i < lost.length; i++) {
					lost[i] = ByteConvert.getInt(event, 28 + i * 4);
				}
			}
			// 发送处理消息
			mHandler.obtainMessage(HANDLER_MSG_SAVE_TIMESCENE, status)
					.sendToTarget();
		}
	}

	/** 处理UI */
	class MyHander extends Handler {
		/**
		 * Runs each step on the main thread: load-chain cases send the next request, and the other
		 * cases update the dialog, list and refresh view.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case HANDLER_MSG_HIDE_PROMPT:
				if (mLoadingDialog != null) {
					mLoadingDialog.closeDialog();
					// msg.obj carries toast text from the timeout callback or the save case; the
					// time-scene completion posts none.
					if (msg.obj != null) {
						String prompt = (String) msg.obj;
						showToast(prompt);
					}
				}
				// Refreshing is ended on every hide, so a pull that times out does not stay in its
				// refreshing state.
				refreshableView.finishRefreshing();
				// mTimeoutThread must be non-null here; getData and the save button both start one
				// before any reply that leads to this case.
				mTimeoutThread.setTimeOut(false);
				break;
			// 接收添加的时间情景数据
			case HANDLER_MSG_SAVE_TIMESCENE:
				// msg.obj is the boxed status from saveTimeSceneData: -1 and 0 end the save
				// through HIDE_PROMPT with a toast, 1 resends chunks the gateway did not get, and
				// any other value takes no action.
				int dealStatus = (Integer) msg.obj;
				System.out.println("dealStatus-->" + dealStatus);
				switch (dealStatus) {
				case -1:// 操作密码错误
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,
							getString(R.string.password_wrong)).sendToTarget();
					break;
				case 0:
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,
							getString(R.string.save_success)).sendToTarget();
					break;
				// Rebuilds the same 20-entry chunks the save button sent, from the adapter's
				// current entries, so chunk numbers match the first send only while the list is
				// unchanged.
				case 1:// 有部分丢包
					if (lost.length > 0) {
						TimeSceneAdapter time = (TimeSceneAdapter) lvTimeScene
								.getAdapter();
						List<TimeScene> list = new ArrayList<TimeScene>();
						for (int i = 0; i < time.getCount(); i++) {
							list.add((TimeScene) time.getItem(i));
						}
						int count = list.size() / 20;
						if (list.size() % 20 != 0) {
							count = count + 1;
						}
						for (int i = 1; i < count + 1; i++) {
							List<TimeScene> list2 = new ArrayList<TimeScene>();
							for (int j = (i - 1) * 20; j < i * 20; j++) {
								TimeScene tsence = new TimeScene();
								if (j < list.size()) {
									tsence = list.get(j);
									list2.add(tsence);
								}

							}
							// Each chunk is resent once per occurrence of its index in lost; with
							// 45 entries and lost holding 2, only positions 20 to 39 go out again
							// as packet 2 of 3.
							for (int k : lost) {// 重发该序列号
								if (k == i) {
									UHomeServiceImpl
											.sendUDPData(
													mInfrared.getGatewayIP(),
													SmartConfigs.port,
													udpProtocol
															.setTimeScene(
																	SmartConfigs.password,
																	count,
																	i,
																	Integer.valueOf(mScene.getSceneID()),
																	list2.size(),
																	list2));
								}
							}
							list2.clear();
						}
					} else {
						// Status 1 with no indices listed leaves nothing to resend, so the save is
						// reported as failed.
						showToast(R.string.save_fail);
					}
					break;

				}
				break;
			// 获取时间情景数据
			case HANDLER_MSG_GET_TIMESCENE:
				// Sent with index 0, whereas the resend timer passes 1-based packet indices.
				UHomeServiceImpl
						.sendUDPData(
								mInfrared.getGatewayIP(),
								SmartConfigs.port,
								udpProtocol.getTimeScene(
										mInfrared.getGatewayID(),
										SmartConfigs.password, 0,
										Integer.valueOf(mScene.getSceneID())));
				break;
			// 获取红外按键信息
			case HANDLER_MSG_GET_INFRARED_KEY_NAME:
				// Starts the key rounds with type operate1 and index 0; each completed type's case
				// requests the next, up to operate6.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate1, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取红外信息
			case HANDLER_MSG_GET_INFRARED:
				// Sent once the device list is complete; its reply is handled by dealirData.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol.irGetControl(
								SmartConfigs.password,
								mInfrared.getGatewayID(), 0));
				break;
			// 获取支持红外按键
			case HANDLER_MSG_GET_INFRARED_KEY:
				// Asks for the supported key ids; the reply arrives as the GET_IR_OK_REP branch of
				// onEventMainThread.
				UHomeServiceImpl.sendUDPData(mInfrared
						.getGatewayIP(),
						SmartConfigs.port,
						udpProtocol.getir(mInfrared
								.getGatewayID(), SmartConfigs.password));
				break;
			// 获取空调红外按键
			case HANDLER_MSG_GET_AIR:
				// Keeps only the air keys whose id is in keyState and appends them to
				// SmartConfigs.airRedInfos; with keyState holding 5 and 9 and collected keys 5, 7
				// and 9, keys 5 and 9 are kept.
				if (SmartConfigs.keyState != null && airRedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : airRedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.airRedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.irRedInfos-->"
							+ SmartConfigs.airRedInfos.size());
				}
				// The TV type is requested whatever the filter found, including when no air keys
				// were collected.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate2, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取电视机红外按键
			case HANDLER_MSG_GET_TV:
				// Same filter as the air case, into SmartConfigs.tvRedInfos, followed by the
				// request for type operate3.
				if (SmartConfigs.keyState != null && tvRedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : tvRedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.tvRedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.tvRedInfos-->"
							+ SmartConfigs.tvRedInfos.size());
				}
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate3, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取机顶盒红外按键
			case HANDLER_MSG_GET_TOPBOX:
				// Same filter as the air case, into SmartConfigs.topBoxRedInfos, followed by the
				// request for type operate4.
				if (SmartConfigs.keyState != null && topBoxRedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : topBoxRedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.topBoxRedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.topBoxRedInfos-->"
							+ SmartConfigs.topBoxRedInfos.size());
				}
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate4, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取DVD红外按键
			case HANDLER_MSG_GET_DVD:
				// Same filter as the air case, into SmartConfigs.dvdRedInfos, followed by the
				// request for type operate5.
				if (SmartConfigs.keyState != null && dvdRedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : dvdRedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.dvdRedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.dvdRedInfos-->"
							+ SmartConfigs.dvdRedInfos.size());
				}
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate5, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取自定义1按键
			case HANDLER_MSG_GET_COM1:
				// Same filter as the air case, into SmartConfigs.com1RedInfos, followed by the
				// request for type operate6.
				if (SmartConfigs.keyState != null && com1RedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : com1RedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.com1RedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.com1RedInfos-->"
							+ SmartConfigs.com1RedInfos.size());
				}
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol
								.getKeyInformationByRemoteID(
										SmartConfigs.password, operate6, 0,
										mInfrared.getGatewayID()));
				break;
			// 获取自定义2按键
			case HANDLER_MSG_GET_COM2:
				// Same filter as the air case, into SmartConfigs.com2RedInfos; this is the last
				// key type.
				if (SmartConfigs.keyState != null && com2RedInfos.size() > 0) {
					List<IrRedInfo> irRedInfos = new ArrayList<IrRedInfo>();
					// 遍历扫描的红外按键
					for (IrRedInfo mIrRedInfo : com2RedInfos) {// 本地获取的红外按键键值
						// 遍历返回的红外按键
						for (Integer key2 : SmartConfigs.keyState) {
							if (key2 == mIrRedInfo.getIrID()) {
								irRedInfos.add(mIrRedInfo);
							}
						}
					}
					SmartConfigs.com2RedInfos.addAll(irRedInfos);
					System.out.println("SmartConfigs.com2RedInfos-->"
							+ SmartConfigs.com2RedInfos.size());
				}
				// With every key type done, the chain moves on to the scene's timed entries, sent
				// with index 0 as in HANDLER_MSG_GET_TIMESCENE.
				UHomeServiceImpl.sendUDPData(
						mInfrared.getGatewayIP(),
						SmartConfigs.port,
						udpProtocol.getTimeScene(mInfrared.getGatewayID(),
								SmartConfigs.password, 0,
								Integer.valueOf(mScene.getSceneID())));
				break;
			// 用以UI显示
			case HANDLER_MSG_LOAD_DATA:
				// 更新场景列表UI
				mTimeSceneAdapter.notifyDataSetChanged();
				// 关闭下拉刷新
				refreshableView.finishRefreshing();
				break;

			// Scrolls to the last row, where the add button has just appended the new entry.
			case HANDLER_MSG_ADD_TIMESCENE:
				mTimeSceneAdapter.notifyDataSetChanged();
				lvTimeScene.smoothScrollToPosition(lvTimeScene.getCount() - 1);
				break;
			}

		}
	}
}
