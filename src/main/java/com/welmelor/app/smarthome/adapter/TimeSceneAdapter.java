/*
 * Backs a list of timed scene steps with one row per TimeScene, alternating two row layouts, and
 * lets the user edit each step through dialogs. getView builds each row's device label from the
 * shared SmartConfigs device and infrared lists, then wires row buttons to addDialog (pick device
 * and state), timeDialog (set seconds) and deleteDialog (remove the row). The three dialogs write
 * straight into the TimeScene objects or the backing list and call notifyDataSetChanged so the
 * list re-renders. addDialog fills the adapter-level lists devName, devIds, devidType,
 * infraredName and infraredState, which its spinner and button listeners then read by spinner
 * position.
 */
package com.welmelor.app.smarthome.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.global.util.ToastUtils;
import com.welmelor.app.R;
import com.welmelor.app.smarthome.entity.DevInfo;
import com.welmelor.app.smarthome.entity.IrRedInfo;
import com.welmelor.app.smarthome.entity.TimeScene;
import com.welmelor.app.smarthome.until.SmartConfigs;

import java.util.ArrayList;
import java.util.List;

public class TimeSceneAdapter extends BaseAdapter{
	/**
	 * Holds the dialog most recently opened by addDialog; its confirm and cancel handlers close
	 * whatever this field points to at click time.
	 */
	private AlertDialog dialog;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each holder field keeps the holder last created or reused in getView, and the binding code
	 * after the inflate step writes through it.
	 */
	private TimeSceneAdapter.Holder1 mHolder1 = null;
	private TimeSceneAdapter.Holder2 mHolder2 = null;
	private List<TimeScene> mTimeScenes;
	/**
	 * Parallel lists indexed by spinner position: entry i of devName, devIds and devidType all
	 * describe SmartConfigs.mDevInfos.get(i). addDialog clears and rebuilds them every time it
	 * opens.
	 */
	private List<String> devName = new ArrayList<String>();
	private List<Integer> devIds = new ArrayList<Integer>();
	private List<Integer> devidType = new ArrayList<Integer>();
	/**
	 * Parallel lists for the second parameter spinner: infraredName.get(i) is shown and
	 * infraredState.get(i) is the status value saved for it. A single entry with state 0 is added
	 * when an infrared list is empty.
	 */
	private List<String> infraredName = new ArrayList<String>();
	private List<Integer> infraredState = new ArrayList<Integer>();
	/**
	 * Labels for the percentage spinner; on confirm, index i is saved as (i + 1) * 10, so "30%" at
	 * index 2 becomes status 30.
	 */
	private String[] perParam = { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%", "100%" };
	/**
	 * Thirty labels, fifteen with the cold prefix then fifteen with the hot prefix; each label's
	 * index plus 16 equals the matching dgParamNum entry.
	 */
	private String[] dgParam = new String[] { "冷16℃", "冷17℃", "冷18℃", "冷19℃", "冷20℃", "冷21℃", "冷22℃", "冷23℃", "冷24℃", "冷25℃", "冷26℃", "冷27℃", "冷28℃", "冷29℃", "冷30℃",
			"热16℃", "热17℃", "热18℃", "热19℃", "热20℃", "热21℃", "热22℃", "热23℃", "热24℃", "热25℃", "热26℃", "热27℃", "热28℃", "热29℃", "热30℃" };
	/**
	 * Status values paired with dgParam by index, 16 through 45, so the label at index 15 maps to
	 * status 31.
	 */
	private int[] dgParamNum = new int[] { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45 };
	/**
	 * Labels paired by index with tvParamNum, e.g. index 2 with 0x1B (27); getView maps a stored
	 * status back to these labels.
	 */
	private String[] tvParam = new String[] { "开", "关", "频道加", "频道减", "声音加", "声音减", "静音" };
	private int[] tvParamNum = new int[] { 0xFF, 0x00, 0x1B, 0x1C, 0x1D, 0x1E, 0x10 };
	/**
	 * Shared across getView calls: set by the lookup loop to whether any known device id equals
	 * the row's device or remote id, and read right after on the same call.
	 */
	private boolean both=false;

	/**
	 * Keeps the caller's list reference, so the deletions and edits made by the dialogs change
	 * that same list.
	 */
	public TimeSceneAdapter(Context mContext, List<TimeScene> mTimeScenes) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mTimeScenes = mTimeScenes;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows instead of failing.
		return mTimeScenes != null ? mTimeScenes.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mTimeScenes.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, which shift after deleteDialog removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Even positions use timescene_right_item with Holder1, odd positions use
		// timescene_left_item with Holder2.
		if (isRightAligned(position)){
			// A recycled view is reused only when its tag is the same holder object stored in the
			// field; otherwise a fresh row is inflated and tagged.
			if (convertView == null || convertView.getTag() != mHolder1) {
				convertView = mInflater.inflate(R.layout.timescene_right_item, null);
				mHolder1 = new Holder1(convertView);
				convertView.setTag(mHolder1);
			} else {

				mHolder1 = (Holder1) convertView.getTag();
			}
		}else{
			if (convertView == null || convertView.getTag() != mHolder2) {
				convertView = mInflater.inflate(R.layout.timescene_left_item, null);
				mHolder2 = new Holder2(convertView);
				convertView.setTag(mHolder2);
			} else {

				mHolder2 = (Holder2) convertView.getTag();
			}
		}
		// A null entry leaves the row as inflated or recycled, without text or listeners.
		final TimeScene info = mTimeScenes.get(position);
		if (info != null) {
			if (isRightAligned(position)){
				// When mDevInfos is null, neither the label nor the time text is set, so a
				// recycled row keeps its previous text; the listeners below are still attached.
				if(SmartConfigs.mDevInfos!=null){
					// Stops at the first device whose id equals either the row's device id or
					// remote id; if none match, the last iteration leaves both false.
					for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
						if (SmartConfigs.mDevInfos.get(i).getDevId()==info.getDeviceID() || SmartConfigs.mDevInfos.get(i).getDevId()==info.getRemoteID()) {
							both=true;
							break;
						}else{
							both=false;
						}
					}
				if(both){
					String mName = null;
					int mState=0;
					int mInt=0;
					// A device-only row (device id set, remote id 0) looks up a device whose code
					// is outside 1 to 5; a remote-only row is handled further down.
					if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
						// device codes 1-5 are infrared remotes, not plain devices
						for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
							// There is no break, so if several devices match, the last one's name
							// and code win.
							if (SmartConfigs.mDevInfos.get(i).getDevId() ==info. getDeviceID() && (SmartConfigs.mDevInfos.get(i).getDevCode() != 1 && SmartConfigs.mDevInfos.get(i).getDevCode() != 2 && 
									SmartConfigs.mDevInfos.get(i).getDevCode() != 3 &&  SmartConfigs.mDevInfos.get(i).getDevCode() != 4 && SmartConfigs.mDevInfos.get(i).getDevCode() != 5)) {
								mName = SmartConfigs.mDevInfos.get(i).getDevName();
								mInt = SmartConfigs.mDevInfos.get(i).getDevCode();
								}
						}
						// Status 0 and 100 are the two on/off values; devices with codes 12, 15,
						// 16 or 17 get the chi_fang/bu_fang strings instead of close/open.
						if (info.getStatus() == 0) {
							if(mInt==12 || mInt==15 || mInt==16 || mInt==17){
								mName += "  " + mContext.getResources().getString(R.string.chi_fang);
							}else{
								mName += "  " + mContext.getResources().getString(R.string.close);
							}
							
						} else if (info.getStatus() == 100) {
							if(mInt==12 || mInt==15 || mInt==16 || mInt==17){
								mName += "  " + mContext.getResources().getString(R.string.bu_fang);
							}else{
								mName += "  " + mContext.getResources().getString(R.string.open);
							}
						} else {
							// For codes 8 and 23, statuses 16 to 30 get the cold prefix and 31 to
							// 45 the hot prefix, with the raw status appended. For example, 31
							// shows as hot plus "31" plus the du_ suffix. Other values append
							// nothing.
							if (mInt == 8 ||  mInt==23) {
								mState = info.getStatus();
								switch (mState) {
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 30:
									mName += "  " + mContext.getResources().getString(R.string.cold) + info.getStatus() + mContext.getResources().getString(R.string.du_);
									break;
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
								case 37:
								case 38:
								case 39:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
									mName += "  " + mContext.getResources().getString(R.string.hot) + info.getStatus() + mContext.getResources().getString(R.string.du_);
									break;
								default:
									break;
								}
							} else if (mInt == 18) {
								//得到状态
								mState = info.getStatus();
								// Maps the stored tvParamNum value back to its label. For example,
								// 0x1B arrives here as 27 and shows tvParam[2]; 0xFF shows
								// tvParam[0].
								switch (mState) {
								case 0:
									mName += "  " + tvParam[1];
									break;
								case 16:
									mName += "  " + tvParam[6];
									break;
								case 27:
									mName += "  " + tvParam[2];
									break;
								case 28:
									mName += "  " + tvParam[3];
									break;
								case 29:
									mName += "  " + tvParam[4];
									break;
								case 30:
									mName += "  " + tvParam[5];
									break;
								case 0xFF:
									mName += "  " + tvParam[0];
									break;
								default:
									break;
								}
							} else {
								// Any other device code shows the numeric status as it is, e.g. a
								// percentage device at 30 shows "30".
								mName += "  " + info.getStatus();
							}
						}
					} else if (info.getDeviceID() == 0 && info.getRemoteID() > 0) {
						for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
							if (SmartConfigs.mDevInfos.get(i).getDevId() == info.getRemoteID() && (SmartConfigs.mDevInfos.get(i).getDevCode() == 1 
									|| SmartConfigs.mDevInfos.get(i).getDevCode() == 2 || SmartConfigs.mDevInfos.get(i).getDevCode() == 3
									|| SmartConfigs.mDevInfos.get(i).getDevCode() == 4 || SmartConfigs.mDevInfos.get(i).getDevCode() == 5)) {
								mName = SmartConfigs.mDevInfos.get(i).getDevName();
							}
						}
						// The remote id selects the infrared list (1 air, 2 tv, 3 top box, 4 dvd,
						// 5 and 6 the com lists). Every entry whose id equals the status is
						// appended, so duplicates add more than one name.
						if(info.getRemoteID()==1){
							for (IrRedInfo airRed : SmartConfigs.airRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}
						}else if(info.getRemoteID()==2){
							for (IrRedInfo airRed : SmartConfigs.tvRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}
						else if(info.getRemoteID()==3){
							for (IrRedInfo airRed : SmartConfigs.topBoxRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}
						
						else if(info.getRemoteID()==4){
							for (IrRedInfo airRed : SmartConfigs.dvdRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}else if(info.getRemoteID()==5){
								for (IrRedInfo airRed : SmartConfigs.com1RedInfos) {
									if(info.getStatus()==airRed.getIrID()){
										mName += "  " +airRed.getIrName();
									}
								}							
							}else if(info.getRemoteID()==6){
								for (IrRedInfo airRed : SmartConfigs.com2RedInfos) {
									if(info.getStatus()==airRed.getIrID()){
										mName += "  " +airRed.getIrName();
									}
								}
							}
					}
					// When no device matched in the loop above, mName is still null here.
					mHolder1.btn_devName.setText(mName);
				}else{
					// Rows whose ids match no known device get a placeholder label numbered from
					// 1, e.g. position 0 shows suffix 1.
					mHolder1.btn_devName.setText("编辑设备" + (position + 1));
				}
				// The time is shown in seconds; timeDialog keeps it between 0 and 60.
				mHolder1.btn_time.setText(info.getTime() + "秒");	
				}
				

				// These listeners capture this row's info and position; they are attached again on
				// every bind, so a recycled view always acts on its current row.
				mHolder1.btn_devName.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						addDialog(info);
					}});
				mHolder1.btn_devName.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the normal click that opens
						// addDialog does not also fire.
						deleteDialog(position);
						return true;
					}
				});
				mHolder1.btn_time.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						timeDialog(info);

					}});
			}else{
				// Same label and time rendering as the even-row branch, writing into mHolder2 for
				// the left-hand layout.
				if(SmartConfigs.mDevInfos!=null){
					for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
						if (SmartConfigs.mDevInfos.get(i).getDevId()==info.getDeviceID() || SmartConfigs.mDevInfos.get(i).getDevId()==info.getRemoteID()) {
							both=true;
							break;
						}else{
							both=false;
						}
					}
				if(both){
					String mName = null;
					int mState=0;
					int mInt=0;
					// Device-only rows take their name and code from a device whose code is
					// outside 1 to 5, as in the even-row branch.
					if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
						for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
							if (SmartConfigs.mDevInfos.get(i).getDevId() ==info. getDeviceID() && (SmartConfigs.mDevInfos.get(i).getDevCode() != 1 && SmartConfigs.mDevInfos.get(i).getDevCode() != 2 && 
									SmartConfigs.mDevInfos.get(i).getDevCode() != 3 &&  SmartConfigs.mDevInfos.get(i).getDevCode() != 4 && SmartConfigs.mDevInfos.get(i).getDevCode() != 5)) {
								mName = SmartConfigs.mDevInfos.get(i).getDevName();
								mInt = SmartConfigs.mDevInfos.get(i).getDevCode();
								}
						}
						if (info.getStatus() == 0) {
							if(mInt==12 || mInt==15 || mInt==16 || mInt==17){
								mName += "  " + mContext.getResources().getString(R.string.chi_fang);
							}else{
								mName += "  " + mContext.getResources().getString(R.string.close);
							}
							
						} else if (info.getStatus() == 100) {
							if(mInt==12 || mInt==15 || mInt==16 || mInt==17){
								mName += "  " + mContext.getResources().getString(R.string.bu_fang);
							}else{
								mName += "  " + mContext.getResources().getString(R.string.open);
							}
						} else {
							if (mInt == 8 ||  mInt==23) {
								mState = info.getStatus();
								switch (mState) {
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 30:
									mName += "  " + mContext.getResources().getString(R.string.cold) + info.getStatus() + mContext.getResources().getString(R.string.du_);
									break;
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
								case 37:
								case 38:
								case 39:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
									mName += "  " + mContext.getResources().getString(R.string.hot) + info.getStatus() + mContext.getResources().getString(R.string.du_);
									break;
								default:
									break;
								}
							} else if (mInt == 18) {
								//得到状态
								mState = info.getStatus();
								switch (mState) {
								case 0:
									mName += "  " + tvParam[1];
									break;
								case 16:
									mName += "  " + tvParam[6];
									break;
								case 27:
									mName += "  " + tvParam[2];
									break;
								case 28:
									mName += "  " + tvParam[3];
									break;
								case 29:
									mName += "  " + tvParam[4];
									break;
								case 30:
									mName += "  " + tvParam[5];
									break;
								case 0xFF:
									mName += "  " + tvParam[0];
									break;
								default:
									break;
								}
							} else {
								mName += "  " + info.getStatus();
							}
						}
					} else if (info.getDeviceID() == 0 && info.getRemoteID() > 0) {
						
						// Remote-only rows take their name from a device whose code is 1 to 5,
						// then append the matching infrared command names.
						for (int i = 0; i < SmartConfigs.mDevInfos.size(); i++) {
							if (SmartConfigs.mDevInfos.get(i).getDevId() == info.getRemoteID() && (SmartConfigs.mDevInfos.get(i).getDevCode() == 1 
									|| SmartConfigs.mDevInfos.get(i).getDevCode() == 2 || SmartConfigs.mDevInfos.get(i).getDevCode() == 3
									|| SmartConfigs.mDevInfos.get(i).getDevCode() == 4 || SmartConfigs.mDevInfos.get(i).getDevCode() == 5)) {
								mName = SmartConfigs.mDevInfos.get(i).getDevName();
							}
						}
						if(info.getRemoteID()==1){
							for (IrRedInfo airRed : SmartConfigs.airRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}
						}else if(info.getRemoteID()==2){
							for (IrRedInfo airRed : SmartConfigs.tvRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}
						else if(info.getRemoteID()==3){
							for (IrRedInfo airRed : SmartConfigs.topBoxRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}
						
						else if(info.getRemoteID()==4){
							for (IrRedInfo airRed : SmartConfigs.dvdRedInfos) {
								if(info.getStatus()==airRed.getIrID()){
									mName += "  " +airRed.getIrName();
								}
							}						}else if(info.getRemoteID()==5){
								for (IrRedInfo airRed : SmartConfigs.com1RedInfos) {
									if(info.getStatus()==airRed.getIrID()){
										mName += "  " +airRed.getIrName();
									}
								}							
							}else if(info.getRemoteID()==6){
								for (IrRedInfo airRed : SmartConfigs.com2RedInfos) {
									if(info.getStatus()==airRed.getIrID()){
										mName += "  " +airRed.getIrName();
									}
								}
							}
					}
					// mHolder2 was assigned above for this odd row, so the text goes to the view
					// being returned.
					mHolder2.btn_devName.setText(mName);
				}else{
					mHolder2.btn_devName.setText("编辑设备" + (position + 1));
				}
				mHolder2.btn_time.setText(info.getTime() + "秒");	
				}
				

				// Same click, long-press and time handlers as the even rows, bound to this row's
				// info and position.
				mHolder2.btn_devName.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						addDialog(info);
					}});
				mHolder2.btn_devName.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						deleteDialog(position);
						return true;
					}
				});
				mHolder2.btn_time.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						timeDialog(info);

					}});
			}
		}
		return convertView;
		
	}
	// even rows use the right-hand layout, odd rows the left-hand one
	private boolean isRightAligned(int arg0){
		// Position 0 counts as even, so the first row uses the right-hand layout.
		return arg0 %2 ==0;
	}
	public void addDialog(final TimeScene info) {
		for (DevInfo executeScene : SmartConfigs.mDevInfos) {
			if(executeScene.getDevId()!=info.getDeviceID() || executeScene.getDevId()!=info.getRemoteID()){
				int id = executeScene.getDevId();
			}
		}
		// The dialog is shown before its views are looked up and filled, so the spinners are
		// populated while it is already on screen.
		View view = mInflater.inflate(R.layout.time_scene_dialog, null);
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		final Spinner spEName = (Spinner) view.findViewById(R.id.spEName);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		final LinearLayout llParameters = (LinearLayout) view.findViewById(R.id.Parameters);
		final Spinner spState = (Spinner) view.findViewById(R.id.spState);
		final LinearLayout stateParameter = (LinearLayout) view.findViewById(R.id.stateParameters);
		final Spinner spParameter1 = (Spinner) view.findViewById(R.id.spParameters1);
		final Spinner spParameter2 = (Spinner) view.findViewById(R.id.spParameters2);
		// The shared lists are reset here so that indices from an earlier dialog never line up
		// with the current device list.
		devName.clear();
		devIds.clear();
		devidType.clear();
		infraredName.clear();
		infraredState.clear();
		// This assumes mDevInfos is non-null; getView also checks for null before using it.
		if (SmartConfigs.mDevInfos.size() > 0) {
			for (DevInfo dev : SmartConfigs.mDevInfos) {
				devName.add(dev.getDevName());
				devIds.add(dev.getDevId());
				devidType.add(dev.getDevCode());
			}
			ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, devName);
			adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(adaptermInfo);
			// onlyOne stays true only when no device matches the row's device or remote id, and
			// then the first device is preselected.
			boolean onlyOne=true;
			for (DevInfo executeScene : SmartConfigs.mDevInfos) {
				if(executeScene.getDevId()==info.getDeviceID() || executeScene.getDevId()==info.getRemoteID()){
				onlyOne = false;
				}
			}
			// A row with neither id set, or with both set, skips both branches, so the spinner
			// keeps its default first item.
			if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
				if (onlyOne==false) {
					int mSelectItem = 0;
					for (int i = 0; i < devIds.size(); i++) {
						if (devIds.get(i) == info.getDeviceID() && (devidType.get(i) != 1 && devidType.get(i) != 2 && devidType.get(i) != 3 && devidType.get(i) != 4 && devidType.get(i) != 5)) {
							// There is no break, so the last device with the matching id and a
							// non-remote code is selected.
							mSelectItem = i;

						}
					}
					spEName.setSelection(mSelectItem);
				} else {
					spEName.setSelection(0);
				}
			} else if (info.getDeviceID() == 0 && info.getRemoteID() > 0) {
				if (onlyOne==false) {
					int mSelectItem = 0;
					for (int i = 0; i < devIds.size(); i++) {
						if (devIds.get(i) == info.getRemoteID() && (devidType.get(i) == 1 || devidType.get(i) == 2 || devidType.get(i) == 3 || devidType.get(i) == 4|| devidType.get(i) == 5)) {
							mSelectItem = i;

						}
					}
					spEName.setSelection(mSelectItem);
				} else {
					spEName.setSelection(0);
				}
			}

		} else {
			// With no devices, only a placeholder label is shown and devIds stays empty, which the
			// listeners and the confirm button check before indexing.
			String[] mString = { mContext.getResources().getString(R.string.zan_wu_she_bei) };
			ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mString);
			adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(adaptermInfo);
		}

		// Setting the adapter and selection above fires this once the spinner lays out, so it also
		// fills the parameter spinners for the row's current device.
		spEName.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (devIds.size() > 0) {
					infraredName.clear();
					infraredState.clear();
					// Codes 1 to 5 and 18 hide the on/off state spinner and use spParameter2
					// filled from infraredName; other codes use spState.
					if (devidType.get(position) == 1 || devidType.get(position) == 2 || devidType.get(position) == 3 || devidType.get(position) == 4 || devidType.get(position) == 5 || devidType.get(position) == 18) {
						stateParameter.setVisibility(View.GONE);
						llParameters.setVisibility(View.VISIBLE);
						spParameter2.setVisibility(View.VISIBLE);
						spParameter1.setVisibility(View.GONE);
						if (devidType.get(position) == 1) {
							if (SmartConfigs.airRedInfos != null && SmartConfigs.airRedInfos.size() > 0) {
								for (IrRedInfo airRedInfo : SmartConfigs.airRedInfos) {
									infraredName.add(airRedInfo.getIrName());
									infraredState.add(airRedInfo.getIrID());
								}
							} else {
								infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if (devidType.get(position) == 2) {
							if (SmartConfigs.tvRedInfos != null && SmartConfigs.tvRedInfos.size() > 0) {
								for (IrRedInfo TVRedInfo : SmartConfigs.tvRedInfos) {
									infraredName.add(TVRedInfo.getIrName());
									infraredState.add(TVRedInfo.getIrID());
								}
							} else {
								infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if(devidType.get(position)==3){
							for (Integer a : devIds) {
								System.out.println("a-->"+a);
							}
							System.out.println("");
							if (SmartConfigs.topBoxRedInfos != null && SmartConfigs.topBoxRedInfos.size() > 0) {
								for (IrRedInfo topBoxRedInfo : SmartConfigs.topBoxRedInfos) {
									infraredName.add(topBoxRedInfo.getIrName());
									infraredState.add(topBoxRedInfo.getIrID());
								}
							} else {
								infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						}else if(devidType.get(position)==4){

							if (SmartConfigs.dvdRedInfos != null && SmartConfigs.dvdRedInfos.size() > 0) {
								for (IrRedInfo dvdRedInfo : SmartConfigs.dvdRedInfos) {
									infraredName.add(dvdRedInfo.getIrName());
									infraredState.add(dvdRedInfo.getIrID());
								}
							} else {
								infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						}else if(devidType.get(position)==5) {
							// For code 5, the device id chooses the list: id 5 reads com1RedInfos,
							// id 6 reads com2RedInfos, and any other id leaves the lists empty.
							if (devIds.get(position)==5) {
								if (SmartConfigs.com1RedInfos != null && SmartConfigs.com1RedInfos.size() > 0) {
									for (IrRedInfo com1RedInfo : SmartConfigs.com1RedInfos) {
										infraredName.add(com1RedInfo.getIrName());
										infraredState.add(com1RedInfo.getIrID());
									}
								} else {
									infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
									infraredState.add(0);
								}
							}else if(devIds.get(position)==6){
								if (SmartConfigs.com2RedInfos != null && SmartConfigs.com2RedInfos.size() > 0) {
									for (IrRedInfo com2RedInfo : SmartConfigs.com2RedInfos) {
										infraredName.add(com2RedInfo.getIrName());
										infraredState.add(com2RedInfo.getIrID());
									}
								} else {
									infraredName.add(mContext.getResources().getString(R.string.zan_wu_she_bei));
									infraredState.add(0);
								} 
							}
						} 
						else if (devidType.get(position) == 18) {
							// Code 18 uses the fixed tvParam labels with tvParamNum as the saved
							// statuses, so the first state is 0xFF rather than the empty-list 0.
							for (int i = 0; i < tvParam.length; i++) {
								infraredName.add(tvParam[i]);
								infraredState.add(tvParamNum[i]);
							}
						}
						ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, infraredName);
						adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spParameter2.setAdapter(adaptermInfo);
						// Preselects the entry whose state equals the saved status and stops; with
						// no match the spinner stays on its first entry.
						for (int i = 0; i < infraredState.size(); i++) {
							if(info.getStatus() == infraredState.get(i)){
							spParameter2.setSelection(i);
							return;
							}
						}
					} else {
						// Codes 11 to 17 label the two states chi_fang/bu_fang, all others
						// close/open. Index 0 is the off state, as the confirm handler saves index
						// 0 as status 0.
						stateParameter.setVisibility(View.VISIBLE);
						List<String> mStrings = new ArrayList<String>();
						if (devidType.get(position) == 11 || devidType.get(position) == 12 || devidType.get(position) == 13 || devidType.get(position) == 14 || devidType.get(position) == 15 || devidType.get(position) == 16 || devidType.get(position) == 17) {
							mStrings.add(mContext.getResources().getString(R.string.chi_fang));
							mStrings.add(mContext.getResources().getString(R.string.bu_fang));
						} else {
							mStrings.add(mContext.getResources().getString(R.string.close));
							mStrings.add(mContext.getResources().getString(R.string.open));
						}
						ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, mStrings);
						adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spState.setAdapter(adaptermInfo);
						// Any nonzero saved status, including percentages or temperatures,
						// preselects the second item. For codes 7, 8, 10 and 23, that choice then
						// triggers the parameter spinner.
						if(info.getStatus()==0){
							spState.setSelection(0);
						}else{
							spState.setSelection(1);
						}
					}
				} else {
					// Reached only when the placeholder list is shown, hiding every parameter
					// control.
					stateParameter.setVisibility(View.GONE);
					llParameters.setVisibility(View.GONE);
					spParameter2.setVisibility(View.GONE);
					spParameter1.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		spState.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter reports item ids equal to positions, so this indexes devidType
				// directly; it assumes devIds was filled, since an empty list would fail here.
				int layoutPosition = (int) spEName.getSelectedItemId();
				// Only codes 7, 10 (percentage) and 8, 23 (temperature) take an extra parameter,
				// and only when the second state (position 1) is chosen.
				if (devidType.get(layoutPosition) == 7 || devidType.get(layoutPosition) == 8 || devidType.get(layoutPosition) == 10 || devidType.get(layoutPosition) == 23) {
					if (position == 1) {
						llParameters.setVisibility(View.VISIBLE);
						if (devidType.get(layoutPosition) == 7 || devidType.get(layoutPosition) == 10) {
							spParameter1.setVisibility(View.VISIBLE);
							spParameter2.setVisibility(View.GONE);
							// The percentage spinner gets no preselection, so it starts at "10%".
							ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, perParam);
							adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spParameter1.setAdapter(adaptermInfo);
						} else if (devidType.get(layoutPosition) == 8 || devidType.get(layoutPosition) == 23) {
							spParameter1.setVisibility(View.GONE);
							spParameter2.setVisibility(View.VISIBLE);
							ArrayAdapter<String> adaptermInfo = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, dgParam);
							adaptermInfo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spParameter2.setAdapter(adaptermInfo);
							// Selects the dgParam entry whose value equals the saved status; a
							// status of 100 matches nothing and leaves index 0 selected.
							for (int i = 0; i < dgParamNum.length; i++) {
								if(info.getStatus()==dgParamNum[i]){
									spParameter2.setSelection(i);
								}
							}
						}
					} else {
						llParameters.setVisibility(View.GONE);
						spParameter1.setVisibility(View.GONE);
						spParameter2.setVisibility(View.GONE);
					}
				} else {
					llParameters.setVisibility(View.GONE);
					spParameter1.setVisibility(View.GONE);
					spParameter2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both ids are spinner positions, via ArrayAdapter's position-as-id, and index the
				// shared parallel lists.
				int mInt = (int) spEName.getSelectedItemId();
				int mState = (int) spState.getSelectedItemId();
				int mRemoteID = 0;
				int mDeviceID= 0;
				int mStatus = 0;
				if (devIds.size() > 0) {
					// infrared remotes (codes 1-5) are stored as remote id, other devices as device id
					if (devidType.get(mInt) == 1 || devidType.get(mInt) == 2 || devidType.get(mInt) == 3 || devidType.get(mInt) == 4 || devidType.get(mInt) == 5) {
						mRemoteID = devIds.get(mInt);
					} else {
						mDeviceID = devIds.get(mInt);
					}

					// The base status is 0 for the first state item and 100 otherwise; a visible
					// parameter spinner below replaces it.
					if (mState == 0) {
						mStatus = 0;
					} else {
						mStatus = 100;
					}

					// 0 is View.VISIBLE, so whichever parameter spinner is showing decides the
					// final status.
					if (spParameter1.getVisibility() == 0) {
						mState = (int) spParameter1.getSelectedItemId();
						// Percentage index to status: index 4 ("50%") becomes (4 + 1) * 10 = 50.
						mState = (mState + 1) * 10;
						mStatus = mState;
					} else if (spParameter2.getVisibility() == 0) {
						System.out.println("infraredState" + infraredState.size());
						if (devidType.get(mInt) == 8 || devidType.get(mInt) == 23) {
							mState = (int) spParameter2.getSelectedItemId();
							// Temperature index to status: index 0 gives 16, index 15 (the first
							// hot label) gives 31, matching dgParamNum.
							mState = mState + 16;
							mStatus = mState;
						} else {
							// A first state of 0 means the placeholder entry, added for an empty
							// infrared list, is showing; the dialog stays open with a toast.
							if (infraredState.get(0) == 0) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.kai_qi_zhuang_tai_bu_neng_wei_kokng), Toast.LENGTH_LONG).show();
								return;
							} else {
								int stateIndex =  (int) spParameter2.getSelectedItemId();
								// The selected position indexes infraredState, which holds the
								// command id saved as the status.
								mState = (int)infraredState.get(stateIndex);
								mStatus = mState;
							}
						}

					} else {
						// A remote device with no parameter spinner showing has no command to
						// store, so saving is refused.
						if (mRemoteID != 0) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.kai_qi_zhuang_tai_bu_neng_wei_kokng), Toast.LENGTH_LONG).show();
							return;
						} else {
							System.out.println("mState = state;" + mStatus);
						}
					}
					// Exactly one of the two ids is nonzero, matching the device-only and
					// remote-only cases getView distinguishes.
					info.setDeviceID(mDeviceID);
					info.setRemoteID(mRemoteID);
					info.setStatus(mStatus);
					notifyDataSetChanged();
					dialog.cancel();
				} else {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.she_bei_bu_neng_wei_kong), Toast.LENGTH_LONG).show();
				}

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
	}
	/**
	 * Asks for confirmation, then removes the entry at the position captured when the row was
	 * bound.
	 */
	public void deleteDialog(final int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View mView = inflater.inflate(R.layout.confirm_dialog, null);
		final AlertDialog confirmDialog = new AlertDialog.Builder(mContext).create();
		confirmDialog.setView(mView, 0, 0, 0, 0);
		confirmDialog.show();
		Button btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Removing shifts later entries down; notifyDataSetChanged rebinds rows so their
				// listeners capture the new positions.
				mTimeScenes.remove(position);
				notifyDataSetChanged();
				confirmDialog.cancel();

			}});
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}});

	}
	
	/**
	 * Lets the user set a row's delay in seconds through a numeric text field, validated to 0 to
	 * 60.
	 */
	private void timeDialog(final TimeScene info) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View mView = inflater.inflate(R.layout.modify_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setView(mView, 0, 0, 0, 0);
		alertDialog.show();
		TextView title = (TextView) mView.findViewById(R.id.txtView);
		final EditText edtName = (EditText) mView.findViewById(R.id.edtName);
		Button btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		title.setText(mContext.getResources().getString(R.string.set_time));
		edtName.setHint(R.string.please_set_time);
		// The number input type offers digits only, but pasted or odd text is still caught by the
		// parse below.
		edtName.setInputType(InputType.TYPE_CLASS_NUMBER);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {

				// The emptiness check uses trimmed text, while the parse below uses the raw text.
				if(TextUtils.isEmpty(edtName.getText().toString().trim())){
					ToastUtils.showShort(mContext, R.string.shi_jian_bu_neng_kong);
					return;
				}else{
					int time;
					try {
						// Unparseable text becomes -1, which fails the range check and shows the
						// range toast instead of throwing.
						time = Integer.valueOf(edtName.getText().toString());
					} catch (NumberFormatException e) {
						time = -1;
					}
					// Inclusive range: 0 and 60 are accepted, 61 is rejected and the dialog stays
					// open.
					if(time<=60 && time>=0){
						info.setTime(time);
						TimeSceneAdapter.this.notifyDataSetChanged();
						alertDialog.dismiss();
					}else{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.shi_jian_fan_wei), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	/**
	 * Caches the two row buttons for the right-hand layout; Holder2 does the same for the
	 * left-hand one, using the same view ids.
	 */
	private class Holder1{
		private Button btn_devName;
		private Button btn_time;

				public Holder1(View view) {
					btn_devName = (Button) view.findViewById(R.id.btn_devName);
					btn_time = (Button) view.findViewById(R.id.btn_time);
				}
	}
	private class Holder2{
		private Button btn_devName;
		private Button btn_time;

				public Holder2(View view) {
					btn_devName = (Button) view.findViewById(R.id.btn_devName);
					btn_time = (Button) view.findViewById(R.id.btn_time);
				}
	}
}
