package com.cymenia.cloudparking.mvp.viewInterface;

import com.cymenia.cloudparking.entity.cloudparkingentity.HouseCar;

/** The user's cars. */
public interface CPCarListInterface {

    /** Opens the car for editing. */
    void jump2Edit(HouseCar car);

    /** A car was deleted, locked or unlocked: the list is loaded again. */
    void refresh();
}
