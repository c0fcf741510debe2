/*
 * Reads the app's own version code and name from PackageManager, and the device's Android release,
 * always as strings.
 */
package com.brirolor.global.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtils {

    /** versionCode as text ("" if the package cannot be read). */
    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // versionName can be null in the package info, so it falls back to "" as the version code
        // does.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Android release of the device, e.g. "9". */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 requests no extra details such as activities or signatures.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
