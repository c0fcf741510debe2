/*
 * Collects a suggestion and sends it through OkHttpRequest.sendErrorLog, closing the screen once
 * the server accepts it. Blank input is refused before any request, and a progress dialog covers
 * the request from onBefore to onAfter.
 */
package com.welmelor.app.activity;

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

/**
 * Suggestions from the "Mine" tab: the text goes to the server's log of user reports
 * (/api/app/sys/errlog) with the app and OS versions.
 */
public class SuggestActivity extends BaseActivity {

    private EditText et_suggest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_suggest;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.suggest_commit);
        et_suggest = (EditText) findViewById(R.id.et_suggest);
        findViewById(R.id.btn_suggest_commit).setOnClickListener(this);
    }

    @Override
    protected void onXmlClick(View v) {
        if (v.getId() == R.id.btn_suggest_commit) {
            // Trimmed, so input of only spaces counts as empty and gets the toast below.
            String text = et_suggest.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showToast(R.string.suggest_is_not_null);
                return;
            }
            commit(text);
        }
    }

    private void commit(String text) {
        // The text is the message, with an empty string as the next argument.
        OkHttpRequest.sendErrorLog(this, true, text, "", new JsonCallback<ResultString>() {
            @Override
            public void onBefore(BaseRequest request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(ResultString result, Call call, Response response) {
                if (Utils.isState(result.getResultCode())) {
                    showToast(R.string.suggest_commit_success);
                    // Closes only on an accepted result; otherwise the server's message shows and
                    // the text stays for another try.
                    finish();
                } else {
                    showToast(result.getMsg());
                }
            }

            @Override
            public void onAfter(ResultString result, Exception e) {
                hideProgressDialog();
            }
        });
    }
}
