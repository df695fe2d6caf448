package com.applovin.sdk;

/** Stand-in for the AppLovin load listener; error 204 is no fill. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
