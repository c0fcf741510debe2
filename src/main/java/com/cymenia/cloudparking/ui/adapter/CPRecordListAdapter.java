/*
 * Binds parking records to item_cp_record rows and hands the orders button's click to the record
 * list presenter. A record with no end time counts as a car still inside: its duration runs to the
 * current time at binding, and its exit line is hidden.
 */
package com.cymenia.cloudparking.ui.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;
import com.cymenia.cloudparking.mvp.presenter.CPRecordListActivityPresenter;
import com.cymenia.cloudparking.utils.DateUtil;
import com.cymenia.cloudparking.utils.TxtUtil;

import java.util.List;

/**
 * Parking record row: plate, lot, entry time, duration (up to now while the car is in), exit
 * time, fee, and the button to the record's orders.
 */
public class CPRecordListAdapter extends BaseQuickAdapter<ParkingRecordView> {

    /**
     * Receives the orders button's clicks; set once in the constructor.
     */
    private CPRecordListActivityPresenter mPresenter;

    public CPRecordListAdapter(CPRecordListActivityPresenter presenter, List<ParkingRecordView> data) {
        super(R.layout.item_cp_record, data);
        this.mPresenter = presenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ParkingRecordView item) {
        boolean in = TextUtils.isEmpty(item.getEndTime());
        // The duration is worked out when the row is bound, so for a car still inside it stays as
        // shown until the row is bound again.
        String end = in ? DateUtil.getCurDateTime() : item.getEndTime();
        // The plate must have at least one character: the first goes to the region box and the
        // rest to the number, so a seven-character plate splits into 1 and 6.
        helper.setText(R.id.txt_record_reg_code, item.getCarNo().substring(0, 1))
                .setText(R.id.txt_record_number_plate, item.getCarNo().substring(1))
                .setText(R.id.txt_record_name, item.getPL_Name())
                .setText(R.id.txt_record_time, item.getStartTime())
                .setText(R.id.txt_record_parking_duration, strFormat(R.string.parking_duration_colon,
                        DateUtil.getDuration(item.getStartTime(), end)))
                .setText(R.id.txt_record_outbound_time, strFormat(R.string.outbound_colon, item.getEndTime()))
                .setText(R.id.txt_record_price, strFormat(R.string.total_colon,
                        TxtUtil.getTwoDecimalPlaces(item.getTotalFee(), 100)))
                .setOnClickListener(R.id.btn_record_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPresenter.showRelatedOrder(item.getID());
                    }
                });
        // rows are reused: the exit line shows only for a car that has left
        helper.getView(R.id.txt_record_outbound_time).setVisibility(in ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the one %s of the string resource with str.
     */
    private String strFormat(int resId, String str) {
        return String.format(mContext.getResources().getString(resId), str);
    }
}
