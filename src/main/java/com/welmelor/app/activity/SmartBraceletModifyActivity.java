/*
 * Sets up the bracelet edit screen: initView binds the factory, type and serial number labels and
 * the nickname field, and onXmlClick routes clicks on the modify button to modifySmartBracelet.
 */
package com.welmelor.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

public class SmartBraceletModifyActivity extends BaseActivity {

    private TextView tv_factory, tv_type, tv_sn;
    private EditText et_nickname;
    private RelativeLayout rl_relation;


    @Override
    protected void initView() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.smart_bracelet_modify);
        tv_factory = findViewById(R.id.tv_smart_bracelet_modify_factory);
        tv_type = findViewById(R.id.tv_smart_bracelet_modify_type);
        tv_sn = findViewById(R.id.tv_smart_bracelet_modify_sn);
        // The nickname field is looked up by an id with the add-screen prefix, so the modify
        // layout must define that id for the lookup to find it.
        et_nickname = findViewById(R.id.et_smart_bracelet_add_nickname);


    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onXmlClick(View view) {
        // Only the modify button is handled; any other view id falls through with no action.
        switch (view.getId()) {
            case R.id.btn_smart_bracelet_modify:
                modifySmartBracelet();
                break;

        }
    }


    private void modifySmartBracelet() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_bracelet_modify;
    }
}
