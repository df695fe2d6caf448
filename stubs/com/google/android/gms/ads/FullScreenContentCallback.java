package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads full-screen callback: d() when shown, a() when dismissed. */
public abstract class FullScreenContentCallback {

    public void a() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void d() {
    }
}
