/*
 * Lists warning messages, each with the same icon plus content and time text filled into
 * string-resource formats. setData swaps in new data by copying it into the adapter's own list,
 * then refreshes.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.smarthome.bean.SmartWarnMsg;
import com.welmelor.app.R;
import com.welmelor.app.ui.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SmartWarnMsgAdapter extends BaseAdapter {

	/**
	 * Always non-null, which is why getCount needs no null check.
	 */
	private List<SmartWarnMsg> mList = new ArrayList<SmartWarnMsg>();

	private Context context;

	public SmartWarnMsgAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<SmartWarnMsg> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CommonViewHolder cvh = CommonViewHolder.createCVH(convertView, parent,
				R.layout.item_smart_warn_msg);

		ImageView iv_smart_warn = cvh.getIv(R.id.iv_smart_warn);
		// Every row gets the same icon, whatever the message.
		iv_smart_warn.setImageResource(R.drawable.ic_smart_warn);

		TextView tv_smart_warn_content = cvh
				.getTv(R.id.tv_smart_warn_content);
		TextView tv_smart_warn_time = cvh.getTv(R.id.tv_smart_warn_time);

		SmartWarnMsg entity = mList.get(position);

		if (entity != null) {
			String content = entity.getWarn_content();
			String time = entity.getCtime();
			
			// Null content or time is replaced with "", because String.format would otherwise
			// print the word "null".
			tv_smart_warn_content.setText(String.format(context.getString(R.string.string_content), content==null?"":content));
			tv_smart_warn_time.setText(String.format(context.getString(R.string.string_time),time==null?"":time));
		}

		return cvh.convertView;
	}

}
