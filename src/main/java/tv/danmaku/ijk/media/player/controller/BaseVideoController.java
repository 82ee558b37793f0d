/*
 * Base for video control overlays. Subclasses supply the layout, show, hide and the progress
 * display, while this class inflates the layout into itself, holds the player and play state,
 * toggles pause and resume, and formats times. Two runnables do timed work on this view: mFadeOut
 * calls hide, and mShowProgress refreshes progress and posts itself again while the player is
 * playing.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import tv.danmaku.ijk.media.player.ui.AbstractPlayerControl;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * 控制器基类：加载布局，持有播放器，刷新进度，自动隐藏
 */
public abstract class BaseVideoController extends FrameLayout {
    protected View mControllerView;
    protected AbstractPlayerControl mMediaPlayer;
    protected boolean mShowing;
    protected int mDefaultTimeout = 4000;
    protected int mCurrentPlayState;

    protected Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    protected Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                // Aligns the next refresh to the next whole second of playback; e.g. at 12,340 ms
                // it waits 1000 - 340 = 660 ms. The base setProgress returns 0, which gives a
                // steady 1 s.
                postDelayed(mShowProgress, 1000 - (pos % 1000));
            }
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation runs inside the constructor, before subclass fields are set, so getLayoutId
        // must not rely on them.
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        // Passing this as the root attaches the layout, and the returned view is this controller
        // itself.
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
    }

    public void setMediaPlayer(AbstractPlayerControl mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setPlayState(int playState) {
        mCurrentPlayState = playState;
    }

    public abstract void show();

    public abstract void hide();

    protected int setProgress() {
        return 0;
    }

    protected void doPauseResume() {
        // setMediaPlayer must have been called first, since the player is used without a null
        // check.
        if (mCurrentPlayState == BasePlayerView.STATE_PLAYBACK_COMPLETED || mCurrentPlayState == BasePlayerView.STATE_ERROR) {
            mMediaPlayer.replay(true); // start() does nothing after completion or an error
        } else if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected String stringForTime(int timeMs) {
        // Truncates to whole seconds; e.g. 3,725,400 ms gives 1:02:05, and 65,000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // Hours appear only when nonzero and are not zero-padded.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }
}
