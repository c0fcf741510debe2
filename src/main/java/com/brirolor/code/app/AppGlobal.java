package com.brirolor.code.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide settings of the shared code, set once at start:
 * {@code AppGlobal.init(ctx).withApiHost(url)...configure()}. Calling init again (a settings
 * screen) starts a new configuration whose values replace the old ones where given.
 */
public class AppGlobal {

    private static Context applicationContext;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static String apiHost;
    private static int themeColor;
    private static final List<Object> ICONS = new ArrayList<>();
    private static final Map<String, String> PUBLIC_PARAMS = new LinkedHashMap<>();
    private static boolean configured;

    public static Configurator init(Context context) {
        applicationContext = context.getApplicationContext();
        configured = false;
        return new Configurator();
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("AppGlobal.init(Context) was not called");
        }
        return applicationContext;
    }

    /** A handler on the main thread. */
    public static Handler getHandler() {
        return HANDLER;
    }

    /** Host that RestClient puts before relative paths. */
    public static String getApiHost() {
        checkConfigured();
        return apiHost;
    }

    public static int getThemeColor() {
        return themeColor;
    }

    /** Params RestClient adds to each request that uses the public params. */
    public static Map<String, String> getPublicParams() {
        return Collections.unmodifiableMap(PUBLIC_PARAMS);
    }

    private static void checkConfigured() {
        if (!configured) {
            throw new IllegalStateException("AppGlobal configuration is not finished (configure())");
        }
    }

    public static class Configurator {

        private Configurator() {
        }

        public Configurator withApiHost(String host) {
            apiHost = host;
            return this;
        }

        public Configurator withThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Configurator withIcon(Object iconModule) {
            ICONS.add(iconModule);
            return this;
        }

        public Configurator withPublicRESTFulParams(Map<String, String> params) {
            PUBLIC_PARAMS.clear();
            if (params != null) {
                PUBLIC_PARAMS.putAll(params);
            }
            return this;
        }

        public void configure() {
            configured = true;
        }
    }
}
