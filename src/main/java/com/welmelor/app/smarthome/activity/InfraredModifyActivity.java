/*
 * Edits one stored infrared host passed in the "equipment" extra, shown by name and device number.
 * Rename and delete both rewrite a JSON list kept in shared preferences under "equipmentInfrared",
 * matching entries by device number. Each then posts SmartEvent(203) and closes the screen. The
 * connect button opens the Wi-Fi setup screen. Two server helpers also update or delete a host
 * through OkHttpRequest and finish the same way on a success code.
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.util.SPUtils;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class InfraredModifyActivity extends BaseActivity {

	private TextView txtDevid;
	private EditText edtDevName;
	private Button btnConfirm;
	private Button btnConnect;
	private Button btnDelete;
	/**
	 * Set from the bundle before initView runs; initView reads its name and number directly, so
	 * the screen needs this extra.
	 */
	private Equipment mEquipment;

	@Override
	protected int getLayoutId() {
		return R.layout.infrared_modify;
	}

	@Override
	protected void initBundle(Bundle bundle) {
		if (bundle != null) {
			mEquipment = (Equipment) bundle.getSerializable("equipment");
		}

	}

	@Override
	public void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTitle(R.string.xiu_gai_zhu_ji);
		txtDevid = (TextView) findViewById(R.id.txtDevid);
		edtDevName = (EditText) findViewById(R.id.edtDevName);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnDelete = (Button) findViewById(R.id.btnDelete);

		edtDevName.setText(mEquipment.getDevice_name());
		txtDevid.setText(mEquipment.getDevice_num());
		setListener();
	}

	@Override
	public void initData() {

	}

	public void setListener() {
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_dev_name = edtDevName.getText().toString().trim();
				// The name is trimmed first, so a name made only of spaces is rejected with a
				// toast and nothing is saved.
				if (TextUtils.isEmpty(str_dev_name)) {
					showToast(R.string.add_she_bei_ming_chen);
					return;
				}
				// The name is set on the in-memory object before matching, so the object appended
				// to the list already carries the new name.
				mEquipment.setDevice_name(str_dev_name);
				String json = "{'EQ_Start':" + true + ",'EQ_DevPlugID':'000000-A','EQ_Name':'" + str_dev_name + "','EQ_DDNS':'" + mEquipment.getEquipmentIP() + "','EQ_Port1':'9888'" + ",'EQ_Port2':'" + mEquipment.getTx_port2() + "'" + ",'EQ_Num':'" + mEquipment.getDevice_num() + "','EQ_PWD':'" + mEquipment.getDevice_pwd() + "','EQ_Type':" + 4 + ",'EQ_AutoID':'" + mEquipment.getId() + "'}";
				// If nothing is saved or no entry has the same device number, nothing is written
				// and the screen stays open.
				String savedEquipment = SPUtils.get().getString("equipmentInfrared");
				if (!TextUtils.isEmpty(savedEquipment)) {
					List<Equipment> equipments = JsonConvert.fromJson(savedEquipment, new TypeToken<List<Equipment>>() {
					}.getType());
					if (Utils.isListNotNull(equipments)) {
						for (int i = 0; i < equipments.size(); i++) {
							if (mEquipment.getDevice_num().equals(equipments.get(i).getDevice_num())) {
								// The matched entry is removed and the edited one appended, so it
								// moves to the end: editing A in [A, B, C] gives [B, C, A'].
								equipments.remove(i);
								equipments.add(mEquipment);
								Timber.d("updateSmartVideoList: " + equipments.get(i).getDevice_name() + ", " + mEquipment.getDevice_name());
								saveInfraredList(equipments);
								// saveInfraredList has already finished the activity, and
								// returning stops any further matching.
								return;
							}
						}
					}

				}
			}
		});

		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// wifi_type 0 is passed to the Wi-Fi connection screen.
				bundle.putInt("wifi_type", 0);
				startActivity(WifiConnectionActivity.class, bundle);
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});
	}
	/**
	 * Persists the whole list as JSON, then notifies listeners with event 203 and closes this
	 * screen, so callers must have finished editing the list first.
	 */
	private void saveInfraredList(List<Equipment> equipments) {
		SPUtils.get().putString("equipmentInfrared", JsonConvert.toJson(equipments));
		EventBus.getDefault().post(new SmartEvent(203));
		finish();
	}

	private void showAlertDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

		final TextView txtView = (TextView) view.findViewById(R.id.txtView);
		final Button btnConfirmView = (Button) view.findViewById(R.id.btnConfirm);
		final Button btnCancelView = (Button) view.findViewById(R.id.btnCancel);

		txtView.setText(R.string.if_delete_dev);

		btnCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btnConfirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete reads the same preference list and removes entries whose device number
				// matches this host's.
				String savedEquipment = SPUtils.get().getString("equipmentInfrared");
				if (!TextUtils.isEmpty(savedEquipment)) {
					List<Equipment> equipments = JsonConvert.fromJson(savedEquipment, new TypeToken<List<Equipment>>() {
					}.getType());
					if (Utils.isListNotNull(equipments)) {
						for (int i = 0; i < equipments.size(); i++) {
							if (mEquipment.getDevice_num().equals(equipments.get(i).getDevice_num())) {
								equipments.remove(i);
								saveInfraredList(equipments);
							}
						}
					}

				}
				// The dialog is dismissed whether or not a matching entry was found.
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Sends the given host fields to the server; a progress dialog is shown in onBefore and hidden
	 * in onAfter.
	 */
	private void updateEquipment(String equipmentAutoId, String devName, String devNum, String devPwd, String s, String str_dev_tx_port2, String ddns, String eq_type, String equipmentId) {
		OkHttpRequest.updateHostDevice(this, equipmentAutoId, devName, devNum, devPwd, s, str_dev_tx_port2, ddns, eq_type, equipmentId, new JsonCallback<ResultString>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultString resultString, Call call, Response response) {
				showToast(resultString.getMsg());
				// The server message is toasted on every success callback, but the screen closes
				// only when Utils.isState accepts the result code.
				if (Utils.isState(resultString.getResultCode())) {
					finishOperateEquipment();
				}
			}

			@Override
			public void onAfter(ResultString response, Exception e) {
				hideProgressDialog();
			}
		});
	}

	/**
	 * Same flow as updateEquipment, keyed only by the host's auto ID.
	 */
	private void deleteEquipment(String equipmentAutoId) {
		OkHttpRequest.deleteHostDevice(this, equipmentAutoId, new JsonCallback<ResultString>() {
			@Override
			public void onBefore(BaseRequest request) {
				showProgressDialog();
			}

			@Override
			public void onSuccess(ResultString resultString, Call call, Response response) {
				showToast(resultString.getMsg());
				if (Utils.isState(resultString.getResultCode())) {
					finishOperateEquipment();
				}
			}

			@Override
			public void onAfter(ResultString response, Exception e) {
				hideProgressDialog();
			}
		});
	}

	/**
	 * Shared ending for both server calls: the same event 203 as the local save, then the screen
	 * closes.
	 */
	private void finishOperateEquipment() {
		EventBus.getDefault().post(new SmartEvent(203));
		finish();
	}

}
