package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarCardView;

/** The VIP car cards. */
public interface CPVipInterface extends CPListInterface<HouseCarCardView> {

    void showLoadMoreErr();

    void setUserName(String name);

    /** Month cards held, and how many of them are due. */
    void setCardCount(String monthCount, String monthDueCount);
}
