/*
 * Controller overlay for a player. It inflates a layout with a cover image, a central play icon, a
 * title, a loading spinner and a bottom bar holding a play/pause button, a seek bar and time
 * labels. The player pushes each state through setPlayState, which chooses which pieces are
 * visible and starts or stops the posted progress task. setProgress fills the bar and times from
 * the player's position, duration and buffered percentage. The seek-bar callbacks suspend those
 * refreshes during a drag and seek on release, and the inherited mShowing flag tracks whether the
 * bottom bar is up.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * 标准控制器：封面、播放按钮、标题，底部播放/暂停、进度条和时间
 */
public class StandardVideoController extends GestureVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView mThumb;
    private ImageView mPlayIcon;
    private TextView mTitle;
    private ProgressBar mLoading;
    private View mBottomContainer;
    private ImageView mPlayButton;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;
    /**
     * Set between the start and end of a seek-bar drag. setProgress returns early while it is set,
     * so the thumb is not pulled back to the playing position under the finger.
     */
    private boolean mIsDragging;
    /**
     * Optional callback, run only when the central icon is tapped while the state is idle and
     * before pause/resume is toggled.
     */
    private FirstStartPlayListener mFirstStartPlayListener;

    public interface FirstStartPlayListener {
        void onStart();
    }

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        // Taps on the controller area itself reach onClick's last branch, which toggles the bottom
        // bar.
        setOnClickListener(this);
        mThumb = mControllerView.findViewById(R.id.thumb);
        mPlayIcon = mControllerView.findViewById(R.id.start_play);
        mPlayIcon.setOnClickListener(this);
        mTitle = mControllerView.findViewById(R.id.title);
        mLoading = mControllerView.findViewById(R.id.loading);
        mBottomContainer = mControllerView.findViewById(R.id.bottom_container);
        mPlayButton = mControllerView.findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mCurrTime = mControllerView.findViewById(R.id.curr_time);
        mTotalTime = mControllerView.findViewById(R.id.total_time);
        mSeekBar = mControllerView.findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public View getPlayIcon() {
        return mPlayIcon;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setFirstStartPlayListener(FirstStartPlayListener listener) {
        mFirstStartPlayListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no player attached, every click is ignored.
        if (mMediaPlayer == null) return;
        if (v == mPlayIcon) {
            // Only a tap from the idle state notifies the listener. The icon is also shown after
            // an error or completion, but taps in those states only toggle pause/resume.
            if (mCurrentPlayState == BasePlayerView.STATE_IDLE && mFirstStartPlayListener != null) {
                mFirstStartPlayListener.onStart();
            }
            doPauseResume();
        } else if (v == mPlayButton) {
            doPauseResume();
        } else if (mCurrentPlayState != 0) {
            if (mShowing) hide();
            else show();
        }
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            case BasePlayerView.STATE_ERROR:
                mLoading.setVisibility(GONE);
                mPlayIcon.setVisibility(VISIBLE);
                break;
            case BasePlayerView.STATE_IDLE:
                // Returning to idle stops the progress task and resets the cover, icons, button
                // selection and both seek-bar progress values. The next start therefore begins
                // from an empty bar.
                removeCallbacks(mShowProgress);
                hide();
                mThumb.setVisibility(VISIBLE);
                mPlayIcon.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                mPlayButton.setSelected(false);
                mSeekBar.setProgress(0);
                mSeekBar.setSecondaryProgress(0);
                break;
            case BasePlayerView.STATE_PREPARING:
            case BasePlayerView.STATE_BUFFERING:
                mPlayIcon.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            case BasePlayerView.STATE_PREPARED:
            case BasePlayerView.STATE_BUFFERED:
                mLoading.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PLAYING:
                mThumb.setVisibility(GONE);
                mPlayIcon.setVisibility(GONE);
                mLoading.setVisibility(GONE);
                mPlayButton.setSelected(true);
                // Playing restarts the progress task and shows the bar with the default timeout,
                // so it fades again on its own.
                post(mShowProgress);
                show();
                break;
            case BasePlayerView.STATE_PAUSED:
                mPlayButton.setSelected(false);
                // A timeout of 0 schedules no fade-out, so the bar stays up while paused until it
                // is hidden explicitly.
                show(0);
                break;
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                removeCallbacks(mShowProgress);
                mPlayButton.setSelected(false);
                mPlayIcon.setVisibility(VISIBLE);
                show(0);
                break;
        }
    }

    /**
     * Any pending mFadeOut is removed before a new one is posted. Repeated calls therefore restart
     * the countdown rather than stack, and a timeout of 0 leaves none scheduled.
     */
    private void show(int timeout) {
        if (!mShowing) {
            mBottomContainer.setVisibility(VISIBLE);
            mShowing = true;
        }
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public void show() {
        show(mDefaultTimeout);
    }

    @Override
    public void hide() {
        // Only changes visibility and the flag. An mFadeOut already posted is left in place.
        if (mShowing) {
            mBottomContainer.setVisibility(GONE);
            mShowing = false;
        }
    }

    /**
     * Refreshes the bar and both time labels, then returns the current position. It returns 0
     * without touching the views when no player is attached or a drag is in progress.
     */
    @Override
    protected int setProgress() {
        if (mMediaPlayer == null || mIsDragging) {
            return 0;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (duration > 0) {
            mSeekBar.setEnabled(true);
            // Progress is computed in double arithmetic. For position 30000, duration 120000 and
            // max 1000 it is 0.25 * 1000 = 250. A duration of 0 or less disables the bar instead.
            mSeekBar.setProgress((int) (1.0 * position / duration * mSeekBar.getMax()));
        } else {
            mSeekBar.setEnabled(false);
        }
        // The buffered percentage is scaled to the bar's max. For example, 40 with max 1000 gives
        // 400.
        mSeekBar.setSecondaryProgress(mMediaPlayer.getBufferedPercentage() * mSeekBar.getMax() / 100);
        mTotalTime.setText(stringForTime(duration));
        mCurrTime.setText(stringForTime(position));
        return position;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the current-time label to the time under the thumb. The player is
        // not sought until the finger lifts.
        if (fromUser) {
            // Duration times progress over max: 120000 * 500 / 1000 = 60000.
            long position = mMediaPlayer.getDuration() * progress / seekBar.getMax();
            mCurrTime.setText(stringForTime((int) position));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        // Both posted tasks are cancelled so the bar neither refreshes nor fades out while the
        // finger is down.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the same proportional position the label showed. Then it clears the drag flag
        // so setProgress works again, restarts the progress task and re-arms the fade-out through
        // show().
        mMediaPlayer.seekTo(mMediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax());
        mIsDragging = false;
        post(mShowProgress);
        show();
    }
}
