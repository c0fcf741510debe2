package com.cymenia.cloudparking.entity.cloudparkingentity;

/**
 * One stay of a car in a parking lot. Times are "yyyy-MM-dd HH:mm:ss"; EndTime is empty while the
 * car is still in. TotalFee is in cents.
 */
public class ParkingRecordView {

    private String ID;
    private String CarNo;
    private String PL_Name;
    private String StartTime;
    private String EndTime;
    private int TotalFee;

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
}
