/*
 * Binds each camera to a row showing its name and forwards taps to ICameraList by list position:
 * the edit area asks for the edit dialog, and the rest of the row opens the camera view.
 */
package com.brirolor.p2pcamera.page.cameralist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirolor.code.ui.loadmoreview.ui.LoadMoreRecycleAdapter;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.bean.Camera;

import java.util.List;

public class CameraListAdapter extends LoadMoreRecycleAdapter<CameraListAdapter.MViewHolder>
{
	private final Context CONTEXT;
	/**
	 * Same list object the activity refills, so after the activity notifies, rows bind from its
	 * new contents.
	 */
	private final List<Camera> DATA;

	private final ICameraList iCameraList;

	public CameraListAdapter(List<Camera> data, Context context, ICameraList iCameraList)
	{
		super(data, false);

		this.DATA = data;
		this.CONTEXT = context;
		this.iCameraList = iCameraList;
	}

	@Override
	public CameraListAdapter.MViewHolder createMViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(CONTEXT).inflate(R.layout.item_camera_list, parent, false);
		CameraListAdapter.MViewHolder mViewHolder = new CameraListAdapter.MViewHolder(view);
		return mViewHolder;
	}

	@Override
	public void onBindMViewHolder(CameraListAdapter.MViewHolder mViewHolder, int position)
	{
		final Camera camera = DATA.get(position);
		mViewHolder.tv_name.setText(camera.getName());

		initListeners(mViewHolder, camera, position);
	}

	/**
	 * position is captured when the row is bound; it stays valid because the activity changes the
	 * list only by clearing and refilling it and then rebinding all rows.
	 */
	private void initListeners(MViewHolder mViewHolder, final Camera camera, final int position)
	{
		mViewHolder.vg_edit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				iCameraList.showEditCamera(position);
			}
		});

		mViewHolder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				iCameraList.toCameraView(position);
			}
		});
	}

	@Override
	public int getItemType(int position)
	{
		// Every row uses the same type, 1, so one holder layout serves all.
		return 1;
	}

	class MViewHolder extends RecyclerView.ViewHolder
	{
		private TextView tv_name;
		private ViewGroup vg_edit;

		public MViewHolder(View itemView)
		{
			super(itemView);

			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
			vg_edit = (ViewGroup) itemView.findViewById(R.id.vg_edit);
		}
	}
}
