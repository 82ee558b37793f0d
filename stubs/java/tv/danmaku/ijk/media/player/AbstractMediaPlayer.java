// Stand-in for the ijkplayer engine: the engine API BasePlayerView calls. Called members only;
// no method throws a checked exception, failures reach the bound listener's onError().
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * Holds a single PlayerEventListener set by bindVideoView for all engine events, whereas
 * ijkplayer's own class keeps a separate listener per event.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    protected PlayerEventListener mListener;

    public void bindVideoView(PlayerEventListener listener) {
        mListener = listener;
    }

    public abstract void initPlayer();

    public abstract void setLooping(boolean looping);

    public abstract int getBufferedPercentage();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract long getTcpSpeed();

    public abstract boolean isPlaying();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long msec);

    public abstract void reset();

    public abstract void release();

    public abstract void setSpeed(float speed);

    public abstract void setVolume(float left, float right);

    public abstract void setDataSource(FileDescriptor fd);

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers);

    public abstract void prepareAsync();

    public abstract void setSurface(Surface surface);
}
