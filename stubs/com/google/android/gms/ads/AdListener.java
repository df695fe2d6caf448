package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener; o() is called when an ad has loaded. */
public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void o() {
    }
}
