/*
 * Standard controller that also sets its title from the attached player's title each time playback
 * enters the preparing state. All other state handling is inherited from the parent's
 * setPlayState.
 */
package tv.danmaku.ijk.media.player.controller;

import android.content.Context;

import tv.danmaku.ijk.media.player.ui.BasePlayerView;

/**
 * 全屏播放页的控制器：标准控制器，标题取自当前播放的文件名
 */
public class FullScreenVideoController extends StandardVideoController {

    public FullScreenVideoController(Context context) {
        super(context);
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if (playState == BasePlayerView.STATE_PREPARING) {
            setTitle(mMediaPlayer.getTitle());
        }
    }
}
