package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** Stand-in for a Google Mobile Ads native ad: its texts, no icon; d() names it. */
public class NativeAd {

    private final String headline;
    private final String body;
    private final String callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Always null in this stub, whereas the SDK returns the ad's icon image when it has one.
     */
    public Image getIcon() {
        return null;
    }

    public String d() {
        return headline;
    }

    public void destroy() {
        // nothing to release
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
