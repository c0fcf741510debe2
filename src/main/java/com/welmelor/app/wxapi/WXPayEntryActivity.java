package com.welmelor.app.wxapi;

import android.view.View;
import android.widget.TextView;

import com.welmelor.app.R;
import com.welmelor.app.base.BaseActivity;
import com.welmelor.app.ui.TitleBar;

/**
 * The pay result screen that the WeChat pay callback opens. No pay client is linked in this
 * build, so no payment can have been made: it reports the order as unpaid.
 */
public class WXPayEntryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_pay_entry;
    }

    @Override
    protected void initView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(R.string.pay_result);
        ((TextView) findViewById(R.id.tv_pay_result)).setText(R.string.pay_unpaid);
        findViewById(R.id.btn_pay_result).setOnClickListener(this);
    }

    @Override
    protected void onXmlClick(View v) {
        if (v.getId() == R.id.btn_pay_result) {
            finish();
        }
    }
}
