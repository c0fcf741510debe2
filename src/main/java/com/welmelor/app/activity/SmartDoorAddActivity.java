/*
 * Collects and submits a new smart door lock. The user types a name, gateway, encoding and
 * password, and can fill gateway or encoding by scanning a code in CaptureActivity. Factory and
 * type are picked from lists fetched from the server. Each list request either selects a single
 * entry directly or opens SmartDoorSelectActivity with the list as JSON. deviceEvent then reads
 * SmartEvent actions 206 and 207 as positions into factoryList and typeList. A successful add
 * posts SmartEvent 205 and closes the screen.
 */
package com.welmelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolor.global.entity.ResultList;
import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.convert.JsonConvert;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.R;
import com.welmelor.app.base.EventBaseActivity;
import com.welmelor.app.entity.SmartDoorSelect;
import com.welmelor.app.event.SmartEvent;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SmartDoorAddActivity extends EventBaseActivity {

    /**
     * Last lists loaded from the server; deviceEvent indexes them by the position carried in a
     * SmartEvent, so they must still match the list that was sent to the select screen.
     */
    private List<SmartDoorSelect> factoryList, typeList;
    private TextView tv_factory, tv_type;

    private EditText et_name, et_gateway, et_encoding, et_pwd;
    private ImageView iv_pwd;

    /**
     * Request codes for the two scanner launches; onActivityResult uses them to decide which field
     * receives the scanned text.
     */
    private static final int REQUEST_SMART_DOOR_GATEWAY = 0x1E;
    private static final int REQUEST_SMART_DOOR_ENCODING = 0x1F;

    /**
     * Ids of the chosen factory and type, null until picked; addSmartDoor rejects the form while
     * either is empty, and the type list cannot be fetched without factoryId.
     */
    private String factoryId, typeId;

    /**
     * Whether the password is currently shown in plain text; it starts false, matching a masked
     * field.
     */
    private boolean isPwdVisible;

    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.smart_door_add);

        et_name = findViewById(R.id.et_smart_door_add_name);
        et_gateway = findViewById(R.id.et_smart_door_add_gateway);
        et_encoding = findViewById(R.id.et_smart_door_add_encoding);
        et_pwd = findViewById(R.id.et_smart_door_add_pwd);

        tv_factory = findViewById(R.id.tv_smart_door_add_factory);
        tv_type = findViewById(R.id.tv_smart_door_add_type);

        iv_pwd = findViewById(R.id.iv_smart_door_add_pwd);

    }

    @Override
    protected void initData() {

        // Keeps the password in step with the gateway on every edit, overwriting anything typed
        // into the password field before.
        et_gateway.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Timber.d("beforeTextChanged: " + s + "start: " + start +
                        ", count: " + count + ", after: " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Timber.d("beforeTextChanged: " + s + "start: " + start +
                        ", before: " + before + ", count: " + count);
                // the default password is the last 6 characters of the gateway
                if (s.length() >= 6) {
                    // For a 10-character gateway, subSequence(4, 10) takes the characters at
                    // indexes 4 through 9 as the password.
                    CharSequence substring = s.subSequence(s.length() - 6, s.length());
                    et_pwd.setText(substring);
                } else {
                    // Below six characters the password is cleared rather than left over from an
                    // earlier, longer gateway.
                    et_pwd.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Timber.d("afterTextChanged: " + s);
            }
        });
    }

    @Override
    protected void onXmlClick(View view) {
        // Handles clicks on layout-bound views; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.btn_smart_door_add:
                addSmartDoor();
                break;
            case R.id.iv_smart_door_add_gateway:
                // Both scan buttons open the same capture screen; only the request code differs,
                // and onActivityResult routes the result on it.
                startActivityForResult(CaptureActivity.class, null, REQUEST_SMART_DOOR_GATEWAY);
                break;
            case R.id.iv_smart_door_add_encoding:
                startActivityForResult(CaptureActivity.class, null, REQUEST_SMART_DOOR_ENCODING);
                break;
            case R.id.iv_smart_door_add_pwd:
                // The transformation is chosen from the state before the toggle: when the password
                // is visible it is masked again, otherwise it is revealed.
                et_pwd.setTransformationMethod(isPwdVisible ?
                        PasswordTransformationMethod.getInstance() :
                        HideReturnsTransformationMethod.getInstance());
                // Puts the cursor at the end of the trimmed text after the field is redrawn with
                // the new transformation.
                et_pwd.setSelection(et_pwd.getText().toString().trim().length());
                isPwdVisible = !isPwdVisible;
                // The icon follows the new state: the show icon while the text is visible, the
                // hide icon while it is masked.
                iv_pwd.setImageResource(isPwdVisible ? R.drawable.ic_pwd_show : R.drawable.ic_psw_hide);
                break;
            case R.id.rl_smart_door_add_factory:
                getSmartDoorFactoryList();
                break;
            case R.id.rl_smart_door_add_type:
                // Needs a factory first; getSmartDoorTypeList shows a toast and returns when
                // factoryId is empty.
                getSmartDoorTypeList();
                break;
            default:
                break;
        }
    }

    /**
     * 添加智能门锁
     */
    private void addSmartDoor() {
        // Values are trimmed, so input made only of whitespace counts as empty in the checks
        // below.
        String name = et_name.getText().toString().trim();
        String gateway = et_gateway.getText().toString().trim();
        String encoding = et_encoding.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // Checks run in a fixed order and stop at the first missing value, showing one toast for
        // it: name, factory, type, gateway, encoding, then password.
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.please_input_smart_door_name);
            return;
        }

        if (TextUtils.isEmpty(factoryId)) {
            showToast(R.string.please_select_smart_door_factory);
            return;
        }
        if (TextUtils.isEmpty(typeId)) {
            showToast(R.string.please_select_smart_door_type);
            return;
        }

        if (TextUtils.isEmpty(gateway)) {
            showToast(R.string.please_input_smart_door_gateway);
            return;
        }
        if (TextUtils.isEmpty(encoding)) {
            showToast(R.string.please_input_smart_door_encoding);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            showToast(R.string.please_input_smart_door_pwd);
            return;
        }

        // The request gets the selected ids, not the displayed names; the progress dialog spans
        // the call from onBefore to onAfter.
        OkHttpRequest.addSmartDoor(this, name, factoryId, typeId, gateway,
                encoding, pwd, new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString resultString, Call call, Response response) {
                        // The server message is shown whatever the result code is; only a success
                        // code goes on to close the screen.
                        showToast(resultString.getMsg());
                        if (Utils.isState(resultString.getResultCode())) {
                            // Action 205 is what SmartDoorListActivity listens for to reload its
                            // list, so the new lock appears there after this screen finishes.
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

    /**
     * 获取电子门锁供应商列表
     */
    private void getSmartDoorFactoryList() {
        OkHttpRequest.getSmartDoorFactoryList(this, new JsonCallback<ResultList<SmartDoorSelect>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoorSelect> resultList, Call call, Response response) {
                // A failed result code shows the server message and leaves factoryList unchanged.
                if (Utils.isState(resultList.getResultCode())) {
                    factoryList = resultList.getData();
                    if (Utils.isListNotNull(factoryList)) {
                        // With exactly one factory it is picked directly and the chooser is not
                        // opened; with two or more, the full list is sent as JSON with type set to
                        // factory.
                        if (factoryList.size() == 1) {
                            factoryId = factoryList.get(0).getId();
                            tv_factory.setText(factoryList.get(0).getName());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "factory");
                            bundle.putString("list", JsonConvert.toJson(factoryList));
                            startActivity(SmartDoorSelectActivity.class, bundle);
                        }
                    } else {
                        // Empty or null data is reported here, but factoryList has already been
                        // replaced by it.
                        showToast(R.string.no_smart_door_factory);
                    }
                } else {
                    showToast(resultList.getMsg());
                }

            }

            @Override
            public void onAfter(ResultList<SmartDoorSelect> resultList, Exception e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * 获取电子门锁类型列表
     */
    private void getSmartDoorTypeList() {
        // The type request is made per factory id, so without factoryId no request is sent.
        if (TextUtils.isEmpty(factoryId)) {
            showToast(R.string.please_select_smart_door_factory_first);
            return;
        }
        OkHttpRequest.getSmartDoorTypeList(this, factoryId, new JsonCallback<ResultList<SmartDoorSelect>>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultList<SmartDoorSelect> resultList, Call call, Response response) {
                if (Utils.isState(resultList.getResultCode())) {
                    typeList = resultList.getData();
                    if (Utils.isListNotNull(typeList)) {
                        // Same single-entry shortcut as the factory list, with the bundle type set
                        // to type for the chooser.
                        if (typeList.size() == 1) {
                            typeId = typeList.get(0).getId();
                            tv_type.setText(typeList.get(0).getName());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "type");
                            bundle.putString("list", JsonConvert.toJson(typeList));
                            startActivity(SmartDoorSelectActivity.class, bundle);
                        }
                    } else {
                        showToast(R.string.no_smart_door_type);
                    }
                } else {
                    showToast(resultList.getMsg());
                }

            }

            @Override
            public void onAfter(ResultList<SmartDoorSelect> resultList, Exception e) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are used; a cancelled scan leaves the fields
        // untouched.
        if (data != null && RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_SMART_DOOR_GATEWAY:
                    // The scanned text from the result extra replaces the gateway field, which
                    // fires the watcher and resets the password from its last six characters.
                    String wg = data.getStringExtra("result");
                    et_gateway.setText(wg);
                    break;
                case REQUEST_SMART_DOOR_ENCODING:
                    String code = data.getStringExtra("result");
                    et_encoding.setText(code);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Action 206 picks from factoryList by position; if the picked id differs from the current
     * factoryId, the type choice and its label are cleared, since typeList was fetched for the
     * previous factory.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deviceEvent(SmartEvent event) {
        if (206 == event.action) {
            Timber.d("deviceEvent: " + event.position);
            SmartDoorSelect select = factoryList.get(event.position);
            if (!TextUtils.equals(factoryId, select.getId())) {
                typeId = null;
                tv_type.setText("");
            }
            factoryId = select.getId();
            tv_factory.setText(select.getName());
        } else if (207 == event.action) {
            Timber.d("deviceEvent: " + event.position);
            SmartDoorSelect select = typeList.get(event.position);
            typeId = select.getId();
            tv_type.setText(select.getName());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_door_add;
    }
}
