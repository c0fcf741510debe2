package com.brirolor.global.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities (BaseActivity adds and removes itself), oldest first.
 */
public class AppManager {

    /** Home screens that finishActivityExceptMain keeps. */
    private static final String[] MAIN_ACTIVITIES = {"MainActivity", "H5MainActivity"};

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity that is not of the given class. */
    public void finishOtherActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    /** Finishes every open activity except the home screen, so that it is shown again. */
    public void finishActivityExceptMain() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!isMain(activity)) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    private static boolean isMain(Activity activity) {
        String name = activity.getClass().getSimpleName();
        for (String main : MAIN_ACTIVITIES) {
            if (main.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
