package com.cymenia.cloudparking.entity.cloudparkingentity;

import java.io.Serializable;

/** A car of the user's house, as the edit screen takes it. */
public class HouseCar implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String ID;
    private final String CarNo;

    public HouseCar(String id, String carNo) {
        ID = id;
        CarNo = carNo;
    }

    public String getID() {
        return ID;
    }

    public String getCarNo() {
        return CarNo;
    }
}
