package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCarCardView;

import java.util.List;

/** The VIP car cards. */
public interface CPVipInterface {

    void setData(List<HouseCarCardView> carCards);

    void stopLoadMore();

    void showLoadMoreErr();

    void toFinish();

    void setUserName(String name);

    /** Month cards held, and how many of them are due. */
    void setCardCount(String monthCount, String monthDueCount);
}
