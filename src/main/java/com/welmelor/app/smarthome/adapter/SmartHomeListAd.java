/*
 * Binds a caller-supplied list of GridAdapterModel items to rows that show a name and an image.
 * Each inflated row keeps a ViewHolder in its tag so it can be reused. The list is held by
 * reference, so the caller's changes appear after notifyDataSetChanged.
 */
package com.welmelor.app.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.smarthome.until.GridAdapterModel;

import java.util.List;

/**
 * 智能家居菜单列表
 * 
 */
public class SmartHomeListAd extends BaseAdapter {

	/** 列表 */
	private List<GridAdapterModel> modelLists;

	private LayoutInflater mInflater;

	private Context mContext;

	public SmartHomeListAd(Context context, List<GridAdapterModel> lists) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// Kept by reference, not copied. A null list gives zero rows, but getItem would then
		// throw.
		this.modelLists = lists;
	}

	class ViewHolder {

		public ViewHolder(View view) {
			imgSmartHome = (ImageView) view.findViewById(R.id.imgSmartHome);
			txtSmartHome = (TextView) view.findViewById(R.id.txtSmartHome);
		}

		private ImageView imgSmartHome;
		private TextView txtSmartHome;

	}

	@Override
	public int getCount() {
		return modelLists != null ? modelLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return modelLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated once and its holder is stored as the tag, so recycled rows skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_smlistiew_item,
					null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final GridAdapterModel gifitem = modelLists.get(position);
		viewHolder.txtSmartHome.setText(gifitem.getName());
		// getPic_id must be a drawable resource id, since setImageResource resolves it as a
		// resource.
		viewHolder.imgSmartHome.setImageResource(gifitem.getPic_id());

		return convertView;
	}
}
