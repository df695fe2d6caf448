package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads error. */
public class AdError {

    protected final int code;
    protected final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
