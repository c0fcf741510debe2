/*
 * Lets the user enter a new nickname, checks it on the device, and submits it through
 * OkHttpRequest.modifyUser. The old nickname arrives in the launch bundle under "nickname". The
 * confirm click trims the input and rejects it if it is empty, unchanged or outside the byte
 * range, all before any request is made. On a success code the activity hands the new name back to
 * its caller with RESULT_OK under the same "nickname" key and closes; otherwise it shows the
 * server message or a network toast.
 */
package com.welmelor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brirolor.global.entity.ResultString;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.okhttp.request.BaseRequest;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.http.OkHttpRequest;
import com.welmelor.app.ui.TitleBar;
import com.welmelor.app.utils.Utils;

import okhttp3.Call;
import okhttp3.Response;

import timber.log.Timber;

public class ModifyNicknameActivity extends BaseActivity {

    private EditText et_nickname;
    /**
     * Previous nickname from the launch bundle; it stays null when no bundle is given, and then
     * the sameness check never matches.
     */
    private String name;

    @Override
    protected void initBundle(Bundle bundle) {
        if (bundle != null) {
            name = bundle.getString("nickname");
        }
    }

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.modify_nikname);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String nikname = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nikname)) {
                    showToast(R.string.nikname_is_not_null);
                    return;
                }
                // The trimmed input is compared with the stored name as it was received.
                if (nikname.equals(name)) {
                    showToast(R.string.nikname_is_not_same_with_old);
                    return;
                }
                // Length is counted in bytes of the platform default charset, not in characters,
                // and 5 to 30 bytes inclusive passes: "abc" is 3 bytes and is rejected, while two
                // CJK characters in UTF-8 take 6 bytes and pass.
                int length = nikname.getBytes().length;
                Timber.d("onXmlClick: " + length);
                if (length < 5 || length > 30) {
                    showToast(R.string.please_input_4_20_byte_as_nickname);
                    return;
                }
                modifyUserNickname(nikname);
                break;
        }
    }

    /**
     * 修改用户昵称
     */
    private void modifyUserNickname(final String nickname) {
        // Only the nickname is sent; every other profile field is passed as null.
        modifyUser(null, null, null, null, null, null, nickname);
    }

    private void modifyUser(String userPortrait, String sex,
                            String emailAddress, String address, String phone,
                            String realName,
                            final String nickname) {
        OkHttpRequest.modifyUser(this, userPortrait, sex, emailAddress,
                address, phone, realName, nickname,
                new JsonCallback<ResultString>() {
                    @Override
                    public void onBefore(BaseRequest request) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResultString resultString, Call call, Response response) {
                        String resultCode = resultString.getResultCode();
                        // On a success code the new name goes back under the same "nickname" key
                        // read in initBundle, so the caller can update its display without
                        // reloading.
                        if (Utils.isState(resultCode)) {
                            Intent intent = new Intent();
                            intent.putExtra("nickname", nickname);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            showToast(resultString.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        showToast(R.string.network_exception);
                    }

                    // Runs after either success or error and closes the dialog opened in onBefore.
                    @Override
                    public void onAfter(ResultString result, Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nickname;
    }
}
