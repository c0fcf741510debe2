package com.cymenia.cloudparking.entity.cloudparkingentity;

/** A car of the user's house in the car list; LockState true while the car is locked in. */
public class HouseCarView {

    private String ID;
    private String CarNo;
    private boolean LockState;

    public String getID() {
        return ID;
    }

    public String getCarNo() {
        return CarNo;
    }

    public boolean isLockState() {
        return LockState;
    }

    public HouseCar getHouseCar() {
        return new HouseCar(ID, CarNo);
    }
}
