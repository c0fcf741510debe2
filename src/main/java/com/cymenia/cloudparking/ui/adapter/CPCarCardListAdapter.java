/*
 * Binds each car card to a row showing its car park, plate, date range, remaining days and type
 * label. The date range joins the first ten characters of the start and end dates with "~", so
 * both strings need at least ten characters. When DateUtil.isSmallerDate finds today's start
 * earlier than the card's start, the day count runs from the card's start date; otherwise it runs
 * from today's start. In both cases it runs to the card's end date.
 */
package com.cymenia.cloudparking.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarCardView;
import com.cymenia.cloudparking.mvp.presenter.CPVipActivityPresenter;
import com.cymenia.cloudparking.utils.DateUtil;

import java.util.List;

public class CPCarCardListAdapter
        extends BaseQuickAdapter<HouseCarCardView> {

    private CPVipActivityPresenter mPresenter;

    public CPCarCardListAdapter(CPVipActivityPresenter presenter, List<HouseCarCardView> cardViews) {
        super(R.layout.item_cp_vip_card, cardViews);
        this.mPresenter = presenter;
    }

    @Override
    protected void convert(BaseViewHolder helper, HouseCarCardView item) {
        helper.setText(R.id.txt_vip_card_name, item.getPL_Name())
                .setText(R.id.txt_vip_card_num, item.getCarNo())
                .setText(R.id.txt_vip_card_date, item.getStartDate().substring(0, 10)
                        + "~" + item.getEndDate().substring(0, 10));
        if (DateUtil.isSmallerDate(DateUtil.getTodayStart(), item.getStartDate())) {
            helper.setText(R.id.txt_vip_card_day,
                    DateUtil.getDayDuration(item.getStartDate(), item.getEndDate()));
        } else {
            helper.setText(R.id.txt_vip_card_day,
                    DateUtil.getDayDuration(DateUtil.getTodayStart(), item.getEndDate()));
        }

        // Type 0 shows the car_card_type_temp label and type 1 the month label; any other type
        // sets no label.
        switch (item.getType()) {
            case 0:     // 临时卡
                helper.setText(R.id.txt_vip_card_type, R.string.car_card_type_temp);
                break;
            case 1:     // 月卡
                helper.setText(R.id.txt_vip_card_type, R.string.month);
                break;
        }
    }
}
