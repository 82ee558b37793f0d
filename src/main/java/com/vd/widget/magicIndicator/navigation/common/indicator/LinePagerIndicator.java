/*
 * Draws a filled rounded bar along the bottom edge that slides and stretches between tab bounds
 * while the pager scrolls. The navigator provides title bounds after layout, and each scroll or
 * selection event rebuilds the bar rectangle from the current and next tab, then redraws. Until
 * bounds arrive, events are ignored and the bar keeps its zero size.
 */
package com.vd.widget.magicIndicator.navigation.common.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.vd.widget.magicIndicator.navigation.common.base.IPagerIndicator;

import java.util.List;

/** A rounded line under the selected tab that follows the pager's scroll. Mode 0: as wide as the tab less xOffset each side. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private int mode;
    private float lineHeight = 6;
    private float xOffset;
    private float roundRadius;
    /**
     * These shape how the left and right edges follow the scroll fraction; different curves let
     * one edge lead the other.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Rect> bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used; with none, the paint keeps its default.
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        bounds = titleBounds;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (bounds == null || bounds.isEmpty()) {
            return;
        }
        // Both indices are clamped to the last tab, so on the last page current and next are the
        // same and the bar stays under it.
        Rect cur = bounds.get(Math.min(position, bounds.size() - 1));
        Rect next = bounds.get(Math.min(position + 1, bounds.size() - 1));
        float curLeft = cur.left + xOffset, curRight = cur.right - xOffset;
        float nextLeft = next.left + xOffset, nextRight = next.right - xOffset;
        // Each edge blends from the current tab to the next; e.g. tabs at 0..200 and 200..400,
        // xOffset 20 and offset 0.5 give left 20 + 200 * 0.5 = 120 and right 180 + 200 * 0.5 =
        // 280.
        line.left = curLeft + (nextLeft - curLeft) * startInterpolator.getInterpolation(offset);
        line.right = curRight + (nextRight - curRight) * endInterpolator.getInterpolation(offset);
        line.bottom = getHeight();
        // The bar sits on the bottom edge and is lineHeight tall.
        line.top = getHeight() - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A selection is treated as a scroll with zero offset, which puts the bar fully under that
        // tab.
        onPageScrolled(position, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
