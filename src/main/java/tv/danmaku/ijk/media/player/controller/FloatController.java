/*
 * Compact controls for a small floating player: a close button, one play/pause button and a
 * loading spinner. setPlayState sets which of the button and spinner is visible for each player
 * state. show and hide toggle the button with an auto-hide timer, and both do nothing while the
 * state is buffering. Closing asks an optional CloseListener first and otherwise calls
 * stopTinyScreen on the media player.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import tv.danmaku.ijk.media.player.R;
import tv.danmaku.ijk.media.player.ui.BasePlayerView;

public class FloatController extends GestureVideoController implements View.OnClickListener {
    private ProgressBar proLoading;
    private ImageView playButton;
    /**
     * Optional close hook; when it is null the close button always calls stopTinyScreen.
     */
    CloseListener mCloseListener;

    public interface CloseListener {
        /**
         * Return true to handle the close yourself; false lets the controller call stopTinyScreen.
         */
        boolean onClose();
    }

    public FloatController(Context context) {
        super(context);
    }

    public FloatController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show(int timeout) {
        // Does nothing while buffering, which leaves the spinner-only view that setPlayState set
        // for that state.
        if (mCurrentPlayState == BasePlayerView.STATE_BUFFERING) {
            return;
        }
        if (!mShowing) {
            playButton.setVisibility(VISIBLE);
        }
        // mShowing is set even when the button is already shown, and each call resets the fade
        // timer; a timeout of 0 keeps the button up with no fade scheduled.
        mShowing = true;
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_float_controller;
    }

    @Override
    public void hide() {
        // Same buffering guard as show, so hiding is skipped and mShowing stays as it is during
        // buffering.
        if (mCurrentPlayState == BasePlayerView.STATE_BUFFERING) {
            return;
        }

        if (mShowing) {
            playButton.setVisibility(GONE);
            mShowing = false;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The controller itself is registered as a click target, as well as the close and play
        // buttons; onClick acts only on those two button ids.
        setOnClickListener(this);
        mControllerView.findViewById(R.id.btn_close).setOnClickListener(this);
        proLoading = mControllerView.findViewById(R.id.loading);
        playButton = mControllerView.findViewById(R.id.start_play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_close) {
            // The listener is asked first; stopTinyScreen runs only when there is no listener or
            // it returns false.
            if (mCloseListener == null || !mCloseListener.onClose()) {
                mMediaPlayer.stopTinyScreen();
            }
        } else if (id == R.id.start_play) {
            doPauseResume();
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.mCloseListener = closeListener;
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        // Each case sets the button and spinner visibility directly, and playButton's selected
        // state records whether playback is running.
        switch (playState) {
            case BasePlayerView.STATE_ERROR:
                proLoading.setVisibility(GONE);
                playButton.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_IDLE:
                playButton.setSelected(false);
                playButton.setVisibility(VISIBLE);
                proLoading.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PREPARING:
            case BasePlayerView.STATE_BUFFERING:
                playButton.setVisibility(GONE);
                proLoading.setVisibility(VISIBLE);
                break;
            case BasePlayerView.STATE_PREPARED:
                playButton.setVisibility(GONE);
                proLoading.setVisibility(GONE);
                break;
            case BasePlayerView.STATE_PLAYING:
                playButton.setSelected(true);
                playButton.setVisibility(GONE);
                proLoading.setVisibility(GONE);
                // The button is already hidden, but hide also clears mShowing, so a later show
                // makes the button visible again.
                hide();
                break;
            case BasePlayerView.STATE_PAUSED:
                playButton.setSelected(false);
                playButton.setVisibility(VISIBLE);
                proLoading.setVisibility(GONE);
                // show(0) keeps the paused button on screen with no fade-out.
                show(0);
                break;
            case BasePlayerView.STATE_PLAYBACK_COMPLETED:
                // On completion the button stays up with no timeout, the progress refresh stops,
                // and the spinner's visibility is left as it was.
                show(0);
                removeCallbacks(mShowProgress);
                break;
            case BasePlayerView.STATE_BUFFERED:
                playButton.setVisibility(GONE);
                proLoading.setVisibility(GONE);
                // After buffering, the button's selected state follows whether the player is
                // actually playing.
                playButton.setSelected(mMediaPlayer.isPlaying());
                break;
        }
    }

    @Override
    public void show() {
        show(mDefaultTimeout);
    }
}
