package com.cymenia.cloudparking.entity.cloudparkingentity;

/**
 * A parking booking. IsState: 0 cancelled, 1 booked, 2 timed out, 3 car in, 4 paid. Times are
 * the expected arrival and departure; TotalFee is in cents.
 */
public class ForespeakView {

    private String ID;
    private String CarNo;
    private String PL_Name;
    private String StartTime;
    private String EndTime;
    private int TotalFee;
    private int IsState;

    public String getID() {
        return ID;
    }

    public String getCarNo() {
        return CarNo;
    }

    public String getPL_Name() {
        return PL_Name;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public int getTotalFee() {
        return TotalFee;
    }

    public int getIsState() {
        return IsState;
    }
}
