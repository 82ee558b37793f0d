/*
 * A video view base that owns one media player, walks it through numbered play states, and plays
 * either a single source or a list of URLs chosen by index. Callers set a source with setUrl,
 * setUrls or setAssetFileDescriptor and then call start. When idle, start hands off to the
 * subclass's startPlay; otherwise it resumes. startPrepare gives the player its data source and
 * calls prepareAsync. The player's events then come back through the listener callbacks:
 * onPrepared seeks to the saved position and starts, onCompletion moves to the next list entry or
 * ends playback, and onSeekComplete retries seeks that land too far off. Most calls are gated on
 * mCurrentPlayState, and the inner AudioFocusHelper pauses and restarts playback as audio focus
 * changes.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.content.MediaUrlTool;

public abstract class BasePlayerView extends AbstractPlayerControl implements IMediaPlayer.PlayerEventListener {
    /**
     * isInPlaybackState rejects ERROR, IDLE, PREPARING and PLAYBACK_COMPLETED, so position,
     * duration, seek and speed calls still work in PREPARED, PLAYING, PAUSED, BUFFERING and
     * BUFFERED.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    /**
     * startPrepare puts this prefix in front of network URLs, and only when the player is an
     * IjkMediaPlayer.
     */
    private static final String ASYNC = "async:";
    protected FrameLayout mPlayerContainer;
    protected int mCurrentPlayState = STATE_IDLE;
    protected AudioFocusHelper mAudioFocusHelper;
    protected AudioManager mAudioManager;
    protected AbstractMediaPlayer mMediaPlayer; //播放器
    protected String mCurrentUrl; // 当前url
    protected Map<String, String> mHeaders;
    protected AssetFileDescriptor mAssetFileDescriptor;
    /**
     * onPrepared seeks here when the value is above zero. It is set by skipPositionWhenPlay and by
     * getCurrentPosition, and is reset to 0 on release and when playback completes.
     */
    protected long mCurrentPosition; //当前的播放位置
    protected boolean mIsLooping;  //是否循环
    protected boolean mIsMute; //是否静音

    //播放多个视频时使用的变量：
    protected List<String> mUrls;
    /**
     * Index into mUrls of the entry held in mCurrentUrl.
     */
    protected int curPlayerIndex;
    /**
     * Target of the last seekTo, kept until a seek lands within 3 seconds of it. curSeekCount
     * counts the re-issued seeks for that target.
     */
    private long curSeekPos;
    private int curSeekCount=0;

    public BasePlayerView(Context context) {
        this(context, null);
    }

    public BasePlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BasePlayerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * 获取上一次播放视频的index
     */
    private int getPrePlayIndex(boolean isPlayList) {
        // Steps back one entry. Below zero it wraps to the last entry only when isPlayList is set,
        // and otherwise returns -1, which playByIndex rejects. Example: with 3 URLs at index 0, -1
        // becomes 2 when wrapping. If mUrls is null or empty, the current index comes back
        // unchanged.
        int destIndex = curPlayerIndex;
        if (mUrls != null) {
            int size = mUrls.size();
            if (size > 0) {
                //上一个，列表循环
                destIndex = curPlayerIndex - 1;
                if (destIndex < 0) {
                    if (isPlayList && size > 0) {
                        destIndex = destIndex + size;
                    } else {
                        destIndex = -1;
                    }
                }
            }
        }
        return destIndex;
    }

    /**
     * 播放完成逻辑
     */
    private void playCompleted() {
        // Passing false means completion never wraps, so finishing the last entry ends playback.
        // With a single URL from setUrl, the next index 1 is at or past size 1, so it becomes -1
        // and the COMPLETED branch runs.
        boolean played = playByIndex(getNextPlayIndex(false));
        if (!played) {
            setPlayState(STATE_PLAYBACK_COMPLETED);
            setKeepScreenOn(false);
            // Cleared so that a later prepare does not seek back to where the finished video
            // ended.
            mCurrentPosition = 0;
        }
    }

    /**
     * Re-issues the seek to the same target. It is only called from onSeekComplete, which checks
     * the count first.
     */
    private void repeatSeekTo() {
        curSeekCount++;
        mMediaPlayer.seekTo(curSeekPos);
    }

    @Override
    public int getBufferedPercentage() {
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    public String getCurPlayUrl() {
        return mCurrentUrl;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Side effect: this caches the position, and onPrepared seeks back to it after the
            // next prepare.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState()) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * 获取下一个播放视频的index
     */
    protected int getNextPlayIndex(boolean isPlayList) {
        // Steps forward one entry, wrapping past the end only when isPlayList is set. Example:
        // with 3 URLs at index 2, 3 becomes 0 when wrapping and -1 when not.
        int destIndex = curPlayerIndex;
        if (mUrls != null) {
            int size = mUrls.size();
            if (size > 0) {
                //下一个，列表循环
                destIndex = curPlayerIndex + 1;
                if (destIndex >= size) {
                    if (isPlayList && size > 0) {
                        destIndex = destIndex - size;
                    } else {
                        destIndex = -1;
                    }
                }
            }
        }
        return destIndex;
    }

    @Override
    public long getTcpSpeed() {
        return mMediaPlayer != null ? mMediaPlayer.getTcpSpeed() : 0;
    }

    @Override
    public String getTitle() {
        return MediaUrlTool.getNameOfUrl(mCurrentUrl);
    }

    /**
     * 初始化播放器
     */
    protected void initPlayer() {
        // Looping is copied from mIsLooping, so a setLooping call made before the player exists
        // still takes effect here.
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.bindVideoView(this);
        mMediaPlayer.initPlayer();
        mMediaPlayer.setLooping(mIsLooping);
    }

    protected void initView() {
        // A black, full-size container that is added as a child of this view.
        mPlayerContainer = new FrameLayout(getContext());
        mPlayerContainer.setBackgroundColor(Color.BLACK);
        //添加视频界面到Container中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mPlayerContainer, params);
    }

    protected boolean isInIdleState() {
        // A missing player also counts as idle, which makes start go through startPlay.
        return mMediaPlayer == null || mCurrentPlayState == STATE_IDLE;
    }

    public boolean isInPauseState() {
        // True in every state other than PLAYING, including PREPARING and ERROR.
        return mMediaPlayer != null && mCurrentPlayState != STATE_PLAYING;
    }

    public boolean isInPlaybackState() {
        return (mMediaPlayer != null
                && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED);
    }

    /**
     * 是否处于正在播放的状态
     */
    @Override
    public boolean isPlaying() {
        // Needs both the view state and the player's own report, so a player running in an
        // excluded state still reads as not playing.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void onCompletion() {
        playCompleted();
    }

    /**
     * 处理错误回调监听器
     */
    @Override
    public void onError() {
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    /**
     * 准备完成监听器
     */
    @Override
    public void onPrepared() {
        // PREPARED is set first so that isInPlaybackState passes and the following seekTo is not
        // ignored.
        setPlayState(STATE_PREPARED);

        //从上次的保存位置播放
        if (mCurrentPosition > 0) {
            seekTo(mCurrentPosition);
        }
        startInPlaybackState();
    }

    @Override
    public void onSeekComplete() {
        // Only seeks with a positive target are checked. A landing within 3000 ms clears the
        // tracking. Otherwise the seek is re-issued while curSeekCount is at most 3, which allows
        // up to four retries. Example: target 60000, landed 55000, a diff of 5000, so it retries.
        if (curSeekPos > 0) {
            long diff = Math.abs(mMediaPlayer.getCurrentPosition() - curSeekPos);
            if (diff <= 3 * 1000) {
                //相差在3秒内，则复位。
                curSeekPos = 0;
                curSeekCount = 0;
            } else if (curSeekCount <= 3) {
                repeatSeekTo();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * This class reads mCurrentPlayState but never assigns it beyond its initial value, so every
     * gate here depends on how implementations record the state passed in.
     */
    protected abstract void setPlayState(int playState);

    @Override
    public void pause() {
        // Only acts while actually playing, and then gives up audio focus.
        if (isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
            if (mAudioFocusHelper != null) mAudioFocusHelper.abandonFocus();
        }
    }

    protected boolean playByIndex(int index) {
        // A negative index from the index helpers means there is nothing to play, and the caller
        // gets false. Otherwise the state is reset to IDLE before replay(true).
        if (index >= 0 && mUrls != null) {
            curPlayerIndex = index;
            mCurrentUrl = mUrls.get(curPlayerIndex);
            setPlayState(STATE_IDLE);
            replay(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean playNext(boolean isPlayList) {
        return playByIndex(getNextPlayIndex(isPlayList));
    }

    @Override
    public boolean playPre(boolean isPlayList) {
        return playByIndex(getPrePlayIndex(isPlayList));
    }

    public void release() {
        // Nothing happens when there is no player or the state is already IDLE. The helper is
        // dropped so the next start builds a new one and fetches the AudioManager again.
        if (!isInIdleState()) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // 关闭保持屏幕长亮
            setKeepScreenOn(false);
            if (mAudioFocusHelper != null) {
                mAudioFocusHelper.abandonFocus();
                mAudioFocusHelper = null;
                mAudioManager = null;
            }
            mCurrentPosition = 0;
            setPlayState(STATE_IDLE);
        }
    }

    @Override
    public void resume() {
        // Restarts only a prepared player that is not running, and asks for focus again.
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            startInPlaybackState();
            if (mAudioFocusHelper != null) mAudioFocusHelper.requestFocus();
        }
    }

    @Override
    public void seekTo(long time) {
        if (isInPlaybackState()) {
            // Recording the target and resetting the retry count lets onSeekComplete check where
            // this seek landed.
            curSeekPos = time;
            curSeekCount = 0;
            mMediaPlayer.seekTo(time);
        }
    }

    public void setAssetFileDescriptor(AssetFileDescriptor assetFileDescriptor) {
        mAssetFileDescriptor = assetFileDescriptor;
    }

    /**
     * 设置是否循环播放
     */
    public void setLooping(boolean isLooping) {
        mIsLooping = isLooping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (isInPlaybackState()) {
            mMediaPlayer.setSpeed(speed);
        }
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Replaces any playlist with a one-entry list. Wrapping next or previous then lands on index 0
     * again.
     */
    public void setUrl(String url, Map<String, String> headers) {
        mCurrentUrl = url;
        mHeaders = headers;
        mUrls = new ArrayList<>();
        mUrls.add(mCurrentUrl);
        curPlayerIndex = 0;
    }

    public void setUrls(List<String> videoUrlList, int playIndex) {
        // An out-of-range index leaves everything unchanged. Otherwise the caller's list object is
        // kept as is, and mHeaders is left untouched.
        if (playIndex < 0 || playIndex >= videoUrlList.size()) {
            return;
        } else {
            mUrls = videoUrlList;
            curPlayerIndex = playIndex;
            mCurrentUrl = mUrls.get(curPlayerIndex);
        }
    }

    /**
     * 设置播放器音量大小
     *
     * @param v1 0-1
     * @param v2 0-1
     */
    public void setVolume(float v1, float v2) {
        // Has no effect before a player exists, and the value is not stored for later.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(v1, v2);
        }
    }

    public void skipPositionWhenPlay(int position) {
        // onPrepared seeks to this value when it is above zero.
        mCurrentPosition = position;
    }

    @Override
    public void start() {
        // The helper and AudioManager are created lazily, so abandonFocus and requestFocus do
        // nothing until the first start.
        if (mAudioFocusHelper == null) {
            mAudioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioFocusHelper = new AudioFocusHelper();
        }
        // In PREPARING, ERROR or COMPLETED neither branch runs, and only focus is requested.
        if (isInIdleState()) {
            startPlay();
        } else if (isInPlaybackState()) {
            resume();
        }
        if (mAudioFocusHelper != null) mAudioFocusHelper.requestFocus();
    }

    protected void startInPlaybackState() {
        // Does no state check of its own; callers check the state before calling it.
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
    }

    /**
     * 开始播放
     */
    protected abstract void startPlay();

    /**
     * Returns silently when there is no player or no source. An asset descriptor wins over
     * mCurrentUrl.
     */
    protected void startPrepare(boolean reset) {
        Context context = getContext();
        if (mMediaPlayer == null) {
            return;
        }
        if (TextUtils.isEmpty(mCurrentUrl) && mAssetFileDescriptor == null) {
            return;
        }
        if (reset) mMediaPlayer.reset();
        if (mAssetFileDescriptor != null) {
            mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor());
        } else {
            Uri videoUri = Uri.parse(mCurrentUrl);
            String scheme = videoUri.getScheme();
            // Any scheme except file and content gets the async: prefix; for example, an http URL
            // becomes async: followed by that URL. Paths with no scheme are used as they are.
            if (!TextUtils.isEmpty(scheme)
                    && !scheme.equalsIgnoreCase("file")
                    && !scheme.equalsIgnoreCase("content")
                    && mMediaPlayer instanceof IjkMediaPlayer) {
                videoUri = Uri.parse(ASYNC + mCurrentUrl);
            }

            // When no User-Agent is given, the default WebView user agent is added. This is put
            // into the same map object that was passed to setUrl.
            if (mHeaders == null || !mHeaders.containsKey("User-Agent")) {
                if (mHeaders == null) {
                    mHeaders = new HashMap<>();
                }
                String value = WebSettings.getDefaultUserAgent(getContext());
                mHeaders.put("User-Agent", value);
            }
            mMediaPlayer.setDataSource(context, videoUri, mHeaders);
        }

        // PREPARING holds until the player calls onPrepared.
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
    }

    @Deprecated
    public void stopPlayback() {
        release();
    }

    /**
     * Holds focus state between callbacks. startRequested marks a focus request that was denied,
     * and pausedForLoss marks a pause caused by losing focus.
     */
    protected class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        private boolean startRequested = false; // 请求焦点未成功，获得焦点后再开始播放
        private boolean pausedForLoss = false; // 因失去焦点而暂停，重新获得焦点后继续播放
        private int currentFocus = AudioManager.AUDIOFOCUS_NONE;

        void abandonFocus() {
            // Does nothing before start has created the AudioManager or after release has cleared
            // it.
            if (mAudioManager == null) return; // not initialized
            startRequested = false;
            currentFocus = AudioManager.AUDIOFOCUS_NONE;
            mAudioManager.abandonAudioFocus(this);
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A repeat of the current focus value is ignored.
            if (currentFocus == focusChange) {
                return;
            }

            currentFocus = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Lost focus for a short time, but it's ok to keep playing
                    // at an attenuated level
                    if (mMediaPlayer != null && isPlaying() && !mIsMute) {
                        mMediaPlayer.setVolume(.1f, .1f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // Gained focus
                    if (startRequested || pausedForLoss) {
                        start();
                        startRequested = false;
                        pausedForLoss = false;
                    }
                    if (mMediaPlayer != null && !mIsMute) {
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Lost focus: pause playback
                    if (isPlaying()) {
                        pausedForLoss = true;
                        pause();
                    }
                    break;
                default:
            }
        }

        /**
         * 请求音频焦点
         */
        void requestFocus() {
            // A denied request sets startRequested, so the later AUDIOFOCUS_GAIN callback starts
            // playback.
            if (currentFocus == AudioManager.AUDIOFOCUS_GAIN) {
                return; // already have audio focus.
            }
            if (mAudioManager == null) return; // not initialized
            // Request audio focus for playback
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result) {
                currentFocus = AudioManager.AUDIOFOCUS_GAIN;
            } else {
                startRequested = true;
            }
        }

    } // end of class AudioFocusHelper
}
