/*
 * Draws a translucent black layer over a parent view, cuts a clear hole where the builder's target
 * view sits, and places each builder component beside that hole; lifting a finger anywhere on the
 * layer removes it. show measures the target relative to the parent, lays out the components,
 * attaches the overlay and then notifies the listener; dismiss detaches it and notifies again. The
 * overlay field doubles as the shown flag, so calling show again before dismiss does nothing.
 */
package com.vd.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A dim overlay over the window with a hole around the builder's target view and its components beside it; a tap dismisses it. */
public class Guide {
    private final GuideBuilder builder;
    private ViewGroup parent;
    private Overlay overlay;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        show(activity, (ViewGroup) activity.getWindow().getDecorView());
    }

    public void show(Activity activity, ViewGroup parent) {
        // Does nothing when a guide is already showing or no target was set.
        if (overlay != null || builder.targetView == null) {
            return;
        }
        this.parent = parent;
        overlay = new Overlay(activity);
        // Uses the target's current size and position, so the target should already be laid out.
        RectF hole = targetRect(parent);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Components line up with the hole's left edge plus offsetX, clamped so they never
            // start left of the parent.
            lp.leftMargin = Math.max(0, (int) hole.left + builder.offsetX);
            // Holes reaching below two thirds of the parent put the components above them,
            // anchored to the bottom; e.g. parent height 1200, hole bottom 900 > 800, hole top 820
            // and offsetY 20 give bottomMargin 1200 - 820 - 20 = 360. The height check skips this
            // when the parent has no height yet.
            if (hole.bottom > parent.getHeight() * 2 / 3 && parent.getHeight() > 0) {
                lp.gravity = android.view.Gravity.BOTTOM;
                lp.bottomMargin = Math.max(0, parent.getHeight() - (int) hole.top - builder.offsetY);
            } else {
                // Otherwise the components sit offsetY below the hole.
                lp.topMargin = Math.max(0, (int) hole.bottom + builder.offsetY);
            }
            overlay.addView(view, lp);
        }
        // Set before attaching so the first draw already cuts the hole.
        overlay.hole = hole;
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) {
            builder.listener.onShown();
        }
    }

    public void dismiss() {
        if (overlay == null) {
            return;
        }
        parent.removeView(overlay);
        overlay = null;
        if (builder.listener != null) {
            builder.listener.onDismiss();
        }
    }

    /**
     * Target bounds in the parent's coordinates, grown by highlightPadding on each side; e.g. a
     * 200x80 target at window (100,300), a parent at (0,50) and padding 10 give (90,240) to
     * (310,340).
     */
    private RectF targetRect(ViewGroup parent) {
        int[] target = new int[2];
        int[] origin = new int[2];
        builder.targetView.getLocationInWindow(target);
        parent.getLocationInWindow(origin);
        float left = target[0] - origin[0] - builder.highlightPadding;
        float top = target[1] - origin[1] - builder.highlightPadding;
        return new RectF(left, top, left + builder.targetView.getWidth() + 2 * builder.highlightPadding,
                top + builder.targetView.getHeight() + 2 * builder.highlightPadding);
    }

    private class Overlay extends FrameLayout {
        RectF hole;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; this turns drawing back on.
            setWillNotDraw(false);
            // A software layer gives the view its own bitmap, so the CLEAR paint erases the dim
            // colour inside that bitmap.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(builder.alpha, 0, 0, 0));
            if (hole == null) {
                return;
            }
            if (builder.highlightStyle == 1) {
                // Radius is half the larger side; e.g. a 220x100 hole gets radius 110, so the
                // circle spans the full width.
                canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, clear);
            } else {
                canvas.drawRoundRect(hole, builder.highlightCorner, builder.highlightCorner, clear);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dismisses on finger lift; returning true for every event keeps touches from reaching
            // views beneath the overlay.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }
}
