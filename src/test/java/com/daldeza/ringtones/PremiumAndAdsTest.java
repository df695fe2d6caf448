/*
 * Checks how the premium purchase and the ownership query at startup switch ads off, and how each
 * ad kind falls back when its network has no fill. Tests set the static fill and ownership
 * switches before start or between calls. They drive the activity through its menu, the back key
 * and showInterstitial, and idle the looper so that posted callbacks and closed ads run. They then
 * read the ad views, the adapter row types, the stored premiumForever flag and the player service.
 */
package com.daldeza.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The premium purchase and what it removes, and the ads with their fallbacks. */
public class PremiumAndAdsTest extends AppTestBase {

    private View banner() {
        // First child of the ad container, or null when nothing was ever added, as for a user who
        // is premium from the start.
        return ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
    }

    private int appLovinBanner() {
        return activity.findViewById(R.id.applovin_banner_container).getVisibility();
    }

    private boolean storedPremium() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("premiumForever", false);
    }

    @Test
    public void removeAdsBuysPremiumOnlyWhenTheStoreSaysPaid() {
        // Native ads load here, so the test can see the purchase clear them and give slot 3 back
        // to a sound.
        com.google.android.gms.ads.AdLoader.fill = true;
        start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
        // idle lets the billing callback arrive on the main looper before premium is checked; the
        // store has not been paid yet, so nothing changes.
        idle();
        assertFalse(activity.isPremium());
        assertFalse(storedPremium());

        // Now the store reports the product as owned, so the same menu item sets premium and saves
        // it.
        BillingClient.setOwnedForTest("premium_forever", true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove_ads));
        idle();
        assertTrue(activity.isPremium());
        assertTrue(storedPremium());
        assertEquals(View.GONE, banner().getVisibility());
        assertEquals(View.GONE, appLovinBanner());
        assertTrue(activity.nativeAds.isEmpty());
        // With no native ads, position 3 is a sound row (type 0), and position 10 shows its sound
        // with a play icon instead of the lock.
        assertEquals(0, activity.adapter.getItemViewType(3));
        ImageView icon = row(10).findViewById(R.id.sound_icon);
        assertEquals(R.drawable.ic_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertFalse(activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view)
                .getMenu().findItem(R.id.nav_remove_ads).isVisible());
        // a change of premium asks for a rating
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.codemybrainsout.ratingdialog.RatingDialog);
    }

    @Test
    public void ownedPurchaseFoundAtStartMakesPremiumWithoutAds() {
        BillingClient.setOwnedForTest("premium_forever", true);
        start();
        assertTrue(activity.isPremium());
        assertTrue(storedPremium());
        // Owned at startup, so no banner is ever put into the container.
        assertNull(banner());
        assertEquals(View.GONE, appLovinBanner());
        // Row 10 holds a locked sound for free users; premium can play it.
        row(10).findViewById(R.id.sound_icon).performClick();
        assertTrue(service.isPlaying());
    }

    @Test
    public void storedPremiumIsKeptOnlyWhileTheStoreOwnsIt() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("premiumForever", true).apply();
        BillingClient.setOwnedForTest("premium_forever", true);
        start();
        // no change: nothing asks for a rating
        assertNull(ShadowDialog.getLatestDialog());
        // Destroyed before the next start, which finds that the store no longer owns the product
        // and clears the saved flag.
        controller.pause().stop().destroy();

        BillingClient.setOwnedForTest("premium_forever", false);
        start();
        assertFalse(activity.isPremium());
        assertFalse(storedPremium());
    }

    @Test
    public void bannerFallsBackToAppLovinOnNoFill() {
        start();
        // With AdMob unfilled, the first view in the ad container stays visible and the AppLovin
        // banner is shown as well.
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(View.VISIBLE, appLovinBanner());
        AdView.fill = true;
        start();
        assertEquals(View.GONE, appLovinBanner());
        // The configuration given to MobileAds lists a test device id.
        assertTrue(MobileAds.getRequestConfiguration().getTestDeviceIds().contains("B3EEABB8EE11C2BE770B684D95219ECB"));
    }

    @Test
    public void adMobInterstitialPausesPlaybackAndResumesItWhenClosed() {
        InterstitialAd.fill = true;
        start();
        list().performItemClick(null, 0, 0);
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(service.isPlaying());
        // true means an ad was shown; showing it pauses playback, and idling lets the ad close and
        // playback resume.
        assertTrue(activity.showInterstitial(true));
        assertFalse(service.isPlaying());
        idle();
        assertTrue(service.isPlaying());
    }

    @Test
    public void interstitialThatFailsToShowResumesPlaybackAndLoadsTheNext() {
        InterstitialAd.fill = true;
        InterstitialAd.showFails = true;
        start();
        list().performItemClick(null, 0, 0);
        activity.findViewById(R.id.play_pause_button).performClick();
        // Switching the fills before the call means the reload after the failed show can only come
        // from AppLovin.
        InterstitialAd.fill = false;
        AppLovinSdk.fill = true;
        assertTrue(activity.showInterstitial(true));
        assertFalse(service.isPlaying());
        idle();
        assertTrue(service.isPlaying());
        // the failed ad is dropped and the next load falls back to AppLovin
        assertNotNull(AppLovinSdk.getInstance(app).readyInterstitial);
    }

    @Test
    public void appLovinInterstitialStandsInWhenAdMobHasNone() {
        AppLovinSdk.fill = true;
        start();
        list().performItemClick(null, 0, 0);
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(activity.showInterstitial(true));
        assertFalse(service.isPlaying());
        // With no fill, the reload after the ad closes finds nothing, so the next request shows no
        // ad and returns false.
        AppLovinSdk.fill = false;
        idle();
        assertTrue(service.isPlaying());
        assertFalse(activity.showInterstitial(true));
    }

    @Test
    public void premiumUsersGetNoInterstitial() {
        InterstitialAd.fill = true;
        BillingClient.setOwnedForTest("premium_forever", true);
        start();
        // Even with an AdMob ad filled, a premium user gets false.
        assertFalse(activity.showInterstitial(false));
    }

    @Test
    public void appBrainExitAdHoldsTheFirstBackForNonPremium() {
        com.appbrain.w.fill = true;
        start();
        // The first back press shows the AppBrain exit ad and keeps the activity open; the second
        // press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
