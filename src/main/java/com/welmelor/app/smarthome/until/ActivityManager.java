package com.welmelor.app.smarthome.until;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-home pages' own stack, apart from the app's AppManager: logging out finishes them
 * all.
 */
public class ActivityManager {

    private static final List<Activity> activities = new ArrayList<>();

    public static void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
