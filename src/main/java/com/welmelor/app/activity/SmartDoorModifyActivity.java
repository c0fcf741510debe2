/*
 * Edits an existing smart door lock passed in as JSON under the smartDoor key. Factory, model,
 * gateway and encoding are shown as labels, and the current name appears only as the name field's
 * hint. The user may enter a new name, a password change, or both. updateSmartDoor checks the
 * fields and then sends the request with the lock's gateway and id. On success it posts SmartEvent
 * 205, so SmartDoorListActivity reloads, and closes the screen.
 */
package com.welmelor.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.entity.SmartDoor;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SmartDoorModifyActivity extends BaseActivity {

    private TextView tv_factory, tv_type, tv_gateway, tv_encoding;

    private EditText et_name, et_old_pwd, et_new_pwd;
    private ImageView iv_old_pwd, iv_new_pwd;


    /**
     * Visibility flags for the two password fields, toggled independently; both start false,
     * matching masked fields.
     */
    private boolean isOldPwdVisible, isNewPwdVisible;
    /**
     * Lock parsed from the bundle; it stays null when no bundle arrives, and then initData fills
     * in nothing.
     */
    private SmartDoor mSmartDoor;

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            String smartDoor = bundle.getString("smartDoor");
            // The smartDoor string must be JSON that JsonConvert can map onto SmartDoor.
            mSmartDoor = JsonConvert.fromJson(smartDoor, SmartDoor.class);
        }
    }

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.smart_door_modify);

        tv_factory = findViewById(R.id.tv_smart_door_modify_factory);
        tv_type = findViewById(R.id.tv_smart_door_modify_type);
        tv_gateway = findViewById(R.id.tv_smart_door_modify_gateway);
        tv_encoding = findViewById(R.id.tv_smart_door_modify_encoding);

        et_name = findViewById(R.id.et_smart_door_modify_name);
        et_old_pwd = findViewById(R.id.et_smart_door_modify_old_pwd);
        et_new_pwd = findViewById(R.id.et_smart_door_modify_new_pwd);

        iv_old_pwd = findViewById(R.id.iv_smart_door_modify_old_pwd);
        iv_new_pwd = findViewById(R.id.iv_smart_door_modify_new_pwd);

    }

    @Override
    protected void initData() {
        if (mSmartDoor != null) {
            // The name is set as a hint, not as text, so leaving the field blank sends an empty
            // name rather than the old one.
            et_name.setHint(mSmartDoor.getName());
            tv_factory.setText(mSmartDoor.getCs_name());
            tv_type.setText(mSmartDoor.getModel());
            tv_gateway.setText(mSmartDoor.getWg());
            tv_encoding.setText(mSmartDoor.getCode());
        }
    }

    @Override
    protected void onXmlClick(View view) {
        switch (view.getId()) {
            case R.id.btn_smart_door_modify:
                updateSmartDoor();
                break;
            case R.id.iv_smart_door_modify_old_pwd:
                // The current flag picks the method, then the flag flips and the icon follows the
                // new value.
                et_old_pwd.setTransformationMethod(isOldPwdVisible ?
                        PasswordTransformationMethod.getInstance() :
                        HideReturnsTransformationMethod.getInstance());
                et_old_pwd.setSelection(et_old_pwd.getText().toString().trim().length());
                isOldPwdVisible = !isOldPwdVisible;
                iv_old_pwd.setImageResource(isOldPwdVisible ?
                        R.drawable.ic_pwd_show : R.drawable.ic_psw_hide);
                break;
            case R.id.iv_smart_door_modify_new_pwd:
                // The new-password field toggles on its own flag, separate from the old-password
                // field.
                et_new_pwd.setTransformationMethod(isNewPwdVisible ?
                        PasswordTransformationMethod.getInstance() :
                        HideReturnsTransformationMethod.getInstance());
                et_new_pwd.setSelection(et_new_pwd.getText().toString().trim().length());
                isNewPwdVisible = !isNewPwdVisible;
                iv_new_pwd.setImageResource(isNewPwdVisible ?
                        R.drawable.ic_pwd_show : R.drawable.ic_psw_hide);
                break;
            default:
                break;
        }
    }

    private void updateSmartDoor() {
        String name = et_name.getText().toString().trim();
        String oldPwd = et_old_pwd.getText().toString().trim();
        String newPwd = et_new_pwd.getText().toString().trim();

        // Valid input is either a name with both passwords blank, or both passwords filled and
        // different, with or without a name; for example, a blank name with old 123456 and new
        // 654321 passes, while an old password with a blank new one is rejected.
        if (TextUtils.isEmpty(oldPwd) && TextUtils.isEmpty(newPwd)) {
            // With no password input, a name is required, since otherwise there is nothing to
            // change.
            if (TextUtils.isEmpty(name)) {
                showToast(R.string.please_input_smart_door_modify_name_or_gateway_pwd);
                return;
            }
        } else {
            if (TextUtils.isEmpty(oldPwd)) {
                showToast(R.string.please_input_smart_door_old_pwd);
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {
                showToast(R.string.please_set_smart_door_new_pwd);
                return;
            }
            // Equal old and new passwords are rejected; the comparison uses the trimmed values.
            if (oldPwd.equals(newPwd)) {
                showToast(R.string.old_pwd_not_and_new_pwd_inconsistent);
                return;
            }
        }

        // Blank fields are passed on as empty strings, so the request always carries all three
        // values.
        updateSmartDoor(name, oldPwd, newPwd);
    }

    private void updateSmartDoor(String name, String oldPwd, String newPwd) {

        // Gateway and id come from the parsed lock, not from the screen, so the labels shown never
        // feed into the request.
        OkHttpRequest.updateSmartDoor(this, name, mSmartDoor.getWg(),
                mSmartDoor.getId(), oldPwd, newPwd, new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString resultString, Call call, Response response) {
                        // The server message is shown for both outcomes; only a success code posts
                        // action 205 and finishes the screen.
                        showToast(resultString.getMsg());
                        if (Utils.isState(resultString.getResultCode())) {
                            EventBus.getDefault().post(new SmartEvent(205));
                            finish();
                        }
                    }

                    @Override
                    public void onAfter(ResultString resultString, Exception e) {
                        hideProgressDialog();
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_modify;
    }
}
