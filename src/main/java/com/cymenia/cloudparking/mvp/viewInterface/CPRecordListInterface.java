package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;

/** The parking record list. */
public interface CPRecordListInterface extends CPListInterface<ParkingRecordView> {

    void showLoadMoreErr();

    /** Opens the orders of a record. */
    void showRelatedOrder(String recordId);
}
