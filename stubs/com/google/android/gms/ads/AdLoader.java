package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Stand-in for the Google Mobile Ads native ad loader. loadAds answers no fill on the main looper
 * unless a test has set fill; then it delivers the asked number of ads one by one.
 */
public class AdLoader {

    public static boolean fill = false;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener adLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adLoadedListener = builder.adLoadedListener;
        adListener = builder.adListener;
    }

    public void loadAds(AdRequest request, int count) {
        boolean filled = fill;
        Handler handler = new Handler(Looper.getMainLooper());
        if (!filled) {
            handler.post(() -> adListener.onAdFailedToLoad(LoadAdError.noFill()));
            return;
        }
        // Google's loader takes count as a maximum and may deliver fewer; this stub always posts
        // exactly count ads.
        for (int i = 1; i <= count; i++) {
            String headline = "Ad " + i;
            handler.post(() -> adLoadedListener.onNativeAdLoaded(new NativeAd(headline, adUnitId, "Open")));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener adLoadedListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            adLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Google's builder applies these options; this stub ignores them.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
