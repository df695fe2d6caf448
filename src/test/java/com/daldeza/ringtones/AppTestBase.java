/*
 * Shared setup for the app's Robolectric tests. resetStandIns runs before each test and sets the
 * static ad and billing switches back to no fill, no failed show and not owned. start then creates
 * the player service, registers its binder for binding, builds MainActivity through create, start
 * and resume, and idles the looper. Tests call start one or more times and then read the list,
 * rows and started intents through the helpers.
 */
package com.daldeza.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts MainActivity as Android would, with the player service that it binds to. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SoundPlayerService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetStandIns() {
        app = RuntimeEnvironment.getApplication();
        // These switches are static, so a value set by one test would carry into the next; each
        // test turns on only the fills it needs.
        AdView.fill = false;
        AdLoader.fill = false;
        InterstitialAd.fill = false;
        InterstitialAd.showFails = false;
        AppLovinSdk.fill = false;
        AppLovinSdk.getInstance(app).readyInterstitial = null;
        com.appbrain.w.fill = false;
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        // Not owned by default, so the query made at startup leaves premium off unless a test sets
        // ownership before calling start.
        BillingClient.setOwnedForTest("premium_forever", false);
        // The set-as tests expect copies in the public ringtone and notification directories, and
        // writing there needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device decodes every sound as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected MainActivity start() {
        service = Robolectric.buildService(SoundPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundPlayerService.class), service.onBind(null));
        // Each call makes a new service and activity without destroying the previous ones; shared
        // preferences persist within a test, and the tests that start the app several times rely
        // on this to count launches.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper past the 500 ms ad start. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected ListView list() {
        return activity.findViewById(R.id.sound_list);
    }

    /** The row as the adapter draws it at that list position. */
    protected View row(int position) {
        // A null convertView makes the adapter inflate a fresh row, so the result does not depend
        // on which rows the ListView has laid out or scrolled to.
        return activity.adapter.getView(position, null, list());
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
