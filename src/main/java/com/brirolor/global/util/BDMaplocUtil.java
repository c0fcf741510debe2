/*
 * Wraps one Baidu LocationClient that is set up once for high-accuracy positioning with address
 * and GPS. Callers register a TCLocationListener, which is adapted to Baidu's BDLocationListener
 * and kept in registered so it can be removed later. They then call start, and stop when done;
 * each acts only when the client is not already in that state.
 */
package com.brirolor.global.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One Baidu LocationClient for the app, with one listener at a time (login and register screens).
 */
public class BDMaplocUtil {

    /**
     * Created lazily by get; later calls ignore the context they pass.
     */
    private static BDMaplocUtil instance;

    private final LocationClient client;
    private BDLocationListener registered;

    /** Receives each location fix; a failed fix arrives with an error location type. */
    public interface TCLocationListener {
        void onReceiveLocation(BDLocation location);
    }

    private BDMaplocUtil(Context context) {
        // The application context keeps the app-wide client from holding on to the activity that
        // first called get.
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes come back in Baidu's bd09ll latitude/longitude coordinates.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix per start instead of periodic updates.
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        client.setLocOption(option);
    }

    public static synchronized BDMaplocUtil get(Context context) {
        if (instance == null) {
            instance = new BDMaplocUtil(context);
        }
        return instance;
    }

    /** Replaces the listener registered before, if any. */
    public void registerListener(final TCLocationListener listener) {
        // Unregistering first keeps at most one listener on the client, so an earlier screen's
        // listener stops getting fixes.
        unregisterListener();
        registered = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                listener.onReceiveLocation(location);
            }

            @Override
            public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            }
        };
        client.registerLocationListener(registered);
    }

    public void unregisterListener() {
        if (registered != null) {
            client.unRegisterLocationListener(registered);
            registered = null;
        }
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
