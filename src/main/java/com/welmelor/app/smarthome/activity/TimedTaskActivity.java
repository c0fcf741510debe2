/*
 * Shows the timed tasks stored on one gateway and lets the user add, modify and delete them over
 * UDP. initData and getData send task-list and scene-list requests to the gateway named by the
 * Infrared extra. onEventMainThread parses each ReceiveData reply by byte offset, fills
 * mTimeTaskInfos and the shared SmartConfigs.scenes list, and posts messages to MyHander, which
 * closes the loading dialog, shows toasts and redraws the list. Each dialog sends one taskSetting
 * packet and starts a TimeoutThread whose callback reports failure if no reply comes.
 * mTimeTaskInfo carries the task being modified or deleted from its dialog to the gateway's reply.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.TimeTaskAdapter;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.Scene;
import com.welmelor.app.smarthome.entity.TimeTaskInfo;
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
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定时任务
 *
 */
public class TimedTaskActivity extends EventBaseActivity {

	private RelativeLayout left_rl; // 返回键
	private RelativeLayout right_rl; // 增加键

	private ListView listTimedTask; // 列表
	private RefreshableView refreshableView;

	/**
	 * Set in initView and used as the Context for dialogs and adapters; onDestroy clears it only
	 * while it still points at this activity, so a newer instance's reference stays intact.
	 */
	private static TimedTaskActivity instance;
	/**
	 * Read from the "infrared" extra in initData; its gateway IP and gateway ID address every
	 * request sent from this screen.
	 */
	public static Infrared mInfrared; // 传进来的数据
	/**
	 * Created in initData and used to build every request packet this screen sends.
	 */
	public static UDPProtocol udpProtocol; // udp协议

	/**
	 * MyHander acts only on HIDE_PROMPT and LOAD_DATA; a HIDE_PROMPT message may carry a String in
	 * obj that is shown as a toast.
	 */
	private static final int HANDLER_MSG_HIDE_PROMPT = 10; // 提示接收
	private static final int HANDLER_MSG_LOAD_DATA = 20; // 加载数据
	private static final int HANDLER_MSG_SET_SUCCESS = 30; // 提示修改成功
	private static final int HANDLER_MSG_ADD_SUCCESS = 40; // 添加成功
	private MyHander mHandler;

	/**
	 * Used for the list fetch, the pull-down refresh and delete; add and modify pass 2000 ms
	 * instead.
	 */
	private static final int TIMEOUT = 5000; // 超时时间
	/**
	 * Only the latest thread is kept here; startTimeOutThread interrupts the previous one before
	 * replacing it.
	 */
	private TimeoutThread mTimeoutThread; // 接收超时线程

	/**
	 * The adapter is built on this same list, so click positions index it directly and any change
	 * needs notifyDataSetChanged to show.
	 */
	private List<TimeTaskInfo> mTimeTaskInfos; // 定时任务列表
	private TimeTaskAdapter mTimeTaskAdapter;
	/**
	 * The task last sent for modify or delete; the matching reply in onEventMainThread uses it to
	 * replace or remove the list entry.
	 */
	private TimeTaskInfo mTimeTaskInfo; // 定时任务实体类

	private String TAG = "TimedTaskActivity";
	/**
	 * Raised to the highest task ID parsed from list replies; showAddDialog pre-increments it for
	 * a new task, so listed IDs 1, 2 and 5 give 6.
	 */
	private int taskCnt; // 任务编号，1代表设置第一个任务。
	/**
	 * Four bytes sent as the repeat field; only byte 0 is set from the weekday boxes, the rest
	 * stay zero.
	 */
	private byte[] cyclic = new byte[4]; // 循环日期

	private LoadingDialog mLoadingDialog; // 进度条dialog

	@Override
	protected int getLayoutId() {
		return R.layout.timed_task;
	}

	@Override
	public void initView() {
		// Must be set before initData runs, which reads the Intent through it.
		instance = this;

		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		right_rl = (RelativeLayout) findViewById(R.id.right_rl);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listTimedTask = (ListView) findViewById(R.id.listTimedTask);

		setListener();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void setListener() {
		// 设置一个监听事件
		left_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置添加事件
		right_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddDialog();
			}
		});

		// 下拉刷新
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Posted to the UI thread because getData clears the list and notifies the
				// adapter.
				TimedTaskActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getData();
						// A fresh timeout comes with each refresh so the pull-down indicator still
						// ends, through HIDE_PROMPT, if the gateway never answers.
						startTimeOutThread(TIMEOUT,
								getString(R.string.get_timedtask_fail));
					}
				});
			}
		}, 0);

		// 设置普通点击事件
		listTimedTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				showModifyDialog(mTimeTaskInfos.get(position));
			}
		});

		// 设置长按事件 （删除）
		listTimedTask.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			                               int position, long id) {
				showDeleteDialog(mTimeTaskInfos.get(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public void initData() {
		// Precondition: the starting Intent carries a Serializable "infrared" extra; with no
		// extras this call throws.
		mInfrared = (Infrared) TimedTaskActivity.instance.getIntent()
				.getExtras().getSerializable("infrared");
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();

		// 初始化定时任务列表
		mTimeTaskInfos = new ArrayList<TimeTaskInfo>();
		mTimeTaskAdapter = new TimeTaskAdapter(instance, mTimeTaskInfos);
		listTimedTask.setAdapter(mTimeTaskAdapter);

		// 加载进度框
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), true);
		// Closed by MyHander on the first HIDE_PROMPT, sent either by a reply or by the timeout.
		mLoadingDialog.showDialog();

		// 获取情景模式列表
		if (SmartConfigs.scenes.size() == 0) // 如果还没有获取到
			UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
					SmartConfigs.port, udpProtocol.getSceneList(
							SmartConfigs.password, 0, 0));

		// 进入到定时任务页面，通过gatewayID获取定时任务列表
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
				SmartConfigs.port, udpProtocol.getTask(SmartConfigs.password,
						mInfrared.getGatewayID()));

		startTimeOutThread(TIMEOUT, getString(R.string.get_timedtask_fail));
	}

	/**
	 * 获取情景模式和定时任务列表
	 */
	private void getData() {
		// Resetting this lets the next scene reply size a new tracking array and clear the cached
		// scenes.
		receivePacket = null;
		// The tasks are emptied before the requests go out, so replies refill them instead of
		// mixing with old entries; the scenes stay offered until the scene reply replaces them.
		mTimeTaskInfos.clear();
		mTimeTaskAdapter.notifyDataSetChanged();
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
				SmartConfigs.port, udpProtocol.getTask(SmartConfigs.password,
						mInfrared.getGatewayID()));
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
				SmartConfigs.port, udpProtocol.getSceneList(
						SmartConfigs.password, 0, 0));
	}

	/**
	 * One flag per scene-list packet, indexed by packetIdx - 1; null until the first scene reply
	 * after screen start or getData.
	 */
	private boolean[] receivePacket;
	/**
	 * 监听方法
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData data) {
		System.out.println("---------------TimingTask-onRecord--------------------");
		byte[] recbyte = data.getData();
		// Every branch reads the packet type int at offset 8, so anything shorter than 12 bytes is
		// dropped.
		if (recbyte == null || recbyte.length < 12)
			return;

		if (ByteConvert.getInt(recbyte, 8) == PackType.TP_ELECTRIC.getValue()) {
			// Scene replies need 28 bytes: command at 16, packet count at 20, packet index at 22
			// and scene count at 24.
			if (recbyte.length < 28)
				return;
			int command = ByteConvert.getInt(recbyte, 16);
			if (Elec.ElEC_RETSCENCE.getValue() == command) { // 返回情景列表
				short packetCnt = ByteConvert.getShort(recbyte[20], recbyte[21]);
				short packetIdx = ByteConvert.getShort(recbyte[22], recbyte[23]);
				int sceneCnt = ByteConvert.getInt(recbyte, 24); // 情景个数
				Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx=" + packetIdx
						+ " sceneCnt=" + sceneCnt);
				if (sceneCnt > 0 && packetCnt > 0) {
					// Sized by the first packet that arrives and kept until getData resets it, so
					// a later reply with a different packet count still uses this length. That
					// first packet also drops the scenes listed before.
					if (receivePacket == null) {
						receivePacket = new boolean[packetCnt];
						SmartConfigs.scenes.clear();
					}
					// packetIdx is 1-based: with packetCnt 3 only 1 to 3 pass, and index 2 marks
					// slot 1. A repeated packet returns at the next check so its scenes are not
					// added twice.
					if (packetIdx < 1 || packetIdx > receivePacket.length)
						return;
					if (receivePacket[packetIdx - 1])
						return;

					receivePacket[packetIdx-1] = true;

					// Scene records are 20 bytes from offset 28: a 4-byte ID, then a 16-byte GBK
					// name. Record i ends at 48 + 20i, so an 88-byte packet yields at most three
					// records (ends 48, 68, 88) whatever sceneCnt says.
					for (int i = 0; i < sceneCnt && 48 + i * 20 <= recbyte.length; i++) {
						// A failure in one record is printed and the loop moves on to the next.
						try {
							Scene scene = new Scene();
							int offset = i * 20;
							scene.setSceneID(String.valueOf(ByteConvert.getInt(recbyte, 28 + offset)));// 情景代码
							scene.setSceneName(new String(recbyte, 32 + offset, 16, "GBK").trim()); // 情景名称
							System.out.println("-----------情景模式---------------" + scene.getSceneName());
							SmartConfigs.scenes.add(scene); // 返回情景列表
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sent for each accepted packet, so the loading dialog closes on the first
					// scene packet and the list redraws on each.
					mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
					mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
				}
			}
		} else if (ByteConvert.getInt(recbyte, 8) == PackType.TP_ZNBOX.getValue()) {
			// Gateway packets carry the command at offset 12 and a count or result int at 16.
			if (recbyte.length < 20)
				return;
			int command = ByteConvert.getInt(recbyte, 12);
			if (command == Gateway.CMD_ZNBOX_GET_TIMING_REP.getValue()) { // 获取定时任务列表的回复
				// This local is the record count from the packet; the field this.taskCnt is
				// updated below.
				int taskCnt = ByteConvert.getInt(recbyte, 16);
				System.out.println("TaskCnt---------------- " + taskCnt);
				// Task records are 28 bytes from offset 20: ID, status, hour, minute, second, a
				// repeat byte at +20 and the scene ID at +24. The loop guard only ensures ID,
				// status and hour fit; record 0 needs 32 bytes here and 48 for the rest.
				for (int j = 0; j < taskCnt && j * 28 + 32 <= recbyte.length; j++) { // 获得定时任务列表
					TimeTaskInfo m = new TimeTaskInfo();
					int taskOffset = j * 28;
					int getTaskID = ByteConvert.getInt(recbyte, taskOffset + 20);
					int getTaskStatus = ByteConvert.getInt(recbyte, taskOffset + 24);
					int getTime_H = ByteConvert.getInt(recbyte, taskOffset + 28);
					// A record whose hour is -1 is skipped: it is neither listed nor counted
					// toward taskCnt.
					if (getTime_H != -1) {
						// A record cut short stops parsing of the rest of the packet.
						if (taskOffset + 48 > recbyte.length)
							break;
						int getTime_M = ByteConvert.getInt(recbyte, taskOffset + 32);
						int getTime_S = ByteConvert.getInt(recbyte, taskOffset + 36);
						// The bit string is later read character by character in showModifyDialog.
						String getCyclic = ByteConvert.byteToBit(recbyte[taskOffset + 40]);
						int getSceneID = ByteConvert.getInt(recbyte, taskOffset + 44);

						m.setTaskID(getTaskID);
						this.taskCnt = Math.max(this.taskCnt, getTaskID);
						m.setTaskStatus(getTaskStatus);
						m.setTime_H(getTime_H);
						m.setTime_M(getTime_M);
						m.setTime_S(getTime_S);
						m.setCyclic(getCyclic);
						m.setSceneID(getSceneID);

						// contains uses TimeTaskInfo.equals to skip an entry already listed.
						if (!mTimeTaskInfos.contains(m))
							mTimeTaskInfos.add(m);
					}
				}
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
			} else if (command == Gateway.CMD_ZNBOX_TIMING_REP.getValue()) { // 如果是返回的定时任务反馈值
				// Results 0 to 5 pair success and failure for add, update and delete; any other
				// value is ignored.
				int taskResult = ByteConvert.getInt(recbyte, 16); // 先获取定时任务的返回值

				switch (taskResult) {
					case 0: // 添加任务操作成功
						mTimeoutThread.setTimeOut(false);
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.add_timed_task_success)).sendToTarget();
						// After an add the whole list is refetched, since no local entry was built
						// for the new task.
						getData(); // 重新获取定时任务列表
						break;
					case 1: // 添加任务操作失败
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.add_timed_task_fail)).sendToTarget();
						break;
					case 2: // 更新任务操作成功
						mTimeoutThread.setTimeOut(false);
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_success)).sendToTarget();

						// Every entry with the same task ID is replaced, so duplicates of one ID
						// all take the new values.
						for (int i = 0; i < mTimeTaskInfos.size(); i++) {
							if (mTimeTaskInfos.get(i).getTaskID() == mTimeTaskInfo.getTaskID()) {
								mTimeTaskInfos.set(i, mTimeTaskInfo);
							}
						}

						// The confirmed copy from the modify dialog replaces the list entry above,
						// so only a redraw is needed.
						mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
						break;
					case 3: // 更新任务操作失败
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.modify_timed_task_fail)).sendToTarget();
						break;
					case 4: // 删除任务操作成功
						mTimeoutThread.setTimeOut(false);
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.delete_timed_task_success)).sendToTarget();

						// 删除任务
						mTimeTaskInfos.remove(mTimeTaskInfo); // 定时任务列表删除
						// 刷新列表
						mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
						break;
					case 5: // 删除任务操作失败
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, getString(R.string.delete_timed_task_fail)).sendToTarget();
						break;
				}
			}
		}
	}

	/**
	 * 接收超时线程
	 */
	public void startTimeOutThread(int timeout, final String msg) {
		// The previous thread is interrupted before the field is overwritten, since afterward it
		// can no longer be reached.
		if (mTimeoutThread != null)
			mTimeoutThread.interrupt();

		mTimeoutThread = new TimeoutThread(
				new TimeoutThread.CallBack() {

					@Override
					public void timeOutCall() {
						// On timeout the failure text goes through HIDE_PROMPT, which closes the
						// loading dialog and ends any pull-down refresh.
						mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT, msg).sendToTarget();
					}
				}, timeout, true);

		mTimeoutThread.start();
	}

	/**
	 * 添加定时任务对话框
	 */
	public void showAddDialog() {
		View timeTaskView = LayoutInflater.from(TimedTaskActivity.instance).inflate(
				R.layout.timed_task_modify_dialog, null);
		// The modify layout is reused; showModifyDialog fills the same widgets from an existing
		// task.
		final AlertDialog alertDialog = new AlertDialog.Builder(TimedTaskActivity.instance).create();
		alertDialog.setView(timeTaskView, 0, 0, 0, 0);
		alertDialog.show();
		TextView txtView = (TextView) timeTaskView.findViewById(R.id.txtView);
		final Spinner spScene = (Spinner) timeTaskView
				.findViewById(R.id.spScene);
		final CheckBox cbOpen = (CheckBox) timeTaskView.findViewById(R.id.cbOpen);
		final CheckBox cbMonday = (CheckBox) timeTaskView
				.findViewById(R.id.cbMonday);
		final CheckBox cbTuesday = (CheckBox) timeTaskView
				.findViewById(R.id.cbTuesday);
		final CheckBox cbWednesday = (CheckBox) timeTaskView
				.findViewById(R.id.cbWednesday);
		final CheckBox cbThursday = (CheckBox) timeTaskView
				.findViewById(R.id.cbThursday);
		final CheckBox cbFriday = (CheckBox) timeTaskView
				.findViewById(R.id.cbFriday);
		final CheckBox cbSaturday = (CheckBox) timeTaskView
				.findViewById(R.id.cbSaturday);
		final CheckBox cbSunday = (CheckBox) timeTaskView
				.findViewById(R.id.cbSunday);

		final TimePicker timePicker = (TimePicker) timeTaskView
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);

		// The picker starts at the current local time, shown in 24-hour form.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		Button btnConfirm = (Button) timeTaskView
				.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) timeTaskView
				.findViewById(R.id.btnCancel);

		txtView.setText(TimedTaskActivity.this.getString(R.string.add_timed_task));

		// Names and IDs are built in step, so the spinner position indexes SceneListID; each scene
		// ID string must parse as an int or Integer.valueOf throws.
		List<String> SceneList = new ArrayList<String>();
		final List<Integer> SceneListID = new ArrayList<Integer>();

		if (SmartConfigs.scenes != null) { // 绑定情景模式
			for (int i = 0; i < SmartConfigs.scenes.size(); i++) {
				SceneList.add(SmartConfigs.scenes.get(i).getSceneName()); // 情景模式list列表，像状态位置
				SceneListID.add(Integer.valueOf(SmartConfigs.scenes.get(i).getSceneID()));
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					TimedTaskActivity.instance,
					android.R.layout.simple_spinner_item, SceneList); // 循环情景列表
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(adapter); // 情景spinner
		}

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds eight bit characters: a leading 0, then Saturday down to Monday, and
				// Sunday last; Saturday and Monday checked give "01000010".
				String cyclicStr = "";
				// 以星期天为最低位，选择为1，不选为0
				if (cbSaturday.isChecked())
					cyclicStr = "0" + "1";
				else
					cyclicStr = "0" + "0";

				if (cbFriday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbThursday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbWednesday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbTuesday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbMonday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbSunday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				// A new array each time leaves bytes 1 to 3 zero.
				cyclic = new byte[4];
				cyclic[0] = ByteConvert.BitToByte(cyclicStr); // 循环周期

				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				// With no scenes loaded the click does nothing and the dialog stays open.
				if (SceneListID.isEmpty())
					return;
				// ArrayAdapter returns the position as the item ID, so this is the selected index.
				int sceneposition = (int) spScene.getSelectedItemId(); // 情景位置
				int sceneID = SceneListID.get(sceneposition); // 情景ID
				int status = 0; // 状态
				if (cbOpen.isChecked())
					status = 1;

				alertDialog.dismiss();
				mLoadingDialog = new LoadingDialog(TimedTaskActivity.instance, getString(R.string.adding), false);
				mLoadingDialog.showDialog();
				// A reply with result 0 or 1 closes the loading dialog; otherwise this thread
				// reports failure after 2000 ms.
				startTimeOutThread(2000, getString(R.string.add_timed_task_fail));
				// The operation argument is 0 here, 1 from the modify dialog and 2 from the delete
				// dialog. The field taskCnt holds the highest task number listed, so a new task takes
				// the next one.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol.taskSetting(
								SmartConfigs.password, ++taskCnt, 0, status, hour, minute, 0, cyclic,
								sceneID, mInfrared.getGatewayID()));
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 修改定时任务对话框
	 */
	public void showModifyDialog(final TimeTaskInfo timeTaskInfo) {
		View timeTaskView = LayoutInflater.from(instance).inflate(
				R.layout.timed_task_modify_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
		alertDialog.setView(timeTaskView, 0, 0, 0, 0);
		alertDialog.show();

		TextView txtView = (TextView) timeTaskView.findViewById(R.id.txtView);
		final Spinner spScene = (Spinner) timeTaskView
				.findViewById(R.id.spScene);
		final CheckBox cbOpen = (CheckBox) timeTaskView.findViewById(R.id.cbOpen);
		final CheckBox cbMonday = (CheckBox) timeTaskView
				.findViewById(R.id.cbMonday);
		final CheckBox cbTuesday = (CheckBox) timeTaskView
				.findViewById(R.id.cbTuesday);
		final CheckBox cbWednesday = (CheckBox) timeTaskView
				.findViewById(R.id.cbWednesday);
		final CheckBox cbThursday = (CheckBox) timeTaskView
				.findViewById(R.id.cbThursday);
		final CheckBox cbFriday = (CheckBox) timeTaskView
				.findViewById(R.id.cbFriday);
		final CheckBox cbSaturday = (CheckBox) timeTaskView
				.findViewById(R.id.cbSaturday);
		final CheckBox cbSunday = (CheckBox) timeTaskView
				.findViewById(R.id.cbSunday);

		final TimePicker timePicker = (TimePicker) timeTaskView
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// Seeded from the stored task; seconds are not shown and are always sent as 0.
		timePicker.setCurrentHour(timeTaskInfo.getTime_H());
		timePicker.setCurrentMinute(timeTaskInfo.getTime_M());

		Button btnConfirm = (Button) timeTaskView
				.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) timeTaskView
				.findViewById(R.id.btnCancel);

		txtView.setText(R.string.modify_timed_task);

		// The stored string is read by position: index 0 is unused, 1 to 6 are Saturday down to
		// Monday and 7 is Sunday, the order built on confirm. Any other length leaves every day
		// unchecked.
		String cyclicStr = timeTaskInfo.getCyclic().toString();
		System.out.println("---------------" + cyclicStr);
		if (cyclicStr != null && cyclicStr.length() == 8) { // 如果长度为8
			if (cyclicStr.substring(6, 7).equals("1"))
				cbMonday.setChecked(true);
			if (cyclicStr.substring(5, 6).equals("1"))
				cbTuesday.setChecked(true);
			if (cyclicStr.substring(4, 5).equals("1"))
				cbWednesday.setChecked(true);
			if (cyclicStr.substring(3, 4).equals("1"))
				cbThursday.setChecked(true);
			if (cyclicStr.substring(2, 3).equals("1"))
				cbFriday.setChecked(true);
			if (cyclicStr.substring(1, 2).equals("1"))
				cbSaturday.setChecked(true);
			if (cyclicStr.substring(7, 8).equals("1"))
				cbSunday.setChecked(true);
		}

		List<String> SceneList = new ArrayList<String>();
		final List<Integer> SceneListID = new ArrayList<Integer>();

		if (SmartConfigs.scenes != null) { // 绑定情景模式
			for (int i = 0; i < SmartConfigs.scenes.size(); i++) {
				SceneList.add(SmartConfigs.scenes.get(i).getSceneName()); // 情景模式list列表，像状态位置
				SceneListID.add(Integer.valueOf(SmartConfigs.scenes.get(i).getSceneID()));
			}

			// Stays 0 when no scene matches the task's scene ID; if several match, the last one
			// wins.
			int position = 0;
			for (int i = 0; i < SmartConfigs.scenes.size(); i++) { // 当前位置以传回来该处情景id转换后固定为一种位置
				if (SmartConfigs.scenes.get(i).getSceneID().equals(String.valueOf(timeTaskInfo.getSceneID()))) { // 获取到的情景id
					position = i;
				}
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(instance,
					android.R.layout.simple_spinner_item, SceneList); // 循环情景列表
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spScene.setAdapter(adapter); // 情景spinner
			spScene.setSelection(position);
		}

		// 任务状态
		if (timeTaskInfo.getTaskStatus() == 1) {
			cbOpen.setChecked(true);
		} else {
			cbOpen.setChecked(false);
		}

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same bit order as the add dialog; the string is also kept on mTimeTaskInfo so
				// the updated row reads back correctly.
				String cyclicStr = "";

				// 以星期天为最低位，选择为1，不选为0
				if (cbSaturday.isChecked())
					cyclicStr = "0" + "1";
				else
					cyclicStr = "0" + "0";

				if (cbFriday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbThursday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbWednesday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbTuesday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbMonday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				if (cbSunday.isChecked())
					cyclicStr = cyclicStr + "1";
				else
					cyclicStr = cyclicStr + "0";

				cyclic = new byte[4];
				cyclic[0] = ByteConvert.BitToByte(cyclicStr); // 循环周期

				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();
				if (SceneListID.isEmpty())
					return;
				int sceneIDposition = (int) spScene.getSelectedItemId(); // 情景位置
				int sceneID = SceneListID.get(sceneIDposition); // 情景id
				int status = 0; // 状态
				if (cbOpen.isChecked())
					status = 1;

				alertDialog.dismiss();
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
				mLoadingDialog.showDialog();
				// A reply with result 2 or 3 closes the loading dialog; otherwise this thread
				// reports failure after 2000 ms.
				startTimeOutThread(2000, getString(R.string.modify_timed_task_fail));

				// A copy is edited, so the shown row keeps its values until the gateway confirms
				// the change.
				mTimeTaskInfo = new TimeTaskInfo();
				mTimeTaskInfo.setTaskID(timeTaskInfo.getTaskID());
				mTimeTaskInfo.setTime_S(0);
				mTimeTaskInfo.setSceneID(sceneID);
				mTimeTaskInfo.setTaskStatus(status);
				mTimeTaskInfo.setCyclic(cyclicStr);
				mTimeTaskInfo.setTime_H(hour);
				mTimeTaskInfo.setTime_M(minute);

				// Operation 1 keeps the task's existing ID, so the gateway overwrites that task.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol.taskSetting(
								SmartConfigs.password, timeTaskInfo.getTaskID(), 1, status,
								hour, minute, 0, cyclic, sceneID,
								mInfrared.getGatewayID()));
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 删除定时任务对话框
	 */
	public void showDeleteDialog(final TimeTaskInfo timeTaskInfo) {
		View dialogView = LayoutInflater.from(instance).inflate(
				R.layout.confirm_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(instance).create();
		alertDialog.setView(dialogView, 0, 0, 0, 0);
		alertDialog.show();
		TextView txtView = (TextView) dialogView.findViewById(R.id.txtView);
		Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		txtView.setText(R.string.if_delete_timed_task);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				// Kept so a result of 4 removes this exact object from the list.
				mTimeTaskInfo = timeTaskInfo;
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.deleting), false);
				mLoadingDialog.showDialog();
				startTimeOutThread(5000, getString(R.string.delete_timed_task_fail));
				// The repeat field is rebuilt from the stored bit string into byte 0 of a
				// four-byte array, the same shape add and modify send; the other fields echo the
				// stored task.
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(),
						SmartConfigs.port, udpProtocol.taskSetting(
								SmartConfigs.password, timeTaskInfo.getTaskID(), 2,
								timeTaskInfo.getTaskStatus(), timeTaskInfo.getTime_H(),
								timeTaskInfo.getTime_M(), 0, new byte[] {ByteConvert.BitToByte(timeTaskInfo.getCyclic()), 0, 0, 0}, timeTaskInfo.getSceneID(),
								mInfrared.getGatewayID()));
			}
		});
	}

	// 定义一个内部类继承Handler，用于更新UI界面
	class MyHander extends Handler {
		@Override
		public void handleMessage(Message message) {
			// HIDE_PROMPT closes the loading dialog, toasts obj only when a dialog exists, and
			// always ends the refresh; LOAD_DATA redraws the list.
			switch (message.what) {
				case HANDLER_MSG_HIDE_PROMPT:
					if (mLoadingDialog != null) {
						mLoadingDialog.closeDialog();
						if (message.obj != null) {
							String string = (String) message.obj;
							showToast(string); // 提示成功还是结束
						}
					}
					refreshableView.finishRefreshing();
					mTimeoutThread.setTimeOut(false);
					break;
				case HANDLER_MSG_LOAD_DATA: // 定时任务
					mTimeTaskAdapter.notifyDataSetChanged();
					refreshableView.finishRefreshing();
					break;
			}
		}
	}

}
