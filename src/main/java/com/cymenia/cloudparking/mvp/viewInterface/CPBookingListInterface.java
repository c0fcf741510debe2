package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.PLOrder;

/** The user's parking bookings. */
public interface CPBookingListInterface {

    /** Opens the pay screen for the booking's order. */
    void toPay(PLOrder order);

    /** A booking was cancelled: the list is loaded again. */
    void refresh();
}
