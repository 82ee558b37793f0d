package tv.danmaku.ijk.media.player.ui;

/**
 * 播放状态/播放器的状态改变监听器
 */
public interface OnVideoViewStateChangeListener {
    /**
     * 播放状态改变
     */
    void onPlayStateChanged(int playState);

    /**
     * 播放器状态改变
     */
    void onPlayerStateChanged(int playerState);
}
