/*
 * Inherits the light bar's clamping and drawing unchanged and adds only the attribute constructor.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 音量进度条（百分比 0-100）
 */
public class VolumeProgressView extends LightProgressView {

    public VolumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
