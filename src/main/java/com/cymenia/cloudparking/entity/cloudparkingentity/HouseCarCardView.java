package com.cymenia.cloudparking.entity.cloudparkingentity;

/**
 * A car card (VIP card) of the user's car at a parking lot. Type: 0 temporary, 1 monthly. Dates
 * are "yyyy-MM-dd HH:mm:ss".
 */
public class HouseCarCardView {

    private String ID;
    private String PL_Name;
    private String CarNo;
    private String StartDate;
    private String EndDate;
    private int Type;

    public String getID() {
        return ID;
    }

    public String getPL_Name() {
        return PL_Name;
    }

    public String getCarNo() {
        return CarNo;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public int getType() {
        return Type;
    }
}
