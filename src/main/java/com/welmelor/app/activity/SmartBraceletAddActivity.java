/*
 * Form for adding a bracelet by hand. The SN can be typed or filled by a scan started with
 * CaptureActivity, whose text comes back in the "result" extra. The add button only checks that
 * the SN and nickname are both filled and shows a toast if either is empty.
 */
package com.welmelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirolor.global.zxing.CaptureActivity;
import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

/**
 * 手动添加手环
 */
public class SmartBraceletAddActivity extends BaseActivity {

    private EditText et_sn;
    private EditText et_nickname;
    private TextView tv_factory;
    private TextView tv_type;
    private TextView tv_relation;

    /**
     * Request code that marks a returning result as the SN scan.
     */
    private static final int REQUEST_SMART_BRACELET_SN = 0x24;

    @Override
    protected void initView() {
        TitleBar title_bar = (TitleBar) findViewById(R.id.title_bar);
        title_bar.setTitle(R.string.smart_bracelet_bind);
        et_sn = (EditText) findViewById(R.id.et_smart_bracelet_add_sn);
        et_nickname = (EditText) findViewById(R.id.et_smart_bracelet_add_nickname);
        tv_factory = (TextView) findViewById(R.id.tv_smart_bracelet_add_factory);
        tv_type = (TextView) findViewById(R.id.tv_smart_bracelet_add_type);
        tv_relation = (TextView) findViewById(R.id.tv_smart_bracelet_add_relation);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onXmlClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smart_bracelet_add:
                //立即添加
                addSmartBracelet();
                break;
            case R.id.iv_smart_bracelet_add_sn:
                //扫一扫获取sn
                startActivityForResult(CaptureActivity.class, null, REQUEST_SMART_BRACELET_SN);
                break;
        }

    }

    /**
     * 立即添加
     */
    private void addSmartBracelet() {
        // Both values are trimmed first, so input made only of spaces counts as empty.
        String sn = et_sn.getText().toString().trim();
        String name = et_nickname.getText().toString().trim();
        //只判断两个必填项是否为空
        if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(name)) {
            //两项均已填写时不做处理
        } else {
            showToast(R.string.smart_bracelet_is_not_null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills the SN only for a non-null result with RESULT_OK and this request code. A
        // cancelled scan leaves the field as it was.
        if (null != data) {
            if (Activity.RESULT_OK == resultCode) {
                if (REQUEST_SMART_BRACELET_SN == requestCode) {
                    //获取sn
                    et_sn.setText(data.getStringExtra("result"));
                }

            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_bracelet_add;
    }
}
