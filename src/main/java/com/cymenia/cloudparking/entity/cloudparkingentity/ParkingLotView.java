package com.cymenia.cloudparking.entity.cloudparkingentity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking lot near the user: where it is and how many spaces for visitors (temporary parking)
 * are free. Parcelable so the map can hand its lots to the list screen.
 */
public class ParkingLotView implements Parcelable {

    private String ID;
    private String PL_Name;
    private String Address;
    /** latitude and longitude as the server sends them (text) */
    private String Lat;
    private String Lng;
    /** free temporary spaces */
    private int TotalTemp;

    public ParkingLotView() {
    }

    protected ParkingLotView(Parcel in) {
        ID = in.readString();
        PL_Name = in.readString();
        Address = in.readString();
        Lat = in.readString();
        Lng = in.readString();
        TotalTemp = in.readInt();
    }

    public static final Creator<ParkingLotView> CREATOR = new Creator<ParkingLotView>() {
        @Override
        public ParkingLotView createFromParcel(Parcel in) {
            return new ParkingLotView(in);
        }

        @Override
        public ParkingLotView[] newArray(int size) {
            return new ParkingLotView[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(PL_Name);
        dest.writeString(Address);
        dest.writeString(Lat);
        dest.writeString(Lng);
        dest.writeInt(TotalTemp);
    }

    public String getID() {
        return ID;
    }

    public String getPL_Name() {
        return PL_Name;
    }

    public String getAddress() {
        return Address;
    }

    public String getLat() {
        return Lat;
    }

    public String getLng() {
        return Lng;
    }

    public int getTotalTemp() {
        return TotalTemp;
    }
}
