// Stand-in for ijkplayer's native IjkMediaPlayer (its JNI engine is not available here): hands
// every call on to android.media.MediaPlayer and maps its callbacks to the PlayerEventListener.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Hands each call to one android.media.MediaPlayer that initPlayer creates and must run first, so
 * playback uses platform codecs and formats rather than ijkplayer's FFmpeg engine.
 */
public class IjkMediaPlayer extends AbstractMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnBufferingUpdateListener {
    private static final String ASYNC = "async:";
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private int mBufferedPercent;
    private boolean mSourceFailed;

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public int getBufferedPercentage() {
        return mBufferedPercent;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public long getTcpSpeed() {
        return 0; // android.media.MediaPlayer does not report its network speed
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(long msec) {
        mMediaPlayer.seekTo((int) msec);
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        mBufferedPercent = 0;
        mSourceFailed = false;
        if (mSurface != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public void setSpeed(float speed) {
        // Below API 23 the speed is silently ignored, whereas ijkplayer changes speed on any
        // version.
        if (Build.VERSION.SDK_INT >= 23) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    @Override
    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
        try {
            mMediaPlayer.setDataSource(fd);
        } catch (Exception e) {
            // Unlike ijkplayer, whose setDataSource throws, the failure is only recorded and
            // surfaces as onError from prepareAsync.
            mSourceFailed = true;
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        String url = uri.toString();
        // Strips the async: prefix, which only ijkplayer's FFmpeg protocols handle.
        if (url.startsWith(ASYNC)) uri = Uri.parse(url.substring(ASYNC.length()));
        try {
            mMediaPlayer.setDataSource(context, uri, headers);
        } catch (Exception e) {
            mSourceFailed = true;
        }
    }

    @Override
    public void prepareAsync() {
        if (mSourceFailed) {
            // reported after the caller has entered its preparing state, as an engine callback would be
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            return;
        }
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mListener.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mListener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mListener.onError();
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        mListener.onInfo(what, extra);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mListener.onSeekComplete();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mListener.onVideoSizeChanged(width, height);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferedPercent = percent;
    }
}
