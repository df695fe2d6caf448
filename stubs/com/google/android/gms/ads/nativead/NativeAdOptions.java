package com.google.android.gms.ads.nativead;

/** Stand-in for the Google Mobile Ads native options; b() places the AdChoices mark. */
public class NativeAdOptions {

    private final int adChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        this.adChoicesPlacement = adChoicesPlacement;
    }

    public static class Builder {
        private int adChoicesPlacement = 1;

        public Builder b(int placement) {
            adChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement);
        }
    }
}
