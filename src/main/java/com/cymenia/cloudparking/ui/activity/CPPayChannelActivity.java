/*
 * Pay screen for one order: it shows the order passed in the intent, sends the picked channel to
 * ParkingRequest.pay, and reports back through its result code. The pay button is disabled from
 * the request until the request ends, so one tap sends one request. A success code with an order
 * not yet in the paid state keeps the screen open with the server's message, so the user can pay
 * again.
 */
package com.cymenia.cloudparking.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolor.global.entity.ResultObj;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.brirolor.global.util.Utils;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.ui.view.TopBar;
import com.cymenia.cloudparking.utils.TxtUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pays a parking order (extra "order") by Alipay or WeChat. Once the pay channel has answered, the
 * screen returns 200 so the orders are loaded again; it closes when the order is paid.
 */
public class CPPayChannelActivity extends AppCompatActivity {

    public static final String KEY_ORDER = "order";
    public static final int RESULT_PAID = 200;
    /** PLOrder state of a paid order */
    private static final int STATE_PAID = 2;

    private PLOrder mOrder;
    private RadioGroup mRgChannel;
    private View mBtnPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_pay_channel);

        TopBar topBar = (TopBar) findViewById(R.id.topbar_cp);
        topBar.hideBtnSearch();
        topBar.hideBtnMy();
        topBar.showTitle(this, R.string.cp_pay);

        // The order must come as a Serializable PLOrder; without it the screen closes at once, and
        // the return keeps the rest of onCreate from reading a null order.
        mOrder = (PLOrder) getIntent().getSerializableExtra(KEY_ORDER);
        if (mOrder == null) {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txt_pay_parking_name)).setText(mOrder.getPL_Name());
        ((TextView) findViewById(R.id.txt_pay_car_no)).setText(getString(R.string.cp_car_no_colon, mOrder.getCarNo()));
        ((TextView) findViewById(R.id.txt_pay_order_no)).setText(getString(R.string.order_id_colon, mOrder.getNo()));
        ((TextView) findViewById(R.id.txt_pay_total)).setText(
                getString(R.string.total_colon, TxtUtil.getTwoDecimalPlaces(mOrder.getTotal_Fee(), 100)));
        mRgChannel = (RadioGroup) findViewById(R.id.rg_pay_channel);
        mBtnPay = findViewById(R.id.btn_pay);
    }

    public void onXmlClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBtn_topBar_back) {
            finish();
        } else if (id == R.id.btn_pay) {
            // WeChat is used only when its radio button is checked; any other state, including
            // none checked, pays by Alipay.
            pay(mRgChannel.getCheckedRadioButtonId() == R.id.rb_pay_wx ? 2 : 1);
        }
    }

    /** payType 1 Alipay, 2 WeChat */
    private void pay(int payType) {
        // Disabled before the request so a second tap cannot send a second payment while one is
        // open; onAfter enables it again.
        mBtnPay.setEnabled(false);
        ParkingRequest.pay(this, mOrder.getNo(), payType, new JsonCallback<ResultObj<PLOrder>>() {
            @Override
            public void onSuccess(ResultObj<PLOrder> result, Call call, Response response) {
                if ("0".equals(result.getResultCode())) {
                    // Set on every success code, paid or not, so the caller reloads the order list
                    // either way.
                    setResult(RESULT_PAID);
                    if (result.getData() != null && result.getData().getState() == STATE_PAID) {
                        Toast.makeText(CPPayChannelActivity.this, R.string.cp_pay_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(CPPayChannelActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else if (Utils.isToLogin(result.getResultCode())) {
                    // The screen closes without a message when the code is one that
                    // Utils.isToLogin accepts.
                    finish();
                } else {
                    Toast.makeText(CPPayChannelActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAfter(ResultObj<PLOrder> result, Exception e) {
                super.onAfter(result, e);
                mBtnPay.setEnabled(true);
            }
        });
    }
}
