package com.welmelor.app.activityh5;

import android.content.Intent;

/**
 * The H5 page of a tapped push message (extra "url"). Opened from the notification, it may be
 * the only screen: closing it then starts the app as the launcher would.
 */
public class H5PushActivity extends H5Activity {

    @Override
    public void finish() {
        if (isTaskRoot()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
        }
        super.finish();
    }
}
