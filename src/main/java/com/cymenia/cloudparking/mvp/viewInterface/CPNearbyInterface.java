package com.cymenia.cloudparking.mvp.viewInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;

import java.util.ArrayList;

/** The nearby parking map. */
public interface CPNearbyInterface {

    /** A location fix, as map data and as the fix itself. */
    void updateLocation(MyLocationData locData, BDLocation bdLocation);

    /** Lots around the fix; null takes the lots shown off the map. */
    void updateParkingLot(ArrayList<ParkingLotView> list);
}
