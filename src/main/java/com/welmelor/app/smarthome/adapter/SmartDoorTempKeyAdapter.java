/*
 * Shows a list of temporary door passwords, one row per SmartDoorTempPwd, and turns taps into
 * EventBus SmartEvent posts that carry the row position. setData replaces the adapter's own list
 * and refreshes. getView reads that list by position, so a posted position indexes into whatever
 * was last passed to setData. Each row shows the password, effect time, duration, count and a
 * state label from getTempKeyState. The delete icon appears only for state 1.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.smarthome.bean.SmartDoorTempPwd;
import com.welmelor.app.R;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.ui.CommonViewHolder;
import com.welmelor.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SmartDoorTempKeyAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter and never null. setData copies the caller's elements into it, so later
	 * edits to the caller's list show only after setData is called again.
	 */
	private List<SmartDoorTempPwd> mList = new ArrayList<SmartDoorTempPwd>();
	private Context context;

	public SmartDoorTempKeyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null argument leaves the list empty, giving zero rows.
	 */
	public void setData(List<SmartDoorTempPwd> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Position must lie within 0 to getCount()-1. A null element skips all of the binding
		// below.
		final SmartDoorTempPwd tempkey = mList.get(position);

		final CommonViewHolder cvh = CommonViewHolder.createCVH(convertView,
				parent, R.layout.item_smart_door_temp_key);

		TextView tv_temp_key_pwd = cvh.getTv(R.id.tv_temp_key_pwd);
		TextView tv_temp_key_date = cvh.getTv(R.id.tv_temp_key_date);
		TextView tv_temp_key_time = cvh.getTv(R.id.tv_temp_key_time);
		TextView tv_temp_key_count = cvh.getTv(R.id.tv_temp_key_count);
		TextView tv_temp_key_state = cvh.getTv(R.id.tv_temp_key_state);
		ImageView iv_temp_key_delete = cvh.getIv(R.id.iv_temp_key_delete);

		if (null != tempkey) {
			String pwd = tempkey.getTempPWD();
			String date = tempkey.getEffectTime();
			// Dividing by 60.00 yields a double, so 90 becomes "1.5" and 60 becomes "1.0".
			String time = tempkey.getEffectiveTime()/60.00 + "";
			String count = tempkey.getEffectiveNum() + "";

			double states = tempkey.getState();
			String state = getTempKeyState(context, states);

			tv_temp_key_pwd.setText(Utils.getStringFormat(context,
					R.string.string_pwd, pwd));

			tv_temp_key_date.setText(Utils.getStringFormat(context,
					R.string.string_effective_date, date));

			tv_temp_key_time.setText(Utils.getStringFormat(context,
					R.string.string_effective_time, time));

			tv_temp_key_count.setText(Utils.getStringFormat(context,
					R.string.string_effective_count, count));

			tv_temp_key_state.setText(Utils.getStringFormat(context,
					R.string.string_effective_state, state));
			
			// Only state 1 (to_be_effective) shows the delete icon. GONE hides it without leaving
			// space in the row.
			if (1 == states) {
				iv_temp_key_delete.setVisibility(View.VISIBLE);
			} else {
				iv_temp_key_delete.setVisibility(View.GONE);
			}
			
			// The listeners are set again on every bind, so a recycled view posts its current
			// position rather than the one it had before.
			iv_temp_key_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new SmartEvent(209, position));
				}
			});
			// a tap on the row edits the password (event 208)
			cvh.convertView.setOnClickListener(v -> EventBus.getDefault().post(new SmartEvent(208, position)));
		}
		return cvh.convertView;
	}

	/**
	 * Maps state codes 1 to 4 to string resources. Any other value, such as 0 or 2.5, returns an
	 * empty string, so the state line shows its format with no label.
	 */
	public String getTempKeyState(Context context, double state) {
		if (1 == state) {
			return context.getString(R.string.to_be_effective);
		} else if (2 == state) {
			return context.getString(R.string.effecting);
		} else if (3 == state) {
			return context.getString(R.string.is_not_effective);
		} else if (4 == state) {
			return context.getString(R.string.error);
		}
		return "";
	}
}
