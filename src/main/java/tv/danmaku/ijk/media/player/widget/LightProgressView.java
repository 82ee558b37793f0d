/*
 * Horizontal bar drawn as a dark gray track with a white fill from the left, whose width is the
 * progress percentage of the view width.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 亮度进度条（百分比 0-100）
 */
public class LightProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public LightProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float percent) {
        // Clamps to 0-100, so 150 becomes 100 and -5 becomes 0, then requests a redraw.
        mProgress = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        // At 25 percent in a 200-pixel-wide view, the fill ends at x = 50.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
    }
}
