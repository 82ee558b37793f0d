package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbstractPlayerControl extends FrameLayout{

    public AbstractPlayerControl(Context context) {
        this(context, null);
    }

    public AbstractPlayerControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    //------------------播放进度相关-----------------

    /**
     * 跳转到指定播放位置
     *
     * @param pos 刻度
     */
    public abstract void seekTo(long pos);

    /**
     * 获取当前播放位置
     * @return 当前位置
     */
    public abstract long getCurrentPosition();

    /**
     * 获取总时长
     * @return 总刻度
     */
    public abstract long getDuration();

    /**
     * 获取缓冲百分比
     *
     * @return percent
     */
    public abstract int getBufferedPercentage();

    //------------------播放速度和状态相关-----------------

    /**
     * 开始播放
     */
    public abstract void start();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 当前是否正在播放
     *
     * @return Whether media player is playing video
     */
    public abstract boolean isPlaying();

    /**
     * 重新播放视频
     * @param resetPosition boolean
     */
    public abstract void replay(boolean resetPosition);

    //------------------播放路径相关-----------------

    /**
     * 获取url
     *
     * @return uri
     */
    public abstract Uri getCurUri();

    /**
     * 获取Title(如果有的话)
     *
     * @return title
     */
    public abstract String getTitle();

    /**
     * 暂停之后恢复播放
     */
    public abstract void resume();

    /**
     * 设置播放速度
     *
     * @param speed speed
     */
    public abstract void setSpeed(float speed);

    //------------------内核相关-----------------

    /**
     * 获取tcp的速度
     * @return tcp
     */
    public abstract long getTcpSpeed();


    public boolean isMute() {
        return false;
    }

    /**
     * 是否全屏
     * Judge whether the mode is full screen mode;
     *
     * @return Whether media player is in full screen mode
     */
    public boolean isFullScreen() {
        return false;
    }

    public boolean isTinyScreen() {
        return false;
    }

    public void startFullScreen() {
        return;
    }

    public void stopFullScreen() {
        return;
    }

    public void startTinyScreen() {
        return;
    }

    public void stopTinyScreen() {
        return;
    }

    public void setScreenScale(int screenScale) {
        return;
    }

    public void setMirrorRotation(boolean enable) {
        return;
    }

    public Bitmap doScreenShot() {
        return null;
    }

    public int[] getVideoSize() {
        return null;
    }

    /**
     * Sets media player's volume to mute
     * @param isMute set to mute or not
     */
    public void setMute(boolean isMute) {
        return;
    }

    public void setLock(boolean isLock) {
        return;
    }

    public abstract boolean playPre(boolean force);

    public abstract boolean playNext(boolean force);

    public void playRandom() {
        return;
    }

    public void setViewRotation(float rotation) {
        return;
    }


}
