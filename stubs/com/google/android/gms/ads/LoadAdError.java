package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads load error (code 3 is no fill). */
public class LoadAdError extends AdError {

    public static final int NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(NO_FILL, "No fill.");
    }

    public int getCode() {
        return code;
    }
}
