package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads native options; b() would place the AdChoices mark. */
public class NativeAdOptions {

    public static class Builder {
        public Builder b(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
