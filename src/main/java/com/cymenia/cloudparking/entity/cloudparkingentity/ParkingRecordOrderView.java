package com.cymenia.cloudparking.entity.cloudparkingentity;

/**
 * An order of a parking record. State: 1 unpaid, 2 paid, 3 complete. PaymentType: 0 cash,
 * 1 Alipay, 2 WeChat. Total_Fee is in cents; Time is when it was paid.
 */
public class ParkingRecordOrderView {

    private String ID;
    private String No;
    private int Total_Fee;
    private String CreateTime;
    private int State;
    private int PaymentType;
    private String Time;

    public String getID() {
        return ID;
    }

    public String getNo() {
        return No;
    }

    public int getTotal_Fee() {
        return Total_Fee;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public int getState() {
        return State;
    }

    public int getPaymentType() {
        return PaymentType;
    }

    public String getTime() {
        return Time;
    }
}
