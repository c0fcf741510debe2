// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): while started it reports,
// on the main thread, the position a run sets with setLocation (default: Shenzhen), or a failed fix
// after setLocationFailed.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static double sLatitude = 22.543099;
    private static double sLongitude = 114.057868;
    private static String sCity = "深圳市";
    private static boolean sFailing;

    /** Where the device is from now on. */
    public static synchronized void setLocation(double latitude, double longitude, String city) {
        sLatitude = latitude;
        sLongitude = longitude;
        sCity = city;
        sFailing = false;
    }

    /** From now on no fix can be had (TypeServerError), until setLocation. */
    public static synchronized void setLocationFailed() {
        sFailing = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    private BDLocation locate() {
        synchronized (LocationClient.class) {
            if (sFailing) {
                return new BDLocation(BDLocation.TypeServerError, 0, 0, null);
            }
            return new BDLocation(BDLocation.TypeNetWorkLocation, sLatitude, sLongitude,
                    option.isNeedAddress ? sCity : null);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** The first fix comes once the caller's current work on the main thread is done. */
    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more fix now, when started. */
    public void requestLocation() {
        if (started) {
            handler.removeCallbacks(report);
            handler.post(report);
        }
    }
}
