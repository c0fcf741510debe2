/*
 * Shows equipment rows with the device name and an image picked by dtid, reusing inflated rows
 * through a ViewHolder kept in the view tag. setItem refills the list the caller passed to the
 * constructor and refreshes the view.
 */
package com.welmelor.app.smarthome.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.welmelor.app.R;

import java.util.List;

public class VideoSurAdapter extends BaseAdapter {

	private List<Equipment> mLists;
	private LayoutInflater mInflater;
	private Context context;

	public VideoSurAdapter(Context context, List<Equipment> mList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Kept by reference, so setItem clears and refills the caller's own list. That list must
		// be non-null for setItem to work.
		this.mLists = mList;
	}

	/**
	 * 初始化填充数据
	 */
	public void setItem(List<Equipment> mList) {
		// If the argument is the same object as mLists, clear empties both, addAll then adds
		// nothing, and the adapter ends up with zero rows.
		this.mLists.clear();
		if (mList != null) {
			this.mLists.addAll(mList);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h = null;
		// A row is inflated once and its holder stored as the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.video_surveillance_item,
					null);
			// 持有者模式加载布局
			h = new ViewHolder(convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		Equipment data = mLists.get(position);
		if (data != null) {
			h.txtEquipmentname.setText(data.getDevice_name());
			// dtid 1 shows she_xiang_tou, and every other dtid shows zhong_kong_ji.
			if (data.getDtid() == 1) {
				h.imgVideo.setBackgroundResource(R.drawable.she_xiang_tou);
			} else {
				h.imgVideo.setBackgroundResource(R.drawable.zhong_kong_ji);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imgVideo;
		TextView txtEquipmentname;

		public ViewHolder(View v) {
			imgVideo = (ImageView) v.findViewById(R.id.imgVideo);
			txtEquipmentname = (TextView) v
					.findViewById(R.id.txtEquipmentname);
		}
	}
}
