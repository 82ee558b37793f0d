/*
 * Shows a list of strings as a scroll wheel. onDraw paints the selected entry and up to two
 * entries on each side, one row every 1.5 times the large text size. onTouchEvent converts the
 * vertical distance between press and release into a number of rows to move. Only a change made by
 * a drag calls the listener; setData and setSelected just redraw.
 */
package com.vd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A vertical text picker: the selected entry is drawn large in the middle, its neighbours smaller; a drag moves the selection. */
public class DatePickerView extends View {
    public interface OnSelectListener {
        void onSelect(View view, String text);
    }

    private List<String> data = new ArrayList<>();
    /**
     * Index into data. setData clamps it but setSelected stores it as given, which is why
     * getmSelectText checks the size.
     */
    private int selected;
    /**
     * Both sizes are in pixels, as Paint.setTextSize takes them; mMaxTextSize also sets the row
     * spacing used by drawing and by dragging.
     */
    private float mMaxTextSize = 40;
    private float mMinTextSize = 28;
    private OnSelectListener listener;
    private View listenerView;
    private float downY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener gets view (which may be null) back with each selection. */
    public void setOnSelectListener(View view, OnSelectListener listener) {
        this.listenerView = view;
        this.listener = listener;
    }

    public void setmMaxTextSize(float size) {
        mMaxTextSize = size;
    }

    public void setmMinTextSize(float size) {
        mMinTextSize = size;
    }

    public void setData(List<String> data) {
        this.data = data != null ? data : new ArrayList<String>();
        // Keeps the selection inside the new list: selected 7 with 5 entries becomes 4, and an
        // empty list sets 0.
        selected = Math.min(selected, Math.max(0, this.data.size() - 1));
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        invalidate();
    }

    public String getmSelectText() {
        return selected < data.size() ? data.get(selected) : "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Returning true on the press is what makes the view receive the matching release.
                return true;
            case MotionEvent.ACTION_UP:
                // Dragging up moves forward: a press at 300 and a release at 180 with size 40 give
                // round(120 / 60) = 2 rows, and the result is clamped to the list.
                int steps = Math.round((downY - event.getY()) / (mMaxTextSize * 1.5f));
                int index = Math.max(0, Math.min(data.size() - 1, selected + steps));
                // On an empty list the clamp yields 0, so the isEmpty test stops data.get from
                // throwing.
                if (index != selected && !data.isEmpty()) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onSelect(listenerView, data.get(selected));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = Math.max(0, selected - 2); i <= Math.min(data.size() - 1, selected + 2); i++) {
            boolean current = i == selected;
            paint.setTextSize(current ? mMaxTextSize : mMinTextSize);
            paint.setColor(current ? Color.BLACK : Color.GRAY);
            // The baseline is lowered by a third of the text size, so each entry sits roughly
            // centred on its row.
            canvas.drawText(data.get(i), cx, cy + (i - selected) * mMaxTextSize * 1.5f + paint.getTextSize() / 3, paint);
        }
    }
}
