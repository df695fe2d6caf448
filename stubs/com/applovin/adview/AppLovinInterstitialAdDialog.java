package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin interstitial: ready once the SDK stand-in has received an
 * interstitial; shown, it reports itself displayed, then hidden, on the main looper.
 */
public class AppLovinInterstitialAdDialog {

    private final AppLovinSdk sdk;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public boolean isAdReadyToDisplay() {
        return sdk.readyInterstitial != null;
    }

    public void showAndRender(AppLovinAd ad) {
        sdk.readyInterstitial = null;
        // Hidden at once after displayed; real ads wait for the user.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> displayListener.adDisplayed(ad));
        handler.post(() -> displayListener.adHidden(ad));
    }
}
