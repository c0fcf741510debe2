/*
 * Drives the nearby-lots map. A location client, set up once per presenter, reports fixes to a
 * listener. The listener moves the user's dot on the screen and, once per startLocate, asks the
 * server for the lots around that fix. startLocate resets the per-start flags before starting the
 * client, and stopLocate halts it. Fixes that arrive with no screen attached are ignored, and a
 * failed lots request lets the next fix ask again.
 */
package com.cymenia.cloudparking.mvp.presenter;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.brirolor.global.entity.ResultList;
import com.brirolor.global.okhttp.callback.JsonCallback;
import com.cymenia.cloudparking.R;
import com.cymenia.cloudparking.entity.cloudparkingentity.ParkingLotView;
import com.cymenia.cloudparking.http.ParkingRequest;
import com.cymenia.cloudparking.mvp.viewInterface.CPNearbyInterface;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Locates the user while the map shows (a fix every few seconds moves the map's dot) and, at the
 * first fix of each start, asks for the parking lots around that fix.
 */
public class CPNearbyActivityPresent extends CPBasePresenter<CPNearbyInterface> {

    /**
     * Interval between fixes in milliseconds, as setScanSpan takes it: one fix about every 5
     * seconds.
     */
    private static final int SCAN_SPAN = 5000;

    private final LocationClient mLocationClient;
    /** the lots of this start were asked for (or are being asked for) */
    private boolean mLotsAsked;
    private boolean mFailShown;

    public CPNearbyActivityPresent(Context context) {
        // Gives the client the application context, so it does not hold on to the screen that
        // created the presenter.
        mLocationClient = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks for bd09ll, Baidu's latitude and longitude system. These are the values moved on
        // the map and sent to the server.
        option.setCoorType("bd09ll");
        option.setScanSpan(SCAN_SPAN);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // mListener is an instance field, so it is already set when this constructor body runs,
        // even though it is declared further down.
        mLocationClient.registerLocationListener(mListener);
    }

    public void startLocate() {
        // Both flags reset at each start, so the lots are asked for again and a locate failure may
        // be shown once more.
        mLotsAsked = false;
        mFailShown = false;
        mLocationClient.start();
    }

    public void stopLocate() {
        mLocationClient.stop();
    }

    private final BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (!isViewAttached()) {
                return;
            }
            // A missing fix or a server error shows the failure toast only once per start, since
            // fixes keep coming every SCAN_SPAN.
            if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                if (!mFailShown) {
                    mFailShown = true;
                    showMsg(R.string.cp_locate_failed);
                }
                return;
            }
            MyLocationData data = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            getView().updateLocation(data, location);
            // The flag is set before the request goes out, so fixes that arrive while it is
            // pending do not ask again.
            if (!mLotsAsked) {
                mLotsAsked = true;
                getParkingLots(location);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
        }
    };

    private void getParkingLots(BDLocation location) {
        ParkingRequest.getParkingLots(this, String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), "", new JsonCallback<ResultList<ParkingLotView>>() {
                    @Override
                    public void onSuccess(ResultList<ParkingLotView> result, Call call, Response response) {
                        if (!isViewAttached()) {
                            return;
                        }
                        // On a refused reply mLotsAsked stays set, so the lots are not asked for
                        // again until the next startLocate. check has already shown the message.
                        if (check(result.getResultCode(), result.getMsg()) != OK) {
                            return;
                        }
                        // The screen always gets a list of its own, empty when the server sent no
                        // data.
                        ArrayList<ParkingLotView> lots = new ArrayList<>();
                        if (result.getData() != null) {
                            lots.addAll(result.getData());
                        }
                        // The map adds markers on top of those it shows: the old ones go first.
                        getView().updateParkingLot(null);
                        getView().updateParkingLot(lots);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // asked again at the next fix
                        mLotsAsked = false;
                    }
                });
    }
}
