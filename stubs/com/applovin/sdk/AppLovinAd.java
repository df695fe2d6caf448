package com.applovin.sdk;

/** Stand-in for an AppLovin ad (the AppLovin SDK is not served here). */
public interface AppLovinAd {
}
