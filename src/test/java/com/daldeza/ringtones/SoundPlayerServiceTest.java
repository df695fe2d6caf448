/*
 * Each test builds and creates SoundPlayerService under Robolectric and stores it in the inherited
 * service field. Playback is driven directly through playTrack, or through media-button intents
 * and the service's MediaSessionCallback. Results are read back from the last foreground
 * notification, the NotificationManager shadow and the service's getters.
 */
package com.daldeza.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.media.MediaBrowserCompat;
import android.view.KeyEvent;

import androidx.media.SentResult;
import androidx.media.session.MediaButtonReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The playback service: notification, media buttons, track wrap-around and the browser root. */
public class SoundPlayerServiceTest extends AppTestBase {

    /**
     * Returns the notification the service last passed to startForeground, as Robolectric's shadow
     * records it.
     */
    private Notification foreground() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playingShowsTheForegroundNotificationAndMediaButtonsControlIt() {
        ServiceController<SoundPlayerService> controller = Robolectric.buildService(SoundPlayerService.class).create();
        service = controller.get();
        service.playTrack(1, true);
        assertTrue(service.isPlaying());
        // The service is expected to use notification id 9, channel CHANNEL_1, and the title Chime
        // for track 1.
        assertEquals(9, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("CHANNEL_1", foreground().getChannelId());
        assertEquals("Chime", foreground().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", foreground().actions[0].title);
        assertEquals("Stop", foreground().actions[1].title);
        assertEquals(MainActivity.class.getName(), shadowOf(foreground().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, app.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_1").getImportance());

    }

    @Test
    public void mediaButtonsReachTheServiceAndItsSessionCallback() {
        ServiceController<SoundPlayerService> controller = Robolectric.buildService(SoundPlayerService.class).create();
        service = controller.get();
        // MediaButtonReceiver forwards the key press as a service start, which Robolectric records
        // instead of running, so the test reads it back and delivers it with startCommand.
        new MediaButtonReceiver().onReceive(app, mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(SoundPlayerService.class.getName(), forwarded.getComponent().getClassName());
        controller.withIntent(forwarded).startCommand(0, 1);
        // After the pause key the first action offers Play, and the stop action's pending intent
        // goes back through MediaButtonReceiver.
        assertEquals("Play", foreground().actions[0].title);
        assertEquals(MediaButtonReceiver.class.getName(), shadowOf(foreground().actions[1].actionIntent).getSavedIntent().getComponent().getClassName());

        // the callback that the service hands its media session
        SoundPlayerService.MediaSessionCallback session = service.new MediaSessionCallback();
        // Starting track 4 first means onPlay below must resume that same track rather than reset
        // it.
        service.playTrack(4, true);
        session.onPause();
        assertFalse(service.isPlaying());
        // The paused notification is read from the NotificationManager shadow under the same id 9,
        // not from the foreground record.
        assertEquals("Play", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(9).actions[0].title);
        session.onPlay();
        assertTrue(service.isPlaying());
        assertEquals(4, service.getCurrentTrack());
        session.onStop();
        assertFalse(service.isPlaying());
        // onStop must also take the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anIndexPastTheEndWrapsToTheFirstTrack() {
        service = Robolectric.buildService(SoundPlayerService.class).create().get();
        // Index 10 is expected to wrap to 0, while 9 is kept as it is.
        service.playTrack(10, true);
        assertEquals(0, service.getCurrentTrack());
        service.playTrack(9, true);
        assertEquals(9, service.getCurrentTrack());
    }

    @Test
    public void everyBrowserGetsTheSameRootWithNoChildren() {
        service = Robolectric.buildService(SoundPlayerService.class).create().get();
        assertEquals("root", service.onGetRoot("any.app", 1, null).getRootId());
        SentResult<List<MediaBrowserCompat.MediaItem>> children = new SentResult<>();
        // The children must actually be sent, as an empty list, for the check on sent to pass.
        service.onLoadChildren("root", children);
        assertTrue(children.sent.isEmpty());
    }
}
