package com.applovin.impl.sdk;

import android.content.Context;

/** Plain stand-in for the ad SDK's core; Y() is its context. */
public class n {

    private final Context context;

    public n(Context context) {
        this.context = context;
    }

    public Context Y() {
        return context;
    }
}
