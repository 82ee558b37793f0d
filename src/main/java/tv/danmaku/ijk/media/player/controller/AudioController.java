/*
 * Audio playback controls: a seek bar with elapsed and total times, play/pause, previous and next
 * buttons, a play-mode button that cycles list, loop and random, and a rotating album image.
 * initView looks the views up in the controller layout and wires them to this class as click and
 * seek listener; clicks go to doPauseResume, the media player or the mode cycle. States pushed
 * through setPlayState start or stop posting mShowProgress, and setProgress turns position and
 * duration into seek bar progress and time labels. The chosen play mode is saved in preferences
 * and read back on construction, while one ObjectAnimator spins the album image.
 */
package tv.danmaku.ijk.media.player.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.common.base.util.PreferenceUtils;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;
import tv.danmaku.ijk.media.player.ui.ShapedImageView;

public class AudioController extends BaseVideoController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Play-mode codes saved under AUDIO_PLAYER_MODE; changePlayMode cycles them 1 to 2 to 3 and
     * back to 1.
     */
    public static final int PLAY_LIST = 1;  //列表播放
    public static final int PLAY_LOOP = 2;  //循环播放
    public static final int PLAY_RANDOM = 3; //随机播放
    public static final String AUDIO_PLAYER_MODE = "audio_player_mode";
    private LinearLayout mControlLayout;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private SeekBar mAudioSeekBar;
    private ImageView mImagePlayMode;  //播放模式切换按钮
    private ImageView mImagePlayPause;
    private ImageView mImagePrevious;
    private ImageView mImageNext;
    private TextView mAudioTitle;
    private TextView mAudioSinger;
    private ShapedImageView mSingerAvatar;//圆形头像
    /**
     * True while the user holds the seek bar thumb; setProgress returns early during that time so
     * refreshes leave the bar alone.
     */
    private boolean mIsDragging;
    private ObjectAnimator mAnimator;
    /**
     * Animator play time saved by pauseAnimation so resumeAnimation can continue from the same
     * angle; stopAnimation resets it to 0.
     */
    private long mCurrentAnimationTime;

    /**
     * 播放模式
     */
    protected int mCurrentPlayMode = PLAY_LIST;

    public AudioController(Context context) {
        this(context, null);
    }

    public AudioController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Advances to the next mode, saves it at once so init restores it on the next construction,
     * and refreshes the icon. A stored value outside 1 to 3 matches no case, so it is saved again
     * unchanged.
     */
    private void changePlayMode() {
        switch (mCurrentPlayMode) {
            case PLAY_LIST:
                mCurrentPlayMode = PLAY_LOOP;
                break;
            case PLAY_LOOP:
                mCurrentPlayMode = PLAY_RANDOM;
                break;
            case PLAY_RANDOM:
                mCurrentPlayMode = PLAY_LIST;
                break;
        }
        PreferenceUtils.putInt(getContext(), AUDIO_PLAYER_MODE, mCurrentPlayMode);
        setPlayStateImage();
    }

    /**
     * Reads the saved mode, defaulting to PLAY_LIST, and shows its icon; this relies on
     * mImagePlayMode having been assigned by initView before this point.
     */
    private void init() {
        mCurrentPlayMode = PreferenceUtils.getInt(getContext(), AUDIO_PLAYER_MODE, PLAY_LIST);
        setPlayStateImage();
    }

    /**
     * Only the three known modes change the icon; any other value keeps whatever image the button
     * already had.
     */
    private void setPlayStateImage() {
        switch (mCurrentPlayMode) {
            case PLAY_LIST:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_list);
                break;
            case PLAY_LOOP:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_loop);
                break;
            case PLAY_RANDOM:
                mImagePlayMode.setImageResource(R.drawable.ic_audio_play_random);
                break;
        }
    }

    /**
     * The old mFadeOut is removed before any new one is posted, so at most one auto-hide is
     * pending; a timeout of 0 schedules no fade and the controls stay visible.
     */
    private void show(int timeout) {
        if (!mShowing) {
            mControlLayout.setVisibility(VISIBLE);
            mShowing = true;
        }
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    /**
     * Ends the rotation, clears any view animation on the target and drops the saved play time, so
     * a later resumeAnimation starts from zero.
     */
    private void stopAnimation(View animationView) {
        if (mAnimator != null) {
            mAnimator.end();
        }
        animationView.clearAnimation();
        mCurrentAnimationTime = 0;
    }

    public int getCurrentPlayMode() {
        return mCurrentPlayMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_audio_controller;
    }

    @Override
    public void hide() {
        if (mShowing) {
            mControlLayout.setVisibility(GONE);
            mShowing = false;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mControlLayout = mControllerView.findViewById(R.id.fl_control_layout);
        mCurrTime = mControllerView.findViewById(R.id.tv_current_position);
        mTotalTime = mControllerView.findViewById(R.id.tv_duration);
        mAudioSeekBar = mControllerView.findViewById(R.id.song_seek_bar);
        mAudioSeekBar.setOnSeekBarChangeListener(this);
        mImagePlayPause = mControllerView.findViewById(R.id.btn_play_pause);
        mImagePlayPause.setOnClickListener(this);
        mImagePrevious = mControllerView.findViewById(R.id.btn_previous);
        mImagePrevious.setOnClickListener(this);
        mImageNext = mControllerView.findViewById(R.id.btn_next);
        mImageNext.setOnClickListener(this);
        mImagePlayMode = mControllerView.findViewById(R.id.btn_loop);
        mImagePlayMode.setOnClickListener(this);
        mAudioTitle = mControllerView.findViewById(R.id.toolbar_title_name);
        mAudioSinger = mControllerView.findViewById(R.id.toolbar_title_author);
        mSingerAvatar = mControllerView.findViewById(R.id.song_logo);
        // 属性动画效果，旋转图片
        mAnimator = ObjectAnimator.ofFloat(mSingerAvatar, "rotation", 0f, 360f);
        // One full turn every 15 seconds at constant speed, restarting from 0 degrees with no
        // repeat limit, so the image spins until paused or stopped.
        mAnimator.setDuration(15000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * 处理按钮点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Previous and next both pass true to the player; the mode button only changes the saved
        // mode and its icon here.
        if (id == R.id.btn_play_pause) {
            doPauseResume();
        } else if (id == R.id.btn_previous) {
            mMediaPlayer.playPre(true);
        } else if (id == R.id.btn_next) {
            mMediaPlayer.playNext(true);
        } else if (id == R.id.btn_loop) {
            changePlayMode();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = mMediaPlayer.getDuration();
        // Converts bar progress into a time for the label only: duration 200000 with progress 250
        // of max 1000 gives 50000. The product is a long, so it cannot overflow int, and the real
        // seek waits for onStopTrackingTouch.
        long newposition = (duration * progress) / mAudioSeekBar.getMax();
        if (mCurrTime != null) {
            mCurrTime.setText(stringForTime((int) newposition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        // Together with mIsDragging, this suspends the pending progress refresh and auto-hide for
        // the whole drag; onStopTrackingTouch posts the refresh again.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release, with the same scaling as onProgressChanged; mIsDragging is
        // cleared before the refresh is reposted so setProgress updates the bar again.
        long duration = mMediaPlayer.getDuration();
        long newposition = (duration * seekBar.getProgress()) / mAudioSeekBar.getMax();
        mMediaPlayer.seekTo((int) newposition);
        mIsDragging = false;
        post(mShowProgress);
    }

    public void pauseAnimation() {
        if (mAnimator != null) {
            // The play time is read before cancel(), which stops the animator where it is;
            // resumeAnimation then continues from this value.
            mCurrentAnimationTime = mAnimator.getCurrentPlayTime();
            mAnimator.cancel();
        }
    }

    public void resumeAnimation() {
        if (mAnimator != null) {
            mAnimator.start();
            // Applied after start() so the restarted animator jumps to the saved time instead of
            // running from 0 degrees.
            mAnimator.setCurrentPlayTime(mCurrentAnimationTime);
        }
    }

    public void rotateAlbum() {
        // Starts the rotation from the beginning, ignoring any play time saved by pauseAnimation.
        mAnimator.start();
    }

    public void setPlayMessage(String title, String author, String coverUrl) {
        mAudioTitle.setText(title);
        mAudioSinger.setText(author);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        switch (playState) {
            // Completion has no break, so it falls into the idle case: it stops the progress
            // refresh and also resets primary and secondary progress to 0.
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                removeCallbacks(mShowProgress);
            case BasePlayerView.STATE_IDLE:
                mAudioSeekBar.setProgress(0);
                mAudioSeekBar.setSecondaryProgress(0);
                break;
            case BasePlayerView.STATE_PLAYING:
                // Playing reposts the progress refresh and marks the play/pause button selected;
                // pausing clears that mark.
                post(mShowProgress);
                mImagePlayPause.setSelected(true);
                break;
            case BasePlayerView.STATE_PAUSED:
                mImagePlayPause.setSelected(false);
                break;
            default:
                break;

        }
    }

    @Override
    protected int setProgress() {
        // Returns 0 without touching the views when there is no player or while the user is
        // dragging.
        if (mMediaPlayer == null || mIsDragging) {
            return 0;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        if (mAudioSeekBar != null) {
            if (duration > 0) {
                mAudioSeekBar.setEnabled(true);
                // Computed in double so large values cannot overflow int: position 30000 of
                // duration 120000 with max 1000 gives 250. A duration of 0 or less disables the
                // bar.
                mAudioSeekBar.setProgress((int) (1.0 * position / duration * mAudioSeekBar.getMax()));
            } else {
                mAudioSeekBar.setEnabled(false);
            }
            int percent = mMediaPlayer.getBufferedPercentage();
            // A buffer of 95% or more counts as full; below that the percent is multiplied by ten,
            // so 40% gives 400, which matches the bar when its max is 1000.
            if (percent >= 95) {
                mAudioSeekBar.setSecondaryProgress(mAudioSeekBar.getMax());
            } else {
                mAudioSeekBar.setSecondaryProgress(percent * 10);
            }
        }

        if (mTotalTime != null)
            mTotalTime.setText(stringForTime(duration));
        if (mCurrTime != null)
            mCurrTime.setText(stringForTime(position));
        // Returns the same position shown in the elapsed-time label, or 0 from the early exit.
        return position;
    }

    @Override
    public void show() {
        show(mDefaultTimeout);
    }

    public void stopAnimation() {
        stopAnimation(mSingerAvatar);
    }
}
