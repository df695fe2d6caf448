package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads banner size; a(context, width) is the anchored adaptive size. */
public class AdSize {

    public static AdSize a(Context context, int width) {
        return new AdSize();
    }
}
