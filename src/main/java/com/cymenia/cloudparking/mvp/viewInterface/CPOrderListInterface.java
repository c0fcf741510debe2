package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordOrderView;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;

import java.util.List;

/** The orders of one parking record. */
public interface CPOrderListInterface {

    /** The record and all of its orders loaded so far. */
    void setData(ParkingRecordView record, List<ParkingRecordOrderView> list);

    void stopLoadMore();

    void showLoadMoreErr();

    /** Opens the pay screen for the order. */
    void toPay(PLOrder order);

    /** Closes the screen with this result for the record list. */
    void toFinish(int resultCode);
}
