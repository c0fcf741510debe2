/*
 * Binds each booking (ForespeakView) to a row showing the plate, car park, expected in and out
 * times and total, and sets the state button from the booking's state. Only a state-1 booking gets
 * an active cancel button and a visible pay button, and both pass the booking ID to the presenter.
 * States 0, 2, 3 and 4 show a gray label that does not take clicks.
 */
package com.cymenia.cloudparking.ui.adapter;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ForespeakView;
import com.cymenia.cloudparking.mvp.presenter.CPBookingListActivityPresenter;
import com.cymenia.cloudparking.utils.TxtUtil;

import java.util.List;

public class CPBookingListAdapter extends BaseQuickAdapter<ForespeakView> {
    private final String TAG = getClass().getSimpleName();

    /**
     * Receives the cancel and pay actions triggered from rows.
     */
    private CPBookingListActivityPresenter mPresenter;

    public CPBookingListAdapter(CPBookingListActivityPresenter mPresenter, List<ForespeakView> data) {
        super(R.layout.item_cp_booking, data);
        this.mPresenter = mPresenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ForespeakView item) {
        // The plate is split after its first character, so "AB123" shows "A" and "B123"; the plate
        // must have at least one character.
        helper.setText(R.id.txt_booking_reg_code, item.getCarNo().substring(0, 1))
                .setText(R.id.txt_booking_number_plate, item.getCarNo().substring(1))
                .setText(R.id.txt_booking_parking_name, item.getPL_Name())
                .setText(R.id.txt_booking_start_time, strFormat(R.string.expects_inbound_colon, item.getStartTime()))
                .setText(R.id.txt_booking_end_time, strFormat(R.string.expects_outbound_colon, item.getEndTime()))
                .setText(R.id.txt_booking_total, strFormat(R.string.total_colon,
                        TxtUtil.getTwoDecimalPlaces(item.getTotalFee(), 100)))
                .setVisible(R.id.btn_booking_to_pay, false)
                .setVisible(R.id.txt_booking_remark, false);
        Button btn = helper.getView(R.id.btn_booking_state);
        switch (item.getIsState()) {
            case 0:
                setStateDisable(btn, R.string.cancelled);
                break;
            case 1:
                btn.setClickable(true);
                btn.setBackgroundResource(R.drawable.btn_red_rounded_selector);
                btn.setText(R.string.cancel);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is final, so each listener keeps this row's booking ID.
                        mPresenter.toCancel(item.getID());
                    }
                });
                helper.setVisible(R.id.btn_booking_to_pay, true)
                        .setOnClickListener(R.id.btn_booking_to_pay, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.getBookingOrder(item.getID());
                    }
                });
                break;
            case 2:
                setStateDisable(btn, R.string.time_out);
                break;
            case 3:
                setStateDisable(btn, R.string.inbounding);
                break;
            case 4:
                setStateDisable(btn, R.string.already_pay);
                break;
            // An unknown state leaves the button exactly as it was before this bind.
            default:
                break;
        }
    }

    /**
     * Used for every finished state: the button stops taking clicks, gets a plain gray background
     * and shows the given label.
     */
    public void setStateDisable(Button btn, int strId) {
        btn.setClickable(false);
        btn.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        btn.setText(strId);
    }

    /* 根据资源文件转换字符串 */
    public String strFormat(int resId, String str) {
        // Uses the resource text as a String.format pattern, with str as its only argument.
        return String.format(mContext.getResources().getString(resId), str);
    }
}
