/*
 * Binds each parking order to a row with its number, total and creation time, and sets the pay
 * button from the order state. State 1 is unpaid: the payment details are hidden and a red to_pay
 * button calls the presenter's getOrderInfo. States 2 and 3 disable the button and show the
 * payment type and pay time through setPayState. The button then reads already_pay or complete.
 */
package com.cymenia.cloudparking.ui.adapter;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordOrderView;
import com.cymenia.cloudparking.mvp.presenter.CPOrderListActivityPresenter;
import com.cymenia.cloudparking.utils.TxtUtil;

import java.util.List;

public class CPOrderListAdapter extends BaseQuickAdapter<ParkingRecordOrderView> {

    /**
     * Receives the pay action from unpaid rows.
     */
    private CPOrderListActivityPresenter mPresenter;

    public CPOrderListAdapter(CPOrderListActivityPresenter presenter, List<ParkingRecordOrderView> data) {
        super(R.layout.item_cp_order, data);
        this.mPresenter = presenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, ParkingRecordOrderView item) {
        helper.setText(R.id.txt_order_id, strFormat(R.string.order_id_colon, item.getNo()))
                .setText(R.id.txt_order_total, strFormat(R.string.total_colon,
                        TxtUtil.getTwoDecimalPlaces(item.getTotal_Fee(), 100)))
                .setText(R.id.txt_order_create_time, strFormat(R.string.create_time_colon, item.getCreateTime()));

        Button btn = helper.getView(R.id.btn_order_pay);
        switch (item.getState()) {
            case 1:
                // Hides pay time and type because a recycled row may have shown them for a paid
                // order.
                helper.setVisible(R.id.txt_order_pay_time, false)
                        .setVisible(R.id.txt_order_pay_type, false)
                        .setBackgroundRes(R.id.btn_order_pay, R.drawable.btn_red_rounded_selector)
                        .setText(R.id.btn_order_pay, R.string.to_pay)
                        .setOnClickListener(R.id.btn_order_pay, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing from the row is passed; the presenter is only asked for
                                // order info.
                                mPresenter.getOrderInfo();
                            }
                        });
                // Makes the button clickable again, since a paid or completed order may have
                // disabled it on the same recycled view.
                btn.setClickable(true);
                break;
            case 2:
                btn.setClickable(false);
                setPayState(helper, item);
                btn.setText(R.string.already_pay);
                break;
            case 3:
                btn.setClickable(false);
                setPayState(helper, item);
                btn.setText(R.string.complete);
                break;
            default:
                break;
        }
    }

    /** 设置支付状态相关文本内容 */
    void setPayState(BaseViewHolder helper, ParkingRecordOrderView item) {
        // Type 0 shows cash_pay, 1 ali_pay and 2 wx_pay; any other value leaves the type text as
        // it was.
        switch (item.getPaymentType()) {
            case 0:
                helper.setText(R.id.txt_order_pay_type, R.string.cash_pay);
                break;
            case 1:
                helper.setText(R.id.txt_order_pay_type, R.string.ali_pay);
                break;
            case 2:
                helper.setText(R.id.txt_order_pay_type, R.string.wx_pay);
                break;
        }
        // Shows both payment views and switches the button to the gray selector, replacing the red
        // style used for unpaid rows.
        helper.setVisible(R.id.txt_order_pay_time, true)
                .setText(R.id.txt_order_pay_time, strFormat(R.string.pay_time_colon, item.getTime()))
                .setVisible(R.id.txt_order_pay_type, true)
                .setBackgroundRes(R.id.btn_order_pay, R.drawable.btn_gray_rounded_selector);
    }

    /* 根据资源文件转换字符串 */
    public String strFormat(int resId, String str) {
        // Uses the resource text as a String.format pattern, with str as its only argument.
        return String.format(mContext.getResources().getString(resId), str);
    }
}
