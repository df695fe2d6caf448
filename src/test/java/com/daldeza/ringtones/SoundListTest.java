/*
 * Covers the first screen and playback from the list: the sound rows and their native-ad slots,
 * locked sounds, icon taps that play, pause and switch tracks, the detail panel, interstitial
 * counting and audio focus. List positions and sound indexes differ once ad slots are filled. The
 * tests therefore click list positions and check the service's track numbers and activity fields
 * such as playingPosition and selectedPosition. icon reads which drawable resource a row's icon
 * was made from.
 */
package com.daldeza.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start, the sound list, playback from the rows, the detail panel and locked sounds. */
public class SoundListTest extends AppTestBase {

    private int icon(View row) {
        ImageView icon = row.findViewById(R.id.sound_icon);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so play and
        // locked icons can be told apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private void tapIcon(int position) {
        row(position).findViewById(R.id.sound_icon).performClick();
    }

    @Test
    public void startShowsTheSoundListWithTheServiceBound() {
        start();
        assertEquals("Ringtones", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Twelve rows, with no native ads loaded.
        assertEquals(12, activity.adapter.getCount());
        assertEquals("Bell", ((TextView) list().getChildAt(0).findViewById(R.id.sound_title)).getText());
        assertTrue(activity.serviceBound);
    }

    @Test
    public void adRowsTakeTheirSlotsOnlyOnceNativeAdsHaveLoaded() {
        start();
        // no native ad: slot 3 draws a sound, and positions past it skip the slot
        assertEquals(0, activity.adapter.getItemViewType(3));
        // Ad slots sit at positions 3 and 8. Position 4 maps to index 3 after one slot, position 9
        // maps to index 7 after two, and position 2, before any slot, stays 2.
        assertEquals(2, activity.toSoundIndex(3));
        assertEquals(3, activity.toSoundIndex(4));
        assertEquals(7, activity.toSoundIndex(9));
        assertEquals(2, activity.toSoundIndex(2));

        AdLoader.fill = true;
        start();
        // With fill on, three native ads load and positions 3 and 8 become ad rows (type 1).
        assertEquals(3, activity.nativeAds.size());
        assertEquals(1, activity.adapter.getItemViewType(3));
        assertEquals(1, activity.adapter.getItemViewType(8));
        assertEquals(0, activity.adapter.getItemViewType(4));
        assertEquals(0, activity.adapter.getItemViewType(2));
        NativeAdView ad = (NativeAdView) row(8);
        // Position 8 holds the second native ad.
        assertEquals("Ad 2", ((TextView) ad.findViewById(R.id.ad_headline)).getText());
    }

    @Test
    public void lockedSoundsAreDrawnLockedAndOpenTheLockedMessage() {
        start();
        // sound 9 (index 8) stands at list position 10
        assertEquals(R.drawable.ic_locked, icon(row(10)));
        assertEquals(R.drawable.ic_play, icon(row(7)));
        // Clicking a locked row shows the message and leaves the detail panel closed; tapping its
        // icon plays nothing.
        list().performItemClick(null, 10, 10);
        assertEquals(activity.getString(R.string.sound_locked_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.detailShown);
        tapIcon(10);
        assertFalse(service.isPlaying());
    }

    @Test
    public void rowIconPlaysPausesAndSwitches() {
        start();
        tapIcon(0);
        assertTrue(service.isPlaying());
        // Position 0 maps to track 0, and the activity records the list position that is playing.
        assertEquals(0, service.getCurrentTrack());
        assertEquals(0, activity.playingPosition);
        // the second tap would show an interstitial, but none has loaded
        tapIcon(4);
        assertTrue(service.isPlaying());
        assertEquals(3, service.getCurrentTrack());
        // Tapping the playing row's icon again pauses it, and playingPosition falls back to -1.
        tapIcon(4);
        assertFalse(service.isPlaying());
        assertEquals(-1, activity.playingPosition);
    }

    @Test
    public void interstitialComesOnTheSecondAndEveryTwentiethTapForNonPremium() {
        InterstitialAd.fill = true;
        start();
        tapIcon(0);
        assertTrue(service.isPlaying());
        tapIcon(1);
        // the ad took the tap and stopped playback, without switching the track
        assertFalse(service.isPlaying());
        assertEquals(0, service.getCurrentTrack());
        idle();
        // Tap 2 showed the ad, and idle closed it and resumed track 0. Taps 3 to 19 go to row 1:
        // tap 3 switches to track 1, and taps 4 to 19 toggle it sixteen times, which leaves it
        // playing.
        for (int tap = 3; tap < 20; tap++) {
            tapIcon(1);
        }
        assertTrue(service.isPlaying());
        idle();
        // Tap 20 brings the next ad, which again stops playback without switching; tap 21 then
        // switches to track 2.
        tapIcon(2);
        assertFalse(service.isPlaying());
        assertEquals(1, service.getCurrentTrack());
        tapIcon(2);
        assertEquals(2, service.getCurrentTrack());
    }

    @Test
    public void detailPanelOpensOnARowAndBackClosesIt() {
        start();
        // Position 4 opens the panel for sound index 3, Marimba.
        list().performItemClick(null, 4, 4);
        View panel = activity.findViewById(R.id.detail_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(3, activity.selectedPosition);
        ViewGroup title = activity.findViewById(R.id.sound_title_button);
        assertEquals("Marimba", ((TextView) title.getChildAt(1)).getText());
        activity.findViewById(R.id.play_pause_button).performClick();
        assertTrue(service.isPlaying());
        assertEquals(3, service.getCurrentTrack());
        activity.findViewById(R.id.play_pause_button).performClick();
        assertFalse(service.isPlaying());
        activity.onBackPressed();
        // Back closes the open panel first instead of finishing the activity.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openingAnotherSoundsPanelPausesThePlayingOne() {
        start();
        tapIcon(0);
        // Opening the panel for another row pauses the sound started from row 0.
        list().performItemClick(null, 1, 1);
        assertFalse(service.isPlaying());
        assertEquals(-1, activity.playingPosition);
    }

    @Test
    public void audioFocusLossPausesAndGainDoesNotResume() {
        start();
        tapIcon(0);
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        assertEquals(-1, activity.playingPosition);
        // Regaining focus does not restart what the loss paused.
        activity.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }
}
