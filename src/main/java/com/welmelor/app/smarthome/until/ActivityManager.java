package com.welmelor.app.smarthome.until;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens kept apart from the app's page stack, finished together when the user logs out.
 */
public class ActivityManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
