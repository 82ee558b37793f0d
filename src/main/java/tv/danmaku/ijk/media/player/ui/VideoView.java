/*
 * Player view that renders video into a TextureView at the back of the player container, with an
 * optional controller laid over it. The Surface made from the texture is handed to the media
 * player whenever both exist, whichever appears first, and is detached when the texture is
 * destroyed. Every state change goes through setPlayState, which records it, keeps the screen on
 * only while playing, and forwards it first to the controller and then to each registered
 * listener. Video-size reports and view resizes both end in fitVideo, which sizes the centered
 * texture to the video's aspect ratio.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.controller.BaseVideoController;

/**
 * 视频播放器：TextureView 显示画面，控制器盖在画面上
 */
public class VideoView extends BasePlayerView implements TextureView.SurfaceTextureListener {
    protected BaseVideoController mVideoController;
    protected TextureView mTextureView;
    protected Surface mSurface;
    /**
     * Width and height from the last onVideoSizeChanged. They stay zeros until the first report,
     * and while they do fitVideo returns without changes.
     */
    protected int[] mVideoSize = {0, 0};
    protected List<OnVideoViewStateChangeListener> mStateChangeListeners = new ArrayList<>();

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // Index 0 keeps the texture beneath any controller added later. Gravity.CENTER is what
        // centers it once fitVideo shrinks one side.
        mPlayerContainer.addView(mTextureView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoController(BaseVideoController controller) {
        // The previous controller is removed first, so at most one is attached. Passing null only
        // detaches it.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void addOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mStateChangeListeners.add(listener);
    }

    public void removeOnVideoViewStateChangeListener(OnVideoViewStateChangeListener listener) {
        mStateChangeListeners.remove(listener);
    }

    @Override
    protected void startPlay() {
        initPlayer();
        // If the texture is already available, its Surface is attached now. Otherwise
        // onSurfaceTextureAvailable attaches it when it arrives.
        if (mSurface != null) mMediaPlayer.setSurface(mSurface);
        startPrepare(false);
    }

    @Override
    public void replay(boolean resetPosition) {
        // Clears the stored position when asked. With no player yet a full start is done;
        // otherwise the existing player is prepared again with true.
        if (resetPosition) {
            mCurrentPosition = 0;
        }
        if (mMediaPlayer == null) {
            startPlay();
        } else {
            startPrepare(true);
        }
    }

    @Override
    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        // The screen is kept awake only in STATE_PLAYING. Paused, buffering and every other state
        // let it sleep.
        setKeepScreenOn(playState == STATE_PLAYING);
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        // Loops over a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (OnVideoViewStateChangeListener listener : new ArrayList<>(mStateChangeListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // Only buffering start and end map to states. All other info codes are ignored.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setPlayState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            setPlayState(STATE_BUFFERED);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        mVideoSize[0] = width;
        mVideoSize[1] = height;
        fitVideo();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called inline, so the texture's layout params change after the
        // current size change is handled.
        post(new Runnable() {
            @Override
            public void run() {
                fitVideo();
            }
        });
    }

    /**
     * 按视频宽高比缩放画面，居中
     */
    private void fitVideo() {
        int w = getWidth(), h = getHeight();
        // Does nothing until both the video size and the view size are positive, which also keeps
        // the divisions below away from zero.
        if (mVideoSize[0] <= 0 || mVideoSize[1] <= 0 || w <= 0 || h <= 0) return;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
        // Compares aspect ratios by cross-multiplying in long to avoid int overflow. A 1920x1080
        // video in a 1000x1000 view gives 1920000 > 1080000, so the width fills at 1000 and the
        // height becomes 1000*1080/1920 = 562. A relatively taller video fills the height instead.
        if ((long) mVideoSize[0] * h > (long) w * mVideoSize[1]) {
            lp.width = w;
            lp.height = (int) ((long) w * mVideoSize[1] / mVideoSize[0]);
        } else {
            lp.height = h;
            lp.width = (int) ((long) h * mVideoSize[0] / mVideoSize[1]);
        }
        mTextureView.setLayoutParams(lp);
    }

    @Override
    public int[] getVideoSize() {
        // Returns the field array itself, so callers see later updates and can also modify it.
        return mVideoSize;
    }

    @Override
    public Uri getCurUri() {
        // Null when the URL is null or empty.
        return !TextUtils.isEmpty(mCurrentUrl) ? Uri.parse(mCurrentUrl) : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player created later picks this Surface up in startPlay.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released. Returning true tells the
        // TextureView to release the SurfaceTexture itself.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
