/*
 * Binds Equipment items to rows that show the device name, a type label, the device number, the
 * password, and an image chosen from pid and dtid. Each row has a delete icon that opens a
 * confirmation dialog. Confirming shows a LoadingDialog, kept in mLoadingDialog, and calls
 * deleteEquipment with the device id and row position. MyHander handles two codes: MSG_HIDE_PROMPT
 * closes the stored loading dialog and toasts a String from msg.obj, and MSG_DETELE_EQUIPMENT
 * redraws the list. The row view references are adapter fields that every getView call overwrites,
 * so they only point at the row being bound at that moment.
 */
package com.welmelor.app.smarthome.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.util.ToastUtils;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.until.LoadingDialog;

import java.util.List;

/**
 * 视频监控的adapter
 */
public class VideoManageAdapter extends BaseAdapter {
	/**
	 * 已发送删除设备标识
	 */
	private final static int MSG_DETELE_EQUIPMENT = 10;
	/**
	 * 请求结果
	 */
	private final static int MSG_HIDE_PROMPT = 20;

	private Context mContext;

	/**
	 * Shared by all rows and reassigned at the start of each getView, so they are meaningful only
	 * during the current bind.
	 */
	private TextView txtEquipmentname, txtEquipmenttype, txtEquipmentusername,
			txtName, txtEquipmentpwd;

	private ImageView imgRemoveEquipment, imgEquipment;
	/** 加载框 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Kept by reference. A null list gives zero rows, but getItem would then throw.
	 */
	private List<Equipment> mLists;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this adapter, so
	 * construction must happen on a thread that has one, usually the main thread.
	 */
	private MyHander mHander = new MyHander();
	private Gson gson = new Gson();

	public VideoManageAdapter(Context context, List<Equipment> lists) {
		this.mContext = context;
		this.mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the inflation is reused. There is no holder, so every bind repeats all the
		// findViewById lookups below.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.video_manage_item,
					null);
		}
		txtEquipmentname = (TextView) convertView
				.findViewById(R.id.txtEquipmentname);
		txtEquipmenttype = (TextView) convertView
				.findViewById(R.id.txtEquipmenttype);
		txtEquipmentusername = (TextView) convertView
				.findViewById(R.id.txtEquipmentusername);
		txtName = (TextView) convertView.findViewById(R.id.txtName);
		txtEquipmentpwd = (TextView) convertView
				.findViewById(R.id.txtEquipmentpwd);
		imgRemoveEquipment = (ImageView) convertView
				.findViewById(R.id.imgRemoveEquipment);
		imgEquipment = (ImageView) convertView.findViewById(R.id.imgEquipment);

		//设备信息展示
		final Equipment info = mLists.get(position);
		if (info != null) {
			txtEquipmentname.setText(info.getDevice_name());
			String equipmentname = "";
			// getPid() must not be null, since equals is called on it. Pids "000000-A",
			// "000000-B", "32" and "99" label the number field she_bei_ji_sheng_hao_, "33" uses
			// she_bei_yong_hu_ming_ and "34" uses video_uid. Any other pid leaves the type text
			// empty and txtName as it was.
			if (info.getPid().equals("000000-A")) {
				equipmentname = mContext.getResources().getString(
						R.string.u9_zhong_duan);
				txtName.setText(R.string.she_bei_ji_sheng_hao_);
			} else if (info.getPid().equals("000000-B")) {
				equipmentname = mContext.getResources().getString(
						R.string.u9_zhong_duan);
				txtName.setText(R.string.she_bei_ji_sheng_hao_);
			} else if (info.getPid().equals("32")) {
				equipmentname = mContext.getResources().getString(R.string.H3);
				txtName.setText(R.string.she_bei_ji_sheng_hao_);
			} else if (info.getPid().equals("99")) {
				equipmentname = mContext.getResources().getString(R.string.F);
				txtName.setText(R.string.she_bei_ji_sheng_hao_);
			} else if (info.getPid().equals("33")) {
				equipmentname = mContext.getResources()
						.getString(R.string.onvif);
				txtName.setText(R.string.she_bei_yong_hu_ming_);
			} else if (info.getPid().equals("34")) {
				equipmentname = mContext.getResources().getString(R.string.p2p);
				txtName.setText(mContext.getResources().getString(
						R.string.video_uid));
			}

			// dtid 4 gives gatewaylogo and any dtid other than 1 or 4 gives zhong_duan. For dtid 1
			// the image depends on pid "33" or "34", and any other pid keeps the previous
			// background.
			if (info.getDtid() == 4) {
				imgEquipment.setBackgroundResource(R.drawable.gatewaylogo);
			} else if (info.getDtid() == 1) {
				if ("33".equals(info.getPid())) {
					imgEquipment.setBackgroundResource(R.drawable.she_xiang_tou2);
				} else if ("34".equals(info.getPid())) {
					imgEquipment.setBackgroundResource(R.drawable.she_xiang_tou);
				}
			} else {
				imgEquipment.setBackgroundResource(R.drawable.zhong_duan);
			}
			txtEquipmenttype.setText(equipmentname);
			txtEquipmentusername.setText(info.getDevice_num());
			txtEquipmentpwd.setText(info.getDevice_pwd());

		}
		// Replaced on every bind so that the click captures this row's info and position rather
		// than those of a recycled row.
		imgRemoveEquipment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.ti_shi);
				builder.setMessage(R.string.shi_fou_shan_chu_she_bei);
				builder.setPositiveButton(
						mContext.getResources().getString(R.string.que_ding),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Each confirmation creates a new dialog and overwrites the field,
								// so MSG_HIDE_PROMPT closes only the most recent one.
								mLoadingDialog = new LoadingDialog(mContext,
										mContext.getResources().getString(
												R.string.shan_chu_zhong), true);
								mLoadingDialog.showDialog();
								deleteEquipment(info.getId(), position);
							}
						});

				builder.setNegativeButton(
						mContext.getResources().getString(R.string.qu_xiao),
						new DialogInterface.OnClickListener() {

							// No action is needed, because AlertDialog dismisses itself when a
							// button is pressed.
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				builder.create().show();
			}
		});
		return convertView;
	}

	private void deleteEquipment(final String equipment_id, final int position) {
	}

	/**
	 * 处理删除样式
	 * 
	 */
	private class MyHander extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// Calling super first lets any callback or handleMessage run before the codes below
			// are switched on.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_HIDE_PROMPT: {
				if (mLoadingDialog != null) {
					mLoadingDialog.closeDialog();
				}
				if (msg.obj != null) {
					// msg.obj must be a String, or this cast throws ClassCastException.
					String info = (String) msg.obj;
					ToastUtils.showShort(mContext, info);
				}
			}
				break;
			case MSG_DETELE_EQUIPMENT: {
				// Only redraws from mLists. Nothing is removed from the list here.
				notifyDataSetChanged();
			}
				break;
			default:
				break;
			}
		}
	}

}
