/*
 * Abstract activity base that loads ads and shows them around sound playback. onCreate posts
 * initAds to run 500 ms later; it initializes the ad SDKs, builds the shared AdRequest, loads
 * AdMob banner, interstitial and native ads, and creates AppLovin banner and interstitial
 * fallbacks. Every ad load and show checks areAdsRemoved, which follows the subclass's isPremium.
 * When an interstitial is shown, playback on soundService is stopped, or paused through
 * playPauseButton and marked in playAfterAd until the ad's close callback resumes it. Subclasses
 * supply premium state, native-ad redrawing, secondary ads and track handling.
 */
package com.daldeza.ringtones;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.appbrain.w;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.helper.admob.aoa.AdConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public abstract class BaseAdActivity extends AppCompatActivity {

    protected static String LOG_TAG = "ZDNPLX_ADS";
    protected boolean adsEnabled = false;
    /**
     * Set when an interstitial was shown with pauseFirst; resumePlaybackAfterAd clicks the
     * play/pause button once more and clears it when the ad closes.
     */
    protected boolean playAfterAd = false;
    protected AdRequest adRequest;
    /**
     * Loaded native ads in arrival order; every entry is destroyed here, in onDestroy or
     * resetNativeAds.
     */
    protected List<NativeAd> nativeAds = new ArrayList<>();
    protected SoundPlayerService soundService;
    protected FancyButton playPauseButton;
    protected boolean hasCustomContentView = false;
    private AppLovinAdView appLovinBannerView;
    protected AppLovinInterstitialAdDialog appLovinInterstitial;
    protected AppLovinAd appLovinAd;
    protected w appBrainAd;
    /**
     * Created during construction on the main thread, so its runnables run on the main looper.
     */
    protected Handler handler = new Handler();
    private AdView adView;
    private InterstitialAd interstitialAd;
    private LinearLayout bannerContainer;
    /**
     * Kept so onDestroy can cancel the delayed setup if the activity is destroyed within the first
     * 500 ms.
     */
    private Runnable initRunnable;

    /**
     * Converts the display width from pixels to dp, truncating, and asks AdMob for an anchored
     * adaptive banner of that width in the current orientation; for example 1080 px at density
     * 2.75 gives 392 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return the banner dimensions with the width created above.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Order matters: the SDKs are initialized first, and loadAdMobAds builds the adRequest that
     * every AdMob load reuses. The AdMob banner failure listener and showInterstitial use the
     * AppLovin objects that setupAppLovinViews creates.
     */
    private void initAds() {
        initAdSdks();
        loadAdMobAds();
        setupAppLovinViews();
        setupAppBrain();
    }

    /**
     * The view is added to ad_container before loading; when AdMob has no banner, bannerAdListener
     * switches to the AppLovin banner.
     */
    private void setupBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        RelativeLayout layout = findViewById(R.id.ad_container);
        layout.addView(adView);
        adView.setVisibility(areAdsRemoved() ? View.INVISIBLE : View.VISIBLE);
        adView.setAdListener(bannerAdListener);

        // Size and unit id are both set before loadAd, as an AdMob banner needs them before it can
        // load.
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Requests native_ad_count native ads in one AdLoader call; each success arrives separately
     * through the listener below.
     */
    private void setupNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Ads arriving after the user went premium are neither stored nor passed on for
                // display.
                if (!areAdsRemoved()) {
                    Log.d(LOG_TAG, "Admob NATIVE onUnifiedNativeAdLoaded ad " + unifiedNativeAd.d());
                    nativeAds.add(unifiedNativeAd);
                    refreshNativeAds();
                }
            }
        });
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(LOG_TAG, "Admob NATIVE onAdFailedToLoad  ad errorCode = " + loadAdError.getCode());
                // A failure still calls refreshNativeAds, so the subclass redraws with whatever
                // ads nativeAds already holds.
                refreshNativeAds();
            }
        };

        builder.withAdListener(adListener);

        NativeAdOptions.Builder nativeOptions = new NativeAdOptions.Builder();

        nativeOptions.b(3);
        builder.withNativeAdOptions(nativeOptions.build());

        AdLoader adLoader = builder.build();
        adLoader.loadAds(adRequest, getResources().getInteger(R.integer.native_ad_count));
    }

    /**
     * Does nothing unless playAfterAd is set, so every ad-close callback can call it.
     */
    private void resumePlaybackAfterAd() {
        if (playAfterAd) {
            playPauseButton.performClick();
            playAfterAd = false;
        }
    }

    /**
     * Acts only while the bound service is playing. With queueTrack the play/pause button is
     * clicked and playAfterAd is set, so an ad-close callback clicks it once more; otherwise the
     * service stops playback and nothing is queued.
     */
    private void pauseOrQueuePlayback(boolean queueTrack) {
        if (soundService == null || !soundService.isPlaying()){
            return;
        }

        if (queueTrack) {
            playPauseButton.performClick();
            playAfterAd = true;
        } else {
            soundService.stopPlayback();
        }
    }

    /**
     * Prefers a loaded AdMob interstitial, falls back to a ready AppLovin one, and returns whether
     * either was shown; it returns false when ads are removed or neither is ready. pauseFirst
     * picks queueing (true) or stopping (false) the current playback.
     */
    public boolean showInterstitial(boolean pauseFirst) {
        boolean result = false;
        if (!areAdsRemoved()) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
                pauseOrQueuePlayback(pauseFirst);
                result = true;
            } else if (appLovinInterstitial.isAdReadyToDisplay()) {
                appLovinInterstitial.showAndRender(appLovinAd);
                pauseOrQueuePlayback(pauseFirst);
                result = true;
                Log.d(LOG_TAG, "AppLoving Interstitial show");
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initAds looks up ad_container and applovin_banner_container with findViewById, so the
        // content view must be set before this delay ends.
        initRunnable = () -> initAds();
        handler.postDelayed(initRunnable, 500);
    }

    @Override
    protected void onDestroy() {

        // Cancels the pending setup so it cannot run on a destroyed activity.
        handler.removeCallbacks(initRunnable);

        if (adView != null) {
            adView.destroy();
        }

        if (nativeAds != null) {
            for (NativeAd nativeAd : nativeAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks premium on each resume, so banners loaded earlier disappear once ads are
        // removed.
        hideAdViewsIfDisabled();
    }


    protected abstract void refreshNativeAds();

    public abstract boolean isPremium();

    /**
     * Ads are removed exactly when the user is premium.
     */
    public boolean areAdsRemoved() {
        return isPremium();
    }

    public abstract void onTrackSelected(int trackPosition);

    public abstract void onPlaybackChanged();

    protected abstract void buyPremium();

    protected abstract void onLockedItemClick(int position);

    /**
     * Called when a premium flag changes, after the field is set and before it is stored.
     */
    protected abstract void onPremiumChanged();

    /**
     * Hides the banner, destroys and empties the native list and lets the subclass redraw without
     * native ads.
     */
    protected void resetNativeAds() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        for (NativeAd nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        nativeAds.clear();
        nativeAds = new ArrayList<>();
        refreshNativeAds();
    }

    /**
     * Nothing here runs while adsEnabled is false, its initial value.
     */
    protected void initAdSdks() {
        if (adsEnabled) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // These ids are registered as AdMob test devices before any request is built, so
            // requests from those devices receive test ads.
            List<String> testDeviceIds = Arrays.asList(getString(R.string.test_device_id_1), getString(R.string.test_device_id_2), getString(R.string.test_device_id_3), getString(R.string.test_device_id_4), "B3EEABB8EE11C2BE770B684D95219ECB");
            RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
            configurationBuilder.setTestDeviceIds(testDeviceIds);
            MobileAds.setRequestConfiguration(configurationBuilder.build());
            AppLovinSdk.initializeSdk(this);
        }
    }

    /**
     * Loads one AdMob interstitial into interstitialAd. On failure the field is cleared and an
     * AppLovin interstitial is requested, which appLovinInterstitialListener stores in appLovinAd.
     * Uses the adRequest built in loadAdMobAds.
     */
    public void loadInterstitial() {
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Fall back to an AppLovin interstitial
                        Log.d(LOG_TAG, "Admob interstitial onAdFailedToLoad, error = " + loadAdError.getCode());
                        interstitialAd = null;
                        if (!areAdsRemoved()) {
                                AppLovinSdk.getInstance(BaseAdActivity.this).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinInterstitialListener);
                        }
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.d(LOG_TAG, "AdMob interstitial onAdLoaded");
                        // The content callback is attached at load time, so each shown ad ends in
                        // a reload and a playback resume.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(LOG_TAG, "AdMob interstitial was dismissed.");
                                interstitialAd = null;
                                if (!areAdsRemoved()) {
                                    // Load another interstitial ad
                                    loadInterstitial();
                                }
                                // Runs even when ads were removed in the meantime, so queued
                                // playback always comes back.
                                resumePlaybackAfterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(LOG_TAG, "AdMob interstitial failed to show.");
                                // Handled as a dismissal: the ad is dropped, the next one is
                                // loaded and queued playback resumes.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d(LOG_TAG, "Admob interstitial was shown.");
                            }
                        });

                    }
                });
    }

    protected void loadAdMobAds() {
        // Built even for premium users, because it is the shared request for the banner,
        // interstitial and native loads.
        adRequest = new AdRequest.Builder().build();

        if (!areAdsRemoved()) {
            setupBannerAd();
            loadInterstitial();
            setupNativeAd();
            loadSecondaryAds();
        }
    }

    /**
     * The AppLovin banner sits in its own container, which bannerAdListener shows only after an
     * AdMob banner failure; the interstitial dialog is wired to the video and display listeners
     * below.
     */
    protected void setupAppLovinViews() {
        //Setup banner
        appLovinBannerView = new AppLovinAdView(AppLovinAdSize.BANNER, this);
        appLovinBannerView.setAdLoadListener(appLovinBannerListener);
        bannerContainer = findViewById(R.id.applovin_banner_container);
        bannerContainer.addView(appLovinBannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        //Setup interstitial
        appLovinInterstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
        appLovinInterstitial.setAdVideoPlaybackListener(appLovinVideoListener);
        appLovinInterstitial.setAdDisplayListener(appLovinDisplayListener);
    }

    /**
     * The configured object is kept in appBrainAd only when the appbrain_flag string equals
     * AdConstants.APPBRAIN_VALUE; otherwise appBrainAd stays null.
     */
    protected void setupAppBrain() {
        if (getString(R.string.appbrain_flag).equals(AdConstants.APPBRAIN_VALUE)) {
            w built = w.f();
            built.j(com.appbrain.n.n);
            built.m(this);
            built.i(this);
            appBrainAd = built;
        }
    }

    /**
     * Hides the AdMob banner and the AppLovin container for premium users; the null checks cover a
     * resume before the delayed setup has created them.
     */
    protected void hideAdViewsIfDisabled() {

        if (areAdsRemoved()) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from loadAdMobAds after the AdMob loads, when ads are not removed.
     */
    public abstract void loadSecondaryAds();

    /**
     * Switches between the two banners: an AdMob failure loads an AppLovin banner and shows its
     * container, and an AdMob success hides that container.
     */
    AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Log.d(LOG_TAG, "AdMob banner onAdFailedToLoad, errorCode = " + loadAdError.getCode());
            appLovinBannerView.loadNextAd();
            bannerContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "AdMob banner onAdLoaded");
            bannerContainer.setVisibility(View.GONE);
        }
    };
    AppLovinAdLoadListener appLovinBannerListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "Applovin banner load");
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            // Code 204 is logged as no-fill, any other code as a load error.
            if (errorCode == 204) {
                Log.d(LOG_TAG, "Applovin banner no-fill: No ads are currently available for this device/country");
            } else {
                Log.d(LOG_TAG, "Applovin banner error load code = " + errorCode);
            }
        }
    };
    /**
     * Stores the received ad in appLovinAd, which showInterstitial passes to showAndRender; a
     * failure leaves the previous value in place.
     */
    AppLovinAdLoadListener appLovinInterstitialListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            Log.d(LOG_TAG, "Applovin Interstitial adReceived");
            appLovinAd = ad;
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (errorCode == 204) {
                Log.d(LOG_TAG, "Applovin Interstitial no-fill: No ads are currently available for this device/country");
            } else {
                Log.d(LOG_TAG, "Applovin Interstitial error load code = " + errorCode);
            }
        }
    };

    /**
     * Only logs; resuming playback after the ad is handled in adHidden.
     */
    public AppLovinAdVideoPlaybackListener appLovinVideoListener = new AppLovinAdVideoPlaybackListener() {

        @Override
        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
            Log.d(LOG_TAG, "AppLovin Interstitial video play start");
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
            Log.d(LOG_TAG, "AppLovin Interstitial video play end");
        }
    };

    public AppLovinAdDisplayListener appLovinDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            Log.d(LOG_TAG, "AppLovin Interstitial adDisplayed");
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            // as the ad is no longer displayed, we can ask the SDK to load another ad
            Log.d(LOG_TAG, "AppLovin Interstitial adHidden");
            // Reloads from AdMob rather than AppLovin, so each cycle starts with AdMob again and
            // falls back only on failure.
            if (!areAdsRemoved()) {
                loadInterstitial();
            }
            // Resumes queued playback even for premium users.
            resumePlaybackAfterAd();
        }
    };
}
