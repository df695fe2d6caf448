package com.helper.admob.aoa;

import android.app.Application;

/** Plain stand-in for the ad helper's app-open ad manager. */
public class AppOpenManager {

    public AppOpenManager(Application application) {
        // No app-open ad is shown by this stand-in.
    }
}
