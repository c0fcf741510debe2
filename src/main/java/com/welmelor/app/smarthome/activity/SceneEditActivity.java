/*
 * Lists, adds, renames and deletes the scenes stored on one gateway, whose Infrared record arrives
 * in the intent extras, by sending UDP requests to its IP. Each request is followed by
 * startTimeOutThread, and the answer returns as a ReceiveData event. List replies can come in
 * numbered sub-packets; receivePacket ignores a sub-packet that has already been seen. Rename and
 * delete dialogs first store their target in the static mScene, and the new name in mSceneName, so
 * the reply handler knows which entry to update or remove. All prompt closing and list redrawing
 * goes through MyHander. The static instance lets _showModifyDialog and _showDeleteDialog reach
 * the live activity.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.smarthome.adapter.SceneEditAdapter;
import com.welmelor.app.smarthome.entity.Infrared;
import com.welmelor.app.smarthome.entity.Scene;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneEditActivity extends EventBaseActivity{
	/**
	 * Set in initView and cleared in onDestroy only if it still points to this activity, so a
	 * newer instance is not wiped by an older one being destroyed.
	 */
	private static SceneEditActivity instance;
	
	private RelativeLayout left_rl;
	private RelativeLayout right_rl;
	private RefreshableView refreshableView;
	private LoadingDialog mLoadingDialog;

	/**
	 * Target of the last rename or delete request; the ZNBOX reply cases 2 and 4 act on it, so it
	 * must be assigned before the request is sent.
	 */
	private static Scene mScene;
	public static Infrared mInfrared;
	public static UDPProtocol udpProtocol;
	
	private TimeoutThread mTimeoutThread;
	private ListView listScene; // 列表选项
	private MyHander mHandler;
	private final static int HANDLER_MSG_HIDE_PROMPT = 10;
	private final static int HANDLER_MSG_LOAD_DATA = 20;
	private List<Scene> mScenes;
	private SceneEditAdapter mSceneEditAdapter;
	/**
	 * Indexed by sub-packet number minus one, and set to true once that part of a list reply is
	 * parsed. It is reset to null by getLocalScene and sized by the first reply's TotalSub.
	 */
	private boolean[] receivePacket; // 分包序列（包序）

	/**
	 * Pending new name, applied to mScene only when the gateway reports a successful rename.
	 */
	private String mSceneName;
	private Button btnEqLinkage;
	
	/**
	 * Overwritten by each list reply; an add sends the lowest number not used by a listed scene
	 * as the new scene's number.
	 */
	private int sceneCnt = 0;
	
	@Override
	protected int getLayoutId() {
		return R.layout.scene_edit;
	}

	@Override
	public void initView() {
		instance = this;
		left_rl = (RelativeLayout) findViewById(R.id.left_rl);
		right_rl = (RelativeLayout) findViewById(R.id.right_rl);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listScene = (ListView) findViewById(R.id.listScene);
		btnEqLinkage = (Button) findViewById(R.id.btnEqLinkage);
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
		left_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		right_rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 弹出来添加场景的dialog
				showAddDialog();
			}
		});
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUiThread(new Runnable() {
					public void run() {
						getLocalScene();
						startTimeOutThread(5000,getString(R.string.get_scene_fail));
					}
				});
			}
		}, 0);
		listScene.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("infrared", mInfrared);
				mBundle.putSerializable("scene", (Serializable) mScenes.get(pos));
				startActivity(TimeSceneActivity.class, mBundle);
			}
		});
		btnEqLinkage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("infrared", mInfrared);
				startActivity(EqLinkageActivity.class, mBundle);
			}
		});
	}

	@Override
	public void initData() {
		// Uses instance, which initView assigns, so initView must run before initData.
		Intent mIntent = instance.getIntent();
		Bundle mBundle = mIntent.getExtras();
		
		mInfrared = (Infrared) mBundle.getSerializable("infrared");
		
		mHandler = new MyHander();
		udpProtocol = new UDPProtocol();
		
		mScenes = new ArrayList<Scene>();
		mSceneEditAdapter = new SceneEditAdapter(instance, mScenes);
		listScene.setAdapter(mSceneEditAdapter);
		
		// 显示加载框
		mLoadingDialog = new LoadingDialog(instance, getString(R.string.jia_zai_zhong), false);
		mLoadingDialog.showDialog();

		// 获取本地情景模式
		getLocalScene();
		startTimeOutThread(5000,getString(R.string.get_scene_fail));
	}

	/**
	 * 获取本地的情景模式
	 */
	private void getLocalScene() {
		// Clearing the sub-packet record lets the next list reply allocate a fresh array for its
		// own TotalSub.
		receivePacket = null;
		// 清除列表数据
		mScenes.clear();
		// The shared SmartConfigs.scenes list is rebuilt alongside mScenes, so both stay in step
		// as reply packets are parsed.
		SmartConfigs.scenes.clear();
		mSceneEditAdapter.notifyDataSetChanged();
		// 向网关查询情景模式列表
		UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port,udpProtocol.getSceneList(SmartConfigs.password, 0, 0));
	}

	/**
	 * 启动超时线程
	 */
	public void startTimeOutThread(int time,final String msg) {
		// 释放先前线程，并且释放
		if (mTimeoutThread != null) {
			mTimeoutThread.interrupt();
		}
		mTimeoutThread = new TimeoutThread(new TimeoutThread.CallBack() {
			@Override
			public void timeOutCall() {
				// The timeout posts the failure text as msg.obj, so the handler closes the prompt
				// and shows it as a toast on the main thread.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,msg).sendToTarget();
			}
		}, time, true);
		mTimeoutThread.start();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReceiveData receiveData) {
		// 接收获取数据信息
		byte[] data = receiveData.getData();
		// Twenty bytes covers the ints read at offsets 8, 12 and 16; the list branch then needs 28
		// bytes for the sub-packet header.
		if (data == null || data.length < 20) {
			return;
		}
		int pkttype = ByteConvert.getInt(data, 8);
		int cmd1 = ByteConvert.getInt(data, 16);
		if (pkttype == PackType.TP_ELECTRIC.getValue() && Elec.ElEC_RETSCENCE.getValue() == cmd1) {
			if (data.length < 28) {
				return;
			}
			// Bytes 20–23 hold the total and current sub-packet numbers as shorts, and the int at
			// 24 holds the scene count.
			short TotalSub = ByteConvert.getShort(data[20], data[21]);
			short CurSub = ByteConvert.getShort(data[22], data[23]);
			sceneCnt = ByteConvert.getInt(data,24);
			if(sceneCnt > 0 && TotalSub > 0){
				if(receivePacket == null){
					receivePacket = new boolean[TotalSub];
				}
				// Sub-packets are numbered from 1. A number of 0, or one above the array size
				// fixed by the first reply, is dropped.
				if(CurSub < 1 || CurSub > receivePacket.length){
					return;
				}
				// 已经接受了
				if(receivePacket[CurSub-1]){
					return;
				}
				receivePacket[CurSub-1] = true;
				// 解析情景模式数据包
				for(int count = 0;count < sceneCnt && 48 + count * 20 <= data.length; count++){
					try {
						Scene mScene = new Scene();
						// Each scene is tagged with the gateway's name taken from the Infrared
						// passed in.
						mScene.setSceneDevID(mInfrared.getGatewayName());
						mScene.setSceneID(String.valueOf(ByteConvert.getInt(data, 28 + count * 20)));
						mScene.setSceneName(new String(data, 32 + count * 20, 16, "GBK").trim());
						System.out.println("-----------情景模式---------------"+ mScene.getSceneName());
						mScenes.add(mScene);
						SmartConfigs.scenes.add(mScene);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT).sendToTarget();
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
			}else{
				// A reply with no scenes closes the prompt silently. A positive count with a
				// non-positive TotalSub shows the network-error toast instead.
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,sceneCnt <= 0 ? null : getString(R.string.wang_luo_yi_chang)).sendToTarget();
			}
		}
		// Responses to add, rename and delete requests arrive as ZNBOX packets; the int at 16 is
		// the result code, with even codes meaning success and odd codes failure.
		if (pkttype == PackType.TP_ZNBOX.getValue()
				&& ByteConvert.getInt(data, 12) == Gateway.CMD_ZNBOX_SCENE_REP.getValue()) {
			//解析主题类型
			int subtype = ByteConvert.getInt(data, 16);
			switch (subtype) {
			case 0:
				//添加成功
				mTimeoutThread.setTimeOut(false);
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.add_success)).sendToTarget();
				// Successful adds re-fetch the whole list rather than inserting locally, because
				// the reply carries no scene data; this also refreshes the IDs nextSceneNumber
				// scans.
				getLocalScene();
				break;
			case 1:
				//添加失败
				mTimeoutThread.setTimeOut(false);
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.add_fail)).sendToTarget();
				break;
			case 2:
				//修改成功
				mScene.setSceneName(mSceneName);
				mTimeoutThread.setTimeOut(false);
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.modify_success)).sendToTarget();
				// Rows are matched by scene ID, so a list entry that is not the same object as
				// mScene still receives the new name.
				for(Scene item : mScenes){
					if( item.getSceneID().equals(mScene.getSceneID())){
						item.setSceneName(mScene.getSceneName());
					}
				}
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
				break;
			case 3:
				//修改失败
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.modify_fail)).sendToTarget();
				break;
			case 4:
				//删除成功
				mTimeoutThread.setTimeOut(false);
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.delete_success)).sendToTarget();
				
				// Removal depends on mScene still being an element of mScenes, or on Scene.equals
				// matching it.
				mScenes.remove(mScene);
				mHandler.obtainMessage(HANDLER_MSG_LOAD_DATA).sendToTarget();
				break;
			case 5:
				//删除失败
				mHandler.obtainMessage(HANDLER_MSG_HIDE_PROMPT,getString(R.string.delete_fail)).sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 添加场景
	 */
	private void showAddDialog() {
		View mView = LayoutInflater.from(instance).inflate(R.layout.modify_dialog, null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(instance).create();
		mAlertDialog.setView(mView, 0, 0, 0, 0);
		mAlertDialog.show();

		TextView txtView = (TextView) mView.findViewById(R.id.txtView);
		final EditText edtName = (EditText) mView.findViewById(R.id.edtName);
		Button btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);

		txtView.setText(R.string.add);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edtName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast(R.string.add_scene_name);
					return;
				}
				mAlertDialog.dismiss();
				// 提示框
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.adding), false);
				mLoadingDialog.showDialog();
				// 启动超时线程
				startTimeOutThread(2000,getString(R.string.add_scene_fail));
				// 发送添加场景包
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.alterScene(SmartConfigs.password, 0, nextSceneNumber(), name, mInfrared.getGatewayID()));
			}
		});
	}

	/**
	 * Returns the smallest positive number that no listed scene uses as its ID, compared as
	 * decimal strings. IDs "1", "2" and "4" give 3, and an empty list gives 1.
	 */
	private int nextSceneNumber() {
		for (int number = 1; ; number++) {
			boolean used = false;
			for (Scene item : mScenes) {
				if (String.valueOf(number).equals(item.getSceneID())) {
					used = true;
					break;
				}
			}
			if (!used) {
				return number;
			}
		}
	}

	/**
	 * 修改场景信息
	 */
	public void showModifyDialog(final Scene scene) {
		View mView = LayoutInflater.from(instance).inflate(R.layout.modify_dialog, null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(instance).create();
		mAlertDialog.setView(mView, 0, 0, 0, 0);
		mAlertDialog.show();

		TextView txtView = (TextView) mView.findViewById(R.id.txtView);
		final EditText edtName = (EditText) mView.findViewById(R.id.edtName);
		Button btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);

		txtView.setText(R.string.confirm_modify);
		edtName.setText(scene.getSceneName());
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edtName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showToast(R.string.add_scene_name);
					return;
				}
				mAlertDialog.dismiss();
				// Stored before the request is sent so the ZNBOX reply can apply mSceneName to the
				// right scene.
				mScene = scene;
				mSceneName = name;
				
				// 提示框
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.modification), false);
				mLoadingDialog.showDialog();
				// 启动超时线程
				startTimeOutThread(2000,getString(R.string.modify_scene_fail));
				// 发送修改场景包
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.alterScene(SmartConfigs.password, 1, Integer.valueOf(scene.getSceneID()), name, mInfrared.getGatewayID()));
			}
		});
	}

	/**
	 * 删除情景模式
	 */
	public void showDeleteDialog(final Scene scene) {
		View mView = LayoutInflater.from(instance).inflate(R.layout.confirm_dialog, null);
		final AlertDialog mAlertDialog = new AlertDialog.Builder(instance).create();
		mAlertDialog.setView(mView, 0, 0, 0, 0);
		mAlertDialog.show();
		
		TextView txtView = (TextView) mView.findViewById(R.id.txtView);
		Button btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		
		txtView.setText(R.string.if_delete_scene);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				mScene = scene;
				// 提示框
				mLoadingDialog = new LoadingDialog(instance, getString(R.string.deleting), false);
				mLoadingDialog.showDialog();
				// 启动超时线程
				startTimeOutThread(5000,getString(R.string.delete_scene_fail));
				// 发送删除场景包
				UHomeServiceImpl.sendUDPData(mInfrared.getGatewayIP(), SmartConfigs.port, udpProtocol.alterScene(SmartConfigs.password, 2, Integer.valueOf(scene.getSceneID()), scene.getSceneName(), mInfrared.getGatewayID()));
			}
		});
	}
	
	/**
	 * Static entry points that forward to the current instance. After onDestroy clears it they
	 * have no activity to call.
	 */
	public static void _showModifyDialog(Scene scene){
		instance.showModifyDialog(scene);
	}
	public static void _showDeleteDialog(Scene scene){
		instance.showDeleteDialog(scene);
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
				// Every prompt close, including timeouts and failure replies, resets the current
				// timer's flag.
				mTimeoutThread.setTimeOut(false);
				break;
			// 加载数据
			case HANDLER_MSG_LOAD_DATA:
				mSceneEditAdapter.notifyDataSetChanged();
				refreshableView.finishRefreshing();
				break;
			}
		}
	}
}
