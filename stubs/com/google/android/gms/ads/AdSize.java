package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads banner size. */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
