/*
 * Serves as the form both for adding a host device and for editing or deleting an existing one.
 * The mode is set by whether an Equipment arrived under "equipment": initBundle stores it, and
 * initData either fills and locks the fields for editing or shows the add title with default
 * values. Confirm checks four required fields and calls the add or update request, delete goes
 * through a confirmation dialog, and any request the server accepts posts a SmartEvent and closes
 * the screen. A QR scan can fill the device id and code from text of the form "id/code".
 */
package com.welmelor.app.smarthome.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.bean.Equipment;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class EqAddModifyActivity extends BaseActivity {
    private EqAddModifyActivity instance = this;
    private TitleBar titleBar;
    private EditText edtShebeiname, edtShebeiIP, edtVideoPort, edtDevid, edtCode;
    private EditText edtShebeipwd;
    private Button btnConfirm, btnDelete;
    private ImageView ivDeivd, ivCode;
    /**
     * Null means add mode and non-null means edit mode; initData, updateEquipment and the delete
     * dialog all branch on it.
     */
    private Equipment mEquipment;
    /**
     * Request codes that tell apart the two scan icons when the result returns in
     * onActivityResult.
     */
    private static final int REQUEST_SMART_ADD_NUM = 40;
    private static final int REQUEST_SMART_ADD_CODE = 41;

    @Override
    protected void initBundle(Bundle extras) {
        // Without extras, mEquipment stays null and the screen opens in add mode.
        if (extras != null)
            mEquipment = (Equipment) extras.getSerializable("equipment");
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        edtShebeiname = (EditText) findViewById(R.id.edtShebeiname);
        edtShebeiIP = (EditText) findViewById(R.id.edtShebeiIP);
        edtVideoPort = (EditText) findViewById(R.id.edtVideoPort);
        edtDevid = (EditText) findViewById(R.id.edtDevid);
        edtCode = (EditText) findViewById(R.id.edtCode);
        edtShebeipwd = (EditText) findViewById(R.id.edtShebeipwd);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        ivDeivd = (ImageView) findViewById(R.id.ivDevidScan);
        ivCode = (ImageView) findViewById(R.id.ivCodeScan);
    }

    @Override
    public void initData() {
        if (mEquipment != null) {
            titleBar.setTitle(R.string.update_dev);
            btnDelete.setVisibility(View.VISIBLE);
            edtShebeiname.setText(mEquipment.getDevice_name());
            edtShebeiIP.setText(mEquipment.getEquipmentIP());
            edtVideoPort.setText(mEquipment.getTx_port1());
            edtDevid.setText(mEquipment.getDevice_num());
            edtCode.setText(mEquipment.getDevice_code());
            edtShebeipwd.setText(mEquipment.getDevice_pwd());
            // In edit mode the device id and code cannot be changed, so both fields are locked and
            // their scan icons hidden.
            edtDevid.setFocusable(false);
            edtDevid.setClickable(false);
            edtCode.setFocusable(false);
            edtCode.setClickable(false);
            ivDeivd.setVisibility(View.GONE);
            ivCode.setVisibility(View.GONE);
        } else {
            titleBar.setTitle(R.string.add_dev);
            btnDelete.setVisibility(View.GONE);
            edtShebeiIP.setText("device-host.example");
            edtVideoPort.setText("9888");
        }
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                updateEquipment();
                break;
            case R.id.btnDelete:
                deleteEquipment();
                break;
            case R.id.ivCodeScan:
                startActivityForResult(CaptureActivity.class, null, REQUEST_SMART_ADD_CODE);
                break;
            case R.id.ivDevidScan:
                startActivityForResult(CaptureActivity.class, null, REQUEST_SMART_ADD_NUM);
                break;
        }
    }

    //添加或修改设备
    private void updateEquipment() {
        String newDevName = edtShebeiname.getText().toString().trim();
        // Fields are checked in order (name, id, code, password), and the first empty one stops
        // with a single toast.
        if (TextUtils.isEmpty(newDevName)) {
            showToast(R.string.add_she_bei_ming_chen);
            return;
        }
        String devId = edtDevid.getText().toString().trim();
        if (TextUtils.isEmpty(devId)) {
            showToast(R.string.add_devid);
            return;
        }
        String devCode = edtCode.getText().toString().trim();
        if (TextUtils.isEmpty(devCode)) {
            showToast(R.string.add_code);
            return;
        }
        String devPwd = edtShebeipwd.getText().toString().trim();
        if (TextUtils.isEmpty(devPwd)) {
            showToast(R.string.add_devpws);
            return;
        }
        // Edit mode sends the stored equipment id; both branches send the same fixed port, host,
        // type and category values rather than the IP and port fields.
        if (mEquipment != null)
            updateEquipment(mEquipment.getId(), newDevName, devId, "", devPwd, "9888", "device-host.example", "3", "000000-A");
        else
            addEquipment(newDevName, devId, devCode, devPwd, "9888", "device-host.example", "3", "000000-A");
    }

    //确认删除设备
    private void deleteEquipment() {
        showDeleteDialog();
    }

    //添加设备
    private void addEquipment(final String userDevName, String devId, String devCode, String devPwd,
                              final String txPort, String ip, final String devType, final String devCategory) {
        OkHttpRequest.addHostDevice(instance, userDevName, devId, devCode, devPwd, txPort, ip, devType, devCategory,
                new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString objectResultObj, Call call, Response response) {
                        showToast(objectResultObj.getMsg());
                        // The message is shown either way, but only an accepted result closes the
                        // screen and notifies listeners.
                        if (Utils.isState(objectResultObj.getResultCode())) {
                            refreshHostDevice();
                        }
                    }

                    @Override
                    public void onAfter(ResultString objectResultObj, Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    //修改设备
    private void updateEquipment(String id, String userDevName, String devId, String devCode, String devPwd,
                                 final String txPort, String ip, final String devType, final String devCategory) {
        OkHttpRequest.updateHostDevice(instance, id, userDevName, devId, devCode, devPwd, txPort, ip, devType, devCategory,
                new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString objectResultObj, Call call, Response response) {
                        showToast(objectResultObj.getMsg());
                        // As with adding, only an accepted result refreshes and closes; a rejected
                        // one leaves the form open for another try.
                        if (Utils.isState(objectResultObj.getResultCode())) {
                            refreshHostDevice();
                        }
                    }

                    @Override
                    public void onAfter(ResultString objectResultObj, Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    //删除设备
    private void deleteEquipment(String id) {
        OkHttpRequest.deleteHostDevice(instance, id, new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString objectResultObj, Call call, Response response) {
                showToast(objectResultObj.getMsg());
                // Only an accepted delete closes the screen; otherwise the user stays on the edit
                // form.
                if (Utils.isState(objectResultObj.getResultCode())) {
                    refreshHostDevice();
                }
            }

            @Override
            public void onAfter(ResultString objectResultObj, Exception e) {
                hideProgressDialog();
            }
        });
    }

    private void refreshHostDevice() {
        // Posts a SmartEvent with code 202 on the default bus for any subscriber, then closes this
        // form.
        EventBus.getDefault().post(new SmartEvent(202));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or one with no data changes nothing.
        if (data != null && resultCode == RESULT_OK) {
            String tempCode = data.getStringExtra("result");
            Log.d(TAG, "onActivityResult: " + tempCode);
            // Scan text must contain a slash: "ABC123/9876" gives id "ABC123" and code "9876", and
            // any further parts are ignored.
            if (TextUtils.isEmpty(tempCode) || !tempCode.contains("/")) {
                showToast(R.string.code_error);
                return;
            }
            String[] codeList = tempCode.split("/");
            // split drops trailing empty strings, so "ABC123/" yields one element and is rejected
            // here.
            if (codeList.length < 2) {
                showToast(R.string.code_error);
                return;
            }
            // Both scan icons fill the id and the code from the same scanned text.
            if (requestCode == REQUEST_SMART_ADD_NUM) {
                edtDevid.setText(codeList[0]);
                edtCode.setText(codeList[1]);
            } else if (requestCode == REQUEST_SMART_ADD_CODE) {
                edtDevid.setText(codeList[0]);
                edtCode.setText(codeList[1]);
            }
        }
    }

    private void showDeleteDialog() {
        // A custom layout inflated with no parent and set with zero padding supplies the dialog's
        // text and buttons.
        View confirmDialogView = LayoutInflater.from(instance).inflate(R.layout.confirm_dialog, null);
        final AlertDialog mConfirmDialog = new AlertDialog.Builder(instance).create();
        mConfirmDialog.setView(confirmDialogView, 0, 0, 0, 0);
        mConfirmDialog.show();
        TextView txtView = (TextView) confirmDialogView.findViewById(R.id.txtView);
        Button btnConfirm = (Button) confirmDialogView.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) confirmDialogView.findViewById(R.id.btnCancel);
        txtView.setText(R.string.if_delete_dev);
        // 取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConfirmDialog.dismiss();
            }
        });
        // 确定
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts; the delete button is shown only in
                // edit mode, so mEquipment is set when this runs.
                mConfirmDialog.dismiss();
                deleteEquipment(mEquipment.getId());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.equipment_add;
    }

}
