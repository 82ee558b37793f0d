/*
 * Android service that owns the music notification manager and holds the AudioView that plays
 * audio, so clients bound through LocalBinder can reach both. onStartCommand creates the manager
 * and, on Android O and later, moves the service to the foreground with its notification.
 * onDestroy clears the manager, so getMusicNotificationManager returns null before the first start
 * and after destruction. The view is only stored through setAudioView, and isPlaying reads it to
 * decide whether the service stops when the task is removed.
 */
package tv.danmaku.ijk.media.player.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import tv.danmaku.ijk.media.player.ui.AudioView;

/**
 * Service that holds the {@link AudioView} and the music notification.
 */
public class MusicService extends Service {

    private final IBinder mIBinder = new LocalBinder();
    private MusicNotificationManager mMusicNotificationManager;
    private AudioView mAudioView;

    public final AudioView getAudioView() {
        return mAudioView;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    /**
     * Returns the {@link MusicNotificationManager} of this service.
     */
    public MusicNotificationManager getMusicNotificationManager() {
        return mMusicNotificationManager;
    }

    public boolean isPlaying() {
        return mAudioView != null && mAudioView.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mMusicNotificationManager = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new manager is built on every start command, replacing any earlier one.
        mMusicNotificationManager = new MusicNotificationManager(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses NOTIFICATION_ID, the same ID AudioView posts under, so its later updates
            // replace this notification.
            startForeground(MusicNotificationManager.NOTIFICATION_ID, mMusicNotificationManager.createNotification());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stays alive after the task is swiped away only while audio is playing; an unset view
        // counts as not playing.
        if (!isPlaying()) stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    public void setAudioView(AudioView audioView) {
        mAudioView = audioView;
    }

    /**
     * Gives bound clients access to the service.
     */
    public class LocalBinder extends Binder {
        public MusicService getInstance() {
            return MusicService.this;
        }
    }
}
