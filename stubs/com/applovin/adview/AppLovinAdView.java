package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** Stand-in for the AppLovin banner view: it loads through the SDK stand-in's ad service. */
public class AppLovinAdView extends FrameLayout {

    private final AppLovinAdSize size;
    private AppLovinAdLoadListener listener;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AppLovin's banner view, this stub never renders the loaded ad.
     */
    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(size, listener);
    }
}
