package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads banner size; a(context, width) is the anchored adaptive size. */
public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize a(Context context, int width) {
        return new AdSize(width, width < 468 ? 50 : 90);
    }
}
