package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads banner view. A load answers no fill on the main looper
 * unless a test has set fill.
 */
public class AdView extends FrameLayout {

    public static boolean fill = false;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // A stand-in load needs no ad unit.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
        // A stand-in banner has no size of its own.
    }

    /**
     * Loads without ad unit or size, which the real AdView requires.
     */
    public void loadAd(AdRequest request) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void destroy() {
        adListener = new AdListener() {
        };
        removeAllViews();
    }
}
