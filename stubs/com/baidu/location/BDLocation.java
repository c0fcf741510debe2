// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one fix as LocationClient
// reports it.
package com.baidu.location;

public class BDLocation {

    /** a fix from the network */
    public static final int TypeNetWorkLocation = 161;
    /** no fix: the location service failed */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** null unless the option asked for the address. */
    public String getCity() {
        return city;
    }
}
