/*
 * Draws a theme-supplied divider drawable between the children of a RecyclerView along one axis.
 * The constructor reads the drawable once from the theme's listDivider attribute, and
 * setOrientation picks the axis. getItemOffsets reserves a gap after each item equal to the
 * drawable's intrinsic size, and onDraw paints the drawable into that gap on every child currently
 * attached to the parent.
 */
package com.vd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A single-entry attribute array, so index 0 of the TypedArray read in the constructor is the
     * listDivider value.
     */
    private static final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    private int orientation;

    /**
     * Resolves listDivider in the context's theme to a resource id, then reads the drawable at
     * index 0 from that style. The TypedArray is recycled immediately because it is a pooled
     * object that must not be held.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listDivider, value, true);
        TypedArray a = context.obtainStyledAttributes(value.resourceId, DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Only the two RecyclerView orientation constants are accepted and anything else throws, so
     * the else branches in onDraw and getItemOffsets always mean horizontal.
     */
    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // A vertical list stacks items top to bottom, so its separators are horizontal lines,
        // which drawHorizontal paints; a horizontal list gets vertical strips.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * Paints a strip to the right of each attached child, from the child's right edge plus its
     * right margin, across the parent's height minus top and bottom padding.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Paints a strip under each attached child, spanning the parent's width minus left and right
     * padding. For example, a child with bottom 300, bottomMargin 8 and a divider 2px high gives
     * bounds from top 308 to bottom 310.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
