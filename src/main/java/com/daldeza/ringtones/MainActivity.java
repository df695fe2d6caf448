package com.daldeza.ringtones;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

/**
 * The launcher activity: the sound list, with ads on, and premium bought and checked through the
 * billing client.
 */
public class MainActivity extends SoundListActivity {

    private static final String PREMIUM_PRODUCT_ID = "premium_forever";
    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before BaseAdActivity posts initAds.
        adsEnabled = true;
        // Built before super.onCreate, so U0 and buyPremium never find it null.
        billingClient = new BillingClient(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Asks the store whether premium is owned. The answer arrives on the main looper, after
     * onCreate has built the locked positions.
     */
    @Override
    protected void U0() {
        billingClient.queryOwned(PREMIUM_PRODUCT_ID, this::setPremiumForever);
    }

    @Override
    protected void buyPremium() {
        // Only a paid purchase sets premium. A cancelled or failed one leaves both the field and
        // the stored flag as they were.
        billingClient.launchPurchase(this, PREMIUM_PRODUCT_ID, paid -> {
            if (paid) {
                setPremiumForever(true);
            }
        });
    }

    /**
     * Field and stored "premiumForever" flag change together. The start-up query also passes
     * false, so a stored premium the store no longer owns is cleared.
     */
    private void setPremiumForever(boolean owned) {
        premiumForever = owned;
        savePremiumStatus("premiumForever", owned);
    }

    @Override
    protected void onPremiumChanged() {
        // Premium drops the native ad rows and a return to free reloads them. Banners and both
        // menus then follow the new state.
        if (isPremium()) {
            resetNativeAds();
        } else {
            refreshNativeAds();
        }
        hideAdViewsIfDisabled();
        invalidateOptionsMenu();
        updateNavigationMenu();
    }

    @Override
    protected void onLockedItemClick(int position) {
        showMessageDialog(this, getString(R.string.sound_locked_message));
    }

    @Override
    public void loadSecondaryAds() {
        // No placement beyond the base's banner, native and interstitial ads.
    }

    @Override
    public void onTrackSelected(int trackPosition) {
        showDetailPanel(trackPosition);
    }

    @Override
    public void onPlaybackChanged() {
        adapter.notifyDataSetChanged();
    }
}
