package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Google Mobile Ads interstitial. A load answers no fill on the main looper
 * unless a test has set fill. Shown, it reports itself shown, then closed, on the main looper,
 * or, where a test has set showFails, that it failed to show.
 */
public class InterstitialAd {

    public static boolean fill = false;
    public static boolean showFails = false;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (showFails) {
            handler.post(() -> callback.onAdFailedToShowFullScreenContent(new AdError(0, "failed to show")));
            return;
        }
        // Dismissal follows showing at once; the real ad waits for the user to close it.
        handler.post(() -> callback.onAdShowedFullScreenContent());
        handler.post(() -> callback.onAdDismissedFullScreenContent());
    }
}
