package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingRecordView;

import java.util.List;

/** The parking record list. */
public interface CPRecordListInterface {

    /** All records loaded so far. */
    void setData(List<ParkingRecordView> records);

    /** The last page has come. */
    void stopLoadMore();

    void showLoadMoreErr();

    void toFinish();

    /** Opens the orders of a record. */
    void showRelatedOrder(String recordId);
}
