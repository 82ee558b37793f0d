/*
 * Image view clipped to an oval filling its bounds, which becomes a circle when width equals
 * height. Below API 21 no outline or clipping is set, so the image draws as a plain rectangle.
 */
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆形图片
 */
public class ShapedImageView extends ImageView {

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
            setClipToOutline(true);
        }
    }
}
