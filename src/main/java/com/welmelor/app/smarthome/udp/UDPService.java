/*
 * Android service that runs a UDPSocket task on a cached thread pool, plus an
 * ExtensionRegisterThread when a remote IP is saved in the "login" preferences. A null check in
 * onCreate, onStart and onRebind starts the socket task once per service instance. Static fields
 * let acquireLock and releaseLock wake the screen and dismiss the keyguard; these need onCreate to
 * have set the managers first. Bound clients can restart the register thread through the binder.
 */
package com.welmelor.app.smarthome.udp;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.welmelor.app.smarthome.udp.until.ExtensionRegisterThread;
import com.welmelor.app.smarthome.udp.until.IServicesBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPService extends Service {
    private static final String TAG = "UDPService";
    private final UDPService ME = this;

    public static Context context;
    public static Handler handler;

    private static PowerManager pManager;
    private static KeyguardManager mKeyguardManager;
    private static PowerManager.WakeLock mWakeLock;
    private static KeyguardManager.KeyguardLock mKeyguardLock;

    private ExecutorService mExecutorService = null;
    private UDPSocket server = null;
    private ExtensionRegisterThread extensionRegisterThread;
    private final Binder binder = new MyBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        pManager = (PowerManager) getSystemService(POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        mExecutorService = Executors.newCachedThreadPool();
        if (server == null) {
            server = new UDPSocket();
            mExecutorService.execute(server);
        }
        startExtensionRegisterThread();
        System.out.println("<UDPSevice>可视对讲服务启动");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        if (server == null) {
            server = new UDPSocket();
            mExecutorService.execute(server);
        }
    }

    /**
     * An existing thread that has not finished is interrupted before a new one is created. With no
     * saved remote IP the method returns after that, starting no new thread.
     */
    private void startExtensionRegisterThread() {
        if (extensionRegisterThread != null && extensionRegisterThread.getState() != Thread.State.TERMINATED) {
            ME.extensionRegisterThread.interrupt();
        }
        String remoteIp = getSharedPreferences("login", 0).getString("remoteIp", null);
        if (remoteIp == null) {
            return;
        }
        extensionRegisterThread = new ExtensionRegisterThread(ME.getApplicationContext(), remoteIp);
        extensionRegisterThread.start();

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (server == null) {
            server = new UDPSocket();
            mExecutorService.execute(server);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cleanup as releaseLock, so the locks do not outlive the service.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    /**
     * Requires onCreate to have run, since pManager and mKeyguardManager are set there. It turns
     * the screen on bright, keeps it on briefly after release through ON_AFTER_RELEASE, then
     * disables the keyguard.
     */
    public static void acquireLock() {
        Log.d(TAG, "acquireLock: wakeup");
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "VideoPhoneTag");
        mWakeLock.acquire();
        mKeyguardLock = mKeyguardManager.newKeyguardLock("VideoPhoneTag");
        mKeyguardLock.disableKeyguard();
    }

    /**
     * The null checks make repeated calls harmless. Each lock is released and cleared, so a later
     * acquireLock starts fresh.
     */
    public static void releaseLock() {
        if (mWakeLock != null) {
            System.out.println("<UDPService>释放唤醒锁");
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mKeyguardLock != null) {
            System.out.println("<UDPSevice>释放锁屏锁");
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }

    }

    private class MyBinder extends Binder implements IServicesBinder {

        @Override
        public boolean startExtensionRegisterThread() {
            ME.startExtensionRegisterThread();
            // Always reports false, whether or not a thread was started.
            return false;
        }
    }
}
