/*
 * Lists the current account's cameras from a server call and lets the user add, edit or delete one
 * through EditCameraDialog, open the camera view, or scan a code to fill in a UID. The activity
 * owns cameraList and the adapter shares that same list, so refresh mutates it in place and
 * notifies. All edit dialog callbacks trigger a reload. The dialog is kept in a field so a scan
 * can hide it and later restore it with the scanned text.
 */
package com.brirolor.p2pcamera.page.cameralist;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.brirolor.code.http.RestClient;
import com.brirolor.code.http.RestClientBuilder;
import com.brirolor.code.mvp.view.PermissionBaseActivity;
import com.brirolor.global.base.TcSwipeBackActivity;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.resultcallback.ResultListCallBack;
import com.brirolor.global.zxing.CaptureActivity;
import com.brirolor.p2pcamera.R;
import com.brirolor.p2pcamera.bean.Camera;
import com.brirolor.p2pcamera.page.cameraview.PuShunDaCameraActivity;
import com.brirolor.smarthome.ui.CustomToolBar;
import com.brirolor.smarthome.ui.MSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class CameraListActivity extends TcSwipeBackActivity implements ICameraList, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
	private static final int REQUEST_CODE_SCAN = 101;

	private CustomToolBar toolBal;
	private MSwipeRefreshLayout srl_cameraList;
	private RecyclerView rcv_cameraList;

	/**
	 * Same list instance the adapter reads; replace its contents, never the reference, or the
	 * adapter keeps showing the old list.
	 */
	private List<Camera> cameraList = new ArrayList<>();
	private CameraListAdapter mAdapter;

	@Override
	protected Object setLayout()
	{
		return R.layout.activity_camera_list;
	}

	@Override
	protected void onBindView(@Nullable Bundle savedInstanceState)
	{
		StatusBarCompat.translucentStatusBar(this, false);

		// Views must be found before listeners are attached and before the toolbar is installed as
		// the action bar.
		initViews();
		initListeners();
		setSupportActionBar(toolBal.getToolBar());

		refresh(true);
	}

	private void initViews()
	{
		toolBal = (CustomToolBar) findView(R.id.toolBal);
		srl_cameraList = (MSwipeRefreshLayout) findView(R.id.srl_cameraList);
		rcv_cameraList = (RecyclerView) findView(R.id.rcv_cameraList);

		initAdapter();
	}

	private void initAdapter()
	{
		mAdapter = new CameraListAdapter(cameraList, this, this);
		rcv_cameraList.setLayoutManager(new LinearLayoutManager(this));
		rcv_cameraList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		rcv_cameraList.setAdapter(mAdapter);
	}

	private void initListeners()
	{
		toolBal.getLeftBtn().setOnClickListener(this);
		toolBal.getRightBtn().setOnClickListener(this);

		srl_cameraList.setOnRefreshListener(this);
	}

	private void refresh(boolean showIndicator)
	{
		RestClientBuilder restClientBuilder = RestClient.builder();
		// The blocking loading indicator is shown for the first load and after edits;
		// pull-to-refresh passes false because the swipe layout shows its own spinner.
		if (showIndicator)
		{
			restClientBuilder.loading(this);
		}
		restClientBuilder
			.exitPageAutoCancel(this)
			.url("/api/app/smarthome/getCameraGunList")
			.param("account", SessionCache.get().getAccount())
			.callback(new ResultListCallBack<Camera>(Camera.class)
			{
				@Override
				public void onSuccess(List<Camera> list)
				{
					cameraList.clear();
					cameraList.addAll(list);
					mAdapter.notifyDataSetChanged();
					// Both outcomes stop the swipe spinner; otherwise it would keep spinning after
					// a pull-to-refresh.
					srl_cameraList.setRefreshing(false);
				}

				@Override
				public void onFail(String code, String msg)
				{
					showShort(msg);
					srl_cameraList.setRefreshing(false);
				}
			})
			.build()
			.post();
	}

	private EditCameraDialog editCameraDialog;

	@Override
	public void showEditCamera(final int position)
	{
		// -1 is the add case, and the dialog receives a null camera; any other value is an index
		// into cameraList.
		Camera cameraBean = position != -1 ? cameraList.get(position) : null;
		editCameraDialog = new EditCameraDialog(this, this, cameraBean, new EditCameraDialog.EditCameraCallBack()
		{
			@Override
			public void onDeleted()
			{
				refresh(true);
			}

			@Override
			public void onEdited()
			{
				refresh(true);
			}

			@Override
			public void onAdded()
			{
				refresh(true);
			}
		});
		editCameraDialog.show();
	}

	@Override
	public void toCameraView(final int position)
	{
		checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionBaseActivity.OnPermissionResultListener()
		{
			@Override
			public void onAllow()
			{
				// Runs after the permission result and looks up the row by the position captured
				// when the tap happened.
				Camera cameraBean = cameraList.get(position);
				PuShunDaCameraActivity.start(
					CameraListActivity.this,
					cameraBean.getName(),
					cameraBean.getCid(),
					cameraBean.getUserName(),
					cameraBean.getPassWord()
				);
			}

			@Override
			public void onReject()
			{
				showShort("需要允许权限才可监控");
			}
		});
	}

	@Override
	public void toScanActivity()
	{
		// The dialog is only dismissed, not discarded, so onActivityResult can show it again.
		if (editCameraDialog != null)
		{
			editCameraDialog.dismiss();
		}

		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a scan that returned data with a result extra is handled; the text is shown as a
		// toast and then written into the reopened edit dialog as the UID.
		if (requestCode == REQUEST_CODE_SCAN && data != null && data.hasExtra("result"))
		{
			String result = data.getStringExtra("result");
			Toast.makeText(mInstance, result, Toast.LENGTH_SHORT).show();

			if (editCameraDialog != null)
			{
				editCameraDialog.show();
				editCameraDialog.showUID(result);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == toolBal.getLeftBtn().getId()) // 返回键
		{
			finish();
		}
		else if (id == toolBal.getRightBtn().getId()) // 添加摄像头
		{
			showEditCamera(-1);
		}
	}

	@Override
	public void onRefresh()
	{
		refresh(false);
	}
}
