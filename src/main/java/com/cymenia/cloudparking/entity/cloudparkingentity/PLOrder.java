package com.cymenia.cloudparking.entity.cloudparkingentity;

import java.io.Serializable;

/**
 * An order to pay at a parking lot (a stay or a booking), as the pay screen gets it. Total_Fee is
 * in cents; State 1 unpaid, 2 paid.
 */
public class PLOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ID;
    private String No;
    private String PL_Name;
    private String CarNo;
    private int Total_Fee;
    private int State;

    public String getID() {
        return ID;
    }

    public String getNo() {
        return No;
    }

    public String getPL_Name() {
        return PL_Name;
    }

    public String getCarNo() {
        return CarNo;
    }

    public int getTotal_Fee() {
        return Total_Fee;
    }

    public int getState() {
        return State;
    }
}
