/*
 * Plays bundled raw sounds in a foreground media service with a media-style notification and a
 * MediaSessionCompat whose callbacks turn notification and media-button presses into playTrack,
 * pausePlayback and stopPlayback. Activities in the same process bind through SoundBinder and call
 * those methods directly. One MediaPlayer exists at a time and is rebuilt on every playTrack;
 * currentTrack, set there, feeds the notification title and the session's play command.
 * startForeground and notify share notification id 9, so each state change replaces the same
 * notification.
 */
package com.daldeza.ringtones;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.ArrayList;
import java.util.List;

public class SoundPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnErrorListener {

    private MediaSessionCompat mediaSession;
    private MediaPlayer mediaPlayer;
    /**
     * Zero-based index into both sounds_array and sound_titles; the raw resource name is built
     * from index + 1.
     */
    private int currentTrack = 0;
    private final IBinder binder = new SoundBinder();
    private Action playAction;
    private Action pauseAction;
    private Action stopAction;

    private int soundsArrayId = 0;

    public int getCurrentTrack() {
        return currentTrack;
    }

    private Notification buildNotification() {

        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
        // Each build also pushes the current title into the session metadata.
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getResources().getStringArray(R.array.sound_titles)[currentTrack]);
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name));
        mediaSession.setMetadata(metadataBuilder.build());

        Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0,
                startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Actual notification with media style:
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(getSessionToken());
        // Action 0 is Play or Pause and action 1 is Stop, so both appear in the collapsed view.
        mediaStyle.setShowActionsInCompactView(0,1);
        mediaStyle.setShowCancelButton(true);
        // The cancel button and swiping the notification away both send ACTION_STOP through
        // MediaButtonReceiver, which reaches MediaSessionCallback.onStop.
        mediaStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        // Must match the channel id registered in createNotificationChannel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_1");

        builder.setStyle(mediaStyle);

        builder.setContentTitle( getResources().getStringArray(R.array.sound_titles)[currentTrack]);
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.drawable.ic_notification : R.mipmap.ic_launcher);

        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));
        // Make visible on lock screen
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // Shows Pause while the player is running and Play otherwise.
        builder.addAction(isPlaying() ? pauseAction : playAction);
        builder.addAction(stopAction);

        return builder.build();

    }

    public boolean isPlaying() {
        // False before the first track and after stopPlayback, when no player exists.
        if (mediaPlayer == null)
            return false;

        return mediaPlayer.isPlaying();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, so browser connections are accepted; onLoadChildren
        // always returns an empty list.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> browserList = new ArrayList<>();
        result.sendResult(browserList);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the local SoundBinder, so callers in this process get the service
        // object itself.
        return binder;
    }

    public class SoundBinder extends Binder {
        public SoundPlayerService getService() {
            return SoundPlayerService.this;
        }
    }

    private void preparePlayer(int trackIndex, boolean looping) {

        // Maps track index 0 to raw resource s1, index 1 to s2, and so on.
        int resId = getResources().getIdentifier("s" + (trackIndex + 1), "raw", getPackageName());

        // The previous player is released first, so only one player holds audio resources.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // MediaPlayer.create returns null on failure, which leaves mediaPlayer null and makes
        // playTrack skip start.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(looping);
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnErrorListener(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ZDNPLX_MEDIA", "onCreate");

        // The channel must exist before onStartCommand posts the first notification on Android 8
        // and later.
        createNotificationChannel();

        mediaSession = new MediaSessionCompat(this, "MusicService");

        mediaSession.setCallback(new MediaSessionCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Set the session's token so that client activities can communicate with it.
        setSessionToken(mediaSession.getSessionToken());

        // These actions send media-button intents back to this service, where the session callback
        // handles them.
        playAction = new Action(R.drawable.ic_play, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new Action(R.drawable.ic_pause, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE));
        stopAction = new Action(R.drawable.ic_stop, "Stop", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP));

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // Only declares the supported actions; no playing or paused state is set here.
        stateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_STOP
        );

        mediaSession.setPlaybackState(stateBuilder.build());

        Log.d("ZDNPLX_MEDIA", "onCreate: MusicService creating MediaSession, and MediaNotificationManager");

    }

    @Override
    public void onDestroy() {

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("ZDNPLX_MEDIA", "MediaPlayer onError what=" + what + " extra=" + extra);
        mp.reset();
        return true;
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onPlay");
            // Restarts currentTrack from the beginning with looping on, since playTrack creates a
            // new player rather than resuming the paused one.
            playTrack(getCurrentTrack(), true);
        }

        @Override
        public void onPause() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onPause");
            pausePlayback();
        }

        @Override
        public void onStop() {
            Log.d("ZDNPLX_MEDIA", "MediaSessionCallback onStop");
            stopPlayback();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ZDNPLX_MEDIA", "onStartCommand");
        // Runs on every start command, so the service is in the foreground before it handles the
        // media-button intent; START_STICKY asks the system to recreate the service after it is
        // killed.
        startForeground(9, buildNotification());
        MediaButtonReceiver.handleIntent(mediaSession, intent);

        return START_STICKY;
    }

    public void createNotificationChannel() {
        // Android 8 and later only, as earlier versions have no channels; low importance means the
        // notification is posted without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name) + " Notification Chanel";
            String description = "Chanel for Playback notifications";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel("CHANNEL_1", name, importance);

            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void playTrack(int trackIndex, boolean looping) {

        // The sound list is looked up by name on each call; an index at or past its length wraps
        // to 0, so index 12 with 12 entries plays track 0.
        soundsArrayId = getResources().getIdentifier("sounds_array", "array", getPackageName());


        if (trackIndex >= getResources().getStringArray(soundsArrayId).length) {
            trackIndex = 0;
        }

        // Set before preparing, so buildNotification shows the new title.
        currentTrack = trackIndex;

        preparePlayer(trackIndex, looping);

        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Runs after start, so the notification is built while isPlaying is true and shows
            // Pause.
            startForeground(9, buildNotification());
        }
    }

    public void pausePlayback() {

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reposted under id 9, so the same notification now offers Play while the service stays in
        // the foreground.
        mNotifyMgr.notify(9, buildNotification());

    }

    public void stopPlayback() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Leaves the foreground state and removes the notification.
        stopForeground(true);
    }
}
