/*
 * Sets up the app's global services once per process, before any screen runs. attachBaseContext
 * runs first and installs MultiDex, then onCreate configures AppGlobal, the area-network client,
 * Fragmentation, crash reporting, maps, the session cache and networking, and then starts JPush,
 * TcService, the X5 web core and Timber. Each init helper is private and called once from
 * onCreate. Later screens read the shared singletons these calls prepare, such as SessionCache and
 * OkGo.
 */
package com.welmelor.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.code.app.AppGlobal;
import com.brirolor.global.Config;
import com.brirolor.global.entity.SessionCache;
import com.brirolor.global.icon.MIconModule;
import com.brirolor.global.okhttp.OkGo;
import com.brirolor.global.okhttp.model.HttpParams;
import com.brirolor.global.util.AppUtils;
import com.brirolor.smarthome.SmartHomeConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.welmelor.app.service.TcService;
import com.welmelor.app.utils.CrashHandler;

import me.yokeyword.fragmentation.Fragmentation;

import timber.log.Timber;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobal.init(this)
                .withApiHost(Config.BASE_URL)
                .withThemeColor(getResources().getColor(R.color.themeColor))
                .withIcon(new MIconModule())
                .withPublicRESTFulParams(SmartHomeConfig.getPublicParams())
                .configure();

        AreaNetClient.init(this, 7800, 10000L);

        Fragmentation.builder()
                .debug(true)
                .install();

        // The local CrashHandler is installed before Bugly starts, so both are in place before the
        // remaining SDKs start.
        CrashHandler.getInstance().init(getApplicationContext());
        initBugly();
        SDKInitializer.initialize(this);
        SessionCache.init(this);
        // SessionCache.get() is read right after SessionCache.init, so init has to stay ahead of
        // this line.
        SessionCache.get().setVersionCode(AppUtils.getVersionCode(this));
        initOkHttp();
        initJPush();
        initService();
        initX5Webview();
        initTimber();
    }

    private void initTimber(){
        // Every message is written at info level whatever its priority, and the Throwable argument
        // is not logged.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                Log.i(tag == null ? "Timber" : tag, message);
            }
        });
    }

    private void initX5Webview(){
        // Allows the X5 core to download over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            // Both callbacks only log their result; startup does not wait for or depend on them.
            @Override
            public void onViewInitFinished(boolean arg0) {
                Timber.d("onViewInitFinished: " +arg0);
            }

            @Override
            public void onCoreInitFinished() {
                Timber.d("onCoreInitFinished: ");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "buglyId", true);
    }

    private void initService() {
        // A SecurityException from startService is printed and ignored, so the application still
        // finishes onCreate.
        try {
            startService(new Intent(this, TcService.class));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void initJPush() {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    private void initOkHttp() {
        OkGo.init(this);
        HttpParams params = new HttpParams();
        //公共请求参数
        params.put("app", "4");
        OkGo.get()
                 //是否打开调试
                .debug("okhttp",true)
                 //全局统一超时重连次数
                .setRetryCount(1)
                .setCertificates()
                 //添加公共参数
                .addCommonParams(params);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex classes are loadable before any
        // init code touches them.
        MultiDex.install(this);
    }
}
