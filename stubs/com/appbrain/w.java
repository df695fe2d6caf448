package com.appbrain;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AppBrain interstitial builder: f() builds, j() sets the ad id, m() takes the
 * context, i() preloads, p() shows the exit ad if one is loaded and tells whether it did. Nothing loads unless
 * a test has set fill.
 */
public class w {

    public static boolean fill = false;
    private boolean loaded = false;

    public static w f() {
        return new w();
    }

    public w j(n adId) {
        return this;
    }

    public w m(Context context) {
        return this;
    }

    public void i(Context context) {
        loaded = fill;
    }

    public boolean p(Activity activity) {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
