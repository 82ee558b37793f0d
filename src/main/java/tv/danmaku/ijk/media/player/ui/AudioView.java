/*
 * Audio-only player view that mirrors play state to an attached AudioController, picks the next
 * track from the controller's play mode, and links playback to the system through a notification,
 * a MediaSession and a broadcast receiver. Those three do nothing until bindService is called with
 * a started MusicService, since each returns early while mBindService is false. Transport actions
 * from the session and from notification buttons pass through checkIsPlayer first. Audio route
 * changes such as Bluetooth disconnects, headset unplugging or the noisy-audio broadcast pause
 * playback.
 */
package tv.danmaku.ijk.media.player.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Random;

import app.util.Logger;
import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.controller.AudioController;
import tv.danmaku.ijk.media.player.music.MusicNotificationManager;
import tv.danmaku.ijk.media.player.music.MusicService;
import tv.danmaku.ijk.media.player.music.Song;
import tv.danmaku.ijk.media.player.utils.PlayerUtils;

public class AudioView extends BasePlayerView {

    protected AudioController mAudioController;
    private NotificationReceiver mNotificationActionsReceiver;

    // MediaSession
    private MediaSessionCompat mMediaSession;

    private MusicService mMusicService;

    private MusicNotificationManager mMusicNotificationManager;

    /**
     * Set by bindService and never reset to false in this class.
     */
    private boolean mBindService = false;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setPlayState(int playState) {
        // The controller is told of every state change so its UI follows playback; without one
        // only the field changes.
        mCurrentPlayState = playState;
        if (mAudioController != null) {
            mAudioController.setPlayState(playState);
        }
    }

    @Override
    public void playRandom() {
        // Uniform index from 0 to size - 1 of the URL list, so the current track can be chosen
        // again.
        playByIndex(new Random().nextInt(mUrls.size()));
    }

    @Override
    public void replay(boolean resetPosition) {
        if (resetPosition) {
            // The stored position is kept for startPrepare unless a rewind is requested.
            mCurrentPosition = 0;
        }
        startPrepare(true);
    }


    /**
     * 设置控制器
     *
     * @param controller controller
     */
    public void setAudioController(AudioController controller) {
        // The previous controller is taken out first so repeated calls don't stack two controllers
        // in the container.
        mPlayerContainer.removeView(mAudioController);
        this.mAudioController = controller;
        if (mAudioController != null) {
            // The controller gets this view as its player and is then added to fill the whole
            // container.
            mAudioController.setMediaPlayer(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mPlayerContainer.addView(mAudioController, params);
        }
    }


    /**
     * 创建 play pause notification
     * 更新 Notification
     */
    private void updateNotification() {
        if (mBindService) {
            // Reposting under NOTIFICATION_ID replaces the service's notification instead of
            // adding a second one.
            mMusicNotificationManager.getNotificationManager().notify(MusicNotificationManager.NOTIFICATION_ID, mMusicNotificationManager.createNotification());
        }
    }

    @Override
    protected void startPlay() {
        initPlayer();
        startPrepare(false);
        // Expects a controller set through setAudioController; the album art starts rotating once
        // preparation begins.
        mAudioController.rotateAlbum();
    }

    @Override
    protected void startPrepare(boolean reset) {
        super.startPrepare(reset);
        // After the base preparation, the controller shows the title, the localized unknown-singer
        // text and an empty image; nothing is shown when no URL is set.
        Song song = getCurrentSong();
        if (song != null) {
            mAudioController.setPlayMessage(song.title,song.artistName,song.image);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Refreshed once prepared so the notification reflects the new track and state.
        updateNotification();
    }

    /**
     * 初始化MediaSession
     */
    private void initMediaSession(Context context) {
        // Each call builds a new session; its callbacks route to this view's own play, pause and
        // skip methods.
        mMediaSession = new MediaSessionCompat(getContext(), "AudioPlayer");
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public void onPlay() {
                // Play only resumes a loaded, paused track; onStop below acts the same as onPause.
                if (checkIsPlayer() && getCurrentSong() != null && !isPlaying()) {
                    resume();
                }
            }

            @Override
            public void onPause() {
                if (checkIsPlayer() && getCurrentSong() != null && isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onSkipToNext() {
                if (checkIsPlayer()) {
                    playNext(false);
                }
            }

            @Override
            public void onSkipToPrevious() {
                if (checkIsPlayer()) {
                    playPre(false);
                }
            }

            @Override
            public void onStop() {
                if (checkIsPlayer() && getCurrentSong() != null && isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onSeekTo(long pos) {

            }
        });
        mMediaSession.setActive(true);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Metadata uses getCurrentSong, or empty strings when nothing is loaded.
        updateMetaData(getCurrentSong(), context);
    }

    private void updateMetaData(Song song, Context context) {
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        // Album art always comes from PlayerUtils.songArt, not from the song's image field.
        Bitmap bitmap = PlayerUtils.songArt(context);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song == null ? "" : song.artistName);
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song == null ? "" : song.title);
        mMediaSession.setMetadata(builder.build());
    }

    @Override
    public boolean playNext(boolean force) {
        // Random mode ignores force and list order: both directions jump to a random index and
        // report success.
        if (mAudioController.getCurrentPlayMode() == AudioController.PLAY_RANDOM) {
             playRandom();
            return true;
        }else {
            return super.playNext(force);
        }
    }

    @Override
    public boolean playPre(boolean force) {
        if (mAudioController.getCurrentPlayMode() == AudioController.PLAY_RANDOM) {
            playRandom();
            return true;
        }else {
            return super.playPre(force);
        }
    }

    public void bindService(MusicService service) {
        mMusicService = service;
        // Reads the manager created in the service's onStartCommand, so the service must have been
        // started before this call or the manager is null.
        mMusicNotificationManager = mMusicService.getMusicNotificationManager();
        mBindService = true;
    }


    public void registerNotificationActionsReceiver(boolean isRegister) {
        if (isRegister) {
            registerActionsReceiver();
        } else {
            unregisterActionsReceiver();
        }
    }

    public MediaSessionCompat getMediaSession(Context context) {
        // Null until bindService; after that a fresh session is built on every call.
        if (!mBindService) return null;
        initMediaSession(context);
        return mMediaSession;
    }

    private void playOrPauseAudio() {
        if(isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    private void registerActionsReceiver() {
        // Registers only when bound, matching the guard in unregisterActionsReceiver.
        if (!mBindService) return;
        mNotificationActionsReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        // Three custom actions for the notification buttons, followed by system audio-route
        // broadcasts.
        filter.addAction("com.videodownloader.freevideodownloadhelper.action.PREV");
        filter.addAction("com.videodownloader.freevideodownloadhelper.action.PLAYPAUSE");
        filter.addAction("com.videodownloader.freevideodownloadhelper.action.NEXT");
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered on the view's context, so release or
        // registerNotificationActionsReceiver(false) has to unregister it.
        getContext().registerReceiver(mNotificationActionsReceiver, filter);
    }

    @Override
    public void pause() {
        // After the base pause the album animation stops and the notification is refreshed; resume
        // follows the same order.
        super.pause();
        mAudioController.pauseAnimation();
        updateNotification();
    }

    @Override
    public void onCompletion() {
        // At the end of a track the position resets and the controller's play mode picks what
        // follows: loop replays from 0, random jumps to a random index, and any other mode
        // advances with playNext(false).
        setPlayState(STATE_PLAYBACK_COMPLETED);
        mCurrentPosition = 0;
        int playMode = mAudioController.getCurrentPlayMode();
        if (playMode == AudioController.PLAY_LOOP) {
            replay(true);
        } else if (playMode == AudioController.PLAY_RANDOM) {
            playRandom();
        } else {
            playNext(false);
        }
    }

    @Override
    public void resume() {
        super.resume();
        mAudioController.resumeAnimation();
        updateNotification();
    }

    @Override
    public void release() {
        super.release();
        // Unlike pause and resume, this tolerates a missing controller.
        if (mAudioController != null) mAudioController.stopAnimation();
        unregisterActionsReceiver();
    }

    private void unregisterActionsReceiver() {
        if (!mBindService) return;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here instead of propagating.
        if (mMusicService == null || mNotificationActionsReceiver == null) return;
        try {
            getContext().unregisterReceiver(mNotificationActionsReceiver);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    @Override
    public Uri getCurUri() {
        // Null rather than an empty Uri when no URL is set.
        return !TextUtils.isEmpty(mCurrentUrl) ? Uri.parse(mCurrentUrl) : null;
    }

    public Song getCurrentSong(){
        // A new Song is built on each call from the current URL and title, with duration -1, the
        // unknown-singer string and an empty image.
        if (TextUtils.isEmpty(mCurrentUrl)) return null;
        return new Song(getTitle(), -1,
                mCurrentUrl,
                getContext().getResources().getString(R.string.ijkplayer_singer_unknown),
                "");
    }


    private boolean checkIsPlayer() {
        // Without a player the user gets a short toast and the calling action is dropped.
        boolean hasPlayer = mMediaPlayer != null;
        if (!hasPlayer) {
            Toast.makeText(getContext(),"Play a song first, please.",Toast.LENGTH_SHORT).show();
        }
        return hasPlayer;
    }

    private class NotificationReceiver extends BroadcastReceiver {
        NotificationReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;
            switch (action) {
                case "com.videodownloader.freevideodownloadhelper.action.PREV":
                    if (checkIsPlayer()) playPre(false);
                    break;
                case "com.videodownloader.freevideodownloadhelper.action.NEXT":
                    if (checkIsPlayer()) playNext(false);
                    break;
                case "com.videodownloader.freevideodownloadhelper.action.PLAYPAUSE":
                    if (checkIsPlayer()) {
                        playOrPauseAudio();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // Bluetooth events pause or resume only when a track is loaded, so a connect
                    // never starts playback from nothing.
                    if (getCurrentSong() != null && isPlaying()) pause();
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    if (getCurrentSong() != null && !isPlaying()) resume();
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    if (getCurrentSong() != null) {
                        // The headset extra "state" is 0 when unplugged and 1 when plugged; a
                        // missing extra yields -1 and falls through to default.
                        int state = intent.getIntExtra("state", -1);
                        switch (state) {
                            case 0:
                                // Unplugging pauses unconditionally, while plugging in resumes
                                // only a paused track.
                                pause();
                                break;
                            case 1:
                                if (!isPlaying()) resume();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    // Output about to switch to the speaker pauses playback, whether or not a
                    // track is loaded.
                    if (isPlaying()) pause();
                    break;
            }
        }
    }

}
