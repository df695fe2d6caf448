package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK: one instance, whose ad service answers no fill (204) on the main
 * looper unless a test has set fill. The last interstitial received waits to be shown.
 */
public class AppLovinSdk {

    public static boolean fill = false;
    private static final AppLovinSdk instance = new AppLovinSdk();
    private final AdService adService = new AdService();
    public AppLovinAd readyInterstitial;

    /**
     * Does nothing, unlike AppLovin, where this starts the SDK.
     */
    public static void initializeSdk(Context context) {
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public AdService getAdService() {
        return adService;
    }

    public class AdService {
        public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
            boolean filled = fill;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!filled) {
                    listener.failedToReceiveAd(204);
                    return;
                }
                AppLovinAd ad = new AppLovinAd() {
                };
                if (size == AppLovinAdSize.INTERSTITIAL) {
                    readyInterstitial = ad;
                }
                listener.adReceived(ad);
            });
        }
    }
}
