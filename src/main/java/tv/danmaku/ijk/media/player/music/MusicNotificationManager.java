/*
 * Builds and posts the playback notification for a MusicService. On Android O and later,
 * createNotification first creates a low-importance channel if it is absent. It then reads the
 * current song from the service's AudioView and the playing flag from the service. It adds
 * previous, play/pause and next actions, each firing a broadcast limited to this package. When the
 * AudioView supplies a media session, that session is attached to the media style and the one held
 * before is released. callNotification posts the result under one fixed ID, so each call replaces
 * the earlier notification.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import tv.danmaku.ijk.media.player.ui.AudioView;

/**
 * 音乐播放通知：标题、歌手，上一首/播放暂停/下一首按钮（广播给 AudioView 的接收器）
 */
public class MusicNotificationManager {
    private static final String CHANNEL_ID = "music_player";
    public static final int NOTIFICATION_ID = 1001001;
    private final MusicService mMusicService;
    private final NotificationManager mNotificationManager;
    /**
     * Session attached to the most recently built notification. It is held so it can be released
     * when a newer session replaces it.
     */
    private MediaSessionCompat mMediaSession;

    public MusicNotificationManager(MusicService musicService) {
        mMusicService = musicService;
        mNotificationManager = (NotificationManager) musicService.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public void callNotification() {
        mNotificationManager.notify(NOTIFICATION_ID, createNotification());
    }

    public Notification createNotification() {
        // Channels are required from API 26. The lookup keeps the channel from being recreated on
        // every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Music player", NotificationManager.IMPORTANCE_LOW));
        }
        AudioView audioView = mMusicService.getAudioView();
        Song song = audioView != null ? audioView.getCurrentSong() : null;
        boolean playing = mMusicService.isPlaying();
        // With no AudioView or no current song, the title and text are empty strings. The
        // notification is ongoing only while playing, so it can be swiped away when paused.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMusicService, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(song != null ? song.title : "")
                .setContentText(song != null ? song.artistName : "")
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent("PREV"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play", actionIntent("PLAYPAUSE"))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent("NEXT"));
        // Indices 0, 1 and 2 are the three actions in the order added, so all of them appear in
        // the compact view.
        android.support.v4.media.app.NotificationCompat.MediaStyle style =
                new android.support.v4.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2);
        MediaSessionCompat session = audioView != null ? audioView.getMediaSession(mMusicService) : null;
        if (session != null) {
            // The held session is released before it is replaced. When the AudioView returns none,
            // the held session and its reference stay as they are.
            if (mMediaSession != null) mMediaSession.release();
            mMediaSession = session;
            style.setMediaSession(session.getSessionToken());
        }
        return builder.setStyle(style).build();
    }

    private PendingIntent actionIntent(String action) {
        // The action name is appended to a fixed action prefix, and setPackage keeps the broadcast
        // inside this app.
        Intent intent = new Intent("com.videodownloader.freevideodownloadhelper.action." + action);
        intent.setPackage(mMusicService.getPackageName());
        // Using the action's hash as the request code gives each button its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a rebuild update the matching existing one rather than create
        // another.
        return PendingIntent.getBroadcast(mMusicService, action.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
