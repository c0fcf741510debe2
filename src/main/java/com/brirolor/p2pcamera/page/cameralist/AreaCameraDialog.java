/*
 * Shows a borderless list of cameras, one row per entry with its cid and ip, and reports the
 * tapped row's position through a callback the caller sets after construction; the position
 * indexes the same list passed to the constructor.
 */
package com.brirolor.p2pcamera.page.cameralist;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirolor.code.ui.loadmoreview.ui.CommonAdapter;
import com.brirolor.code.ui.loadmoreview.viewholder.SuperViewHolder;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.bean.Camera;

import java.util.List;

/**
 * 摄像头列表对话框
 */

public class AreaCameraDialog extends Dialog
{
	private final Context CONTEXT;
	private final List<Camera> CAMERA_LIST;

	private View rootView;
	private ListView lv;

	public AreaCameraDialog(@NonNull Context context, @NonNull List<Camera> cameraList)
	{
		super(context, R.style.Dialog_No_Border_No_Dim);
		this.CONTEXT = context;
		this.CAMERA_LIST = cameraList;

		initViews();
	}

	private void initViews()
	{
		// With a null root the attach flag has no effect, so inflate returns the layout's own root
		// view, which becomes the dialog content.
		rootView = LayoutInflater.from(CONTEXT).inflate(R.layout.dialog_area_camera, null, true);
		setContentView(rootView);

		lv = (ListView) rootView.findViewById(R.id.lv);

		//设置列表信息
		CommonAdapter<Camera> adapter = new CommonAdapter<Camera>(CAMERA_LIST, false, R.layout.item_area_camera)
		{
			@Override
			public void showView(SuperViewHolder holder, Camera bean, int position, int type)
			{
				holder.setText(R.id.tv_uid, bean.getCid());
				holder.setText(R.id.tv_ip, bean.getIp());
			}
		};
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The listener is read at click time, so it may be set any time after
				// construction; taps before that are ignored.
				if (mOnItemClickListener != null)
				{
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener)
	{
		this.mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener
	{
		void onItemClick(int position);
	}
}
