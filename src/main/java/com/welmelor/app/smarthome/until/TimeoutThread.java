package com.welmelor.app.smarthome.until;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits a given time, then calls back on the main thread unless the wait was called off:
 * setTimeOut(false) (the awaited reply came) or interrupt() (a newer wait replaced it).
 */
public class TimeoutThread extends Thread {

    public interface CallBack {
        void timeOutCall();
    }

    private final CallBack mCallBack;
    private final int mTime;
    private volatile boolean mTimeOut;

    /**
     * @param time    ms to wait
     * @param timeOut whether the end of the wait counts as a timeout (setTimeOut changes it)
     */
    public TimeoutThread(CallBack callBack, int time, boolean timeOut) {
        mCallBack = callBack;
        mTime = time;
        mTimeOut = timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        mTimeOut = timeOut;
    }

    @Override
    public void run() {
        try {
            sleep(mTime);
        } catch (InterruptedException e) {
            return;
        }
        if (mTimeOut && !isInterrupted()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mTimeOut) {
                        mCallBack.timeOutCall();
                    }
                }
            });
        }
    }
}
