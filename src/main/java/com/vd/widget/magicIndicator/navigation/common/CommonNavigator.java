/*
 * Lays out one title view per adapter item in a horizontal row and stacks the adapter's indicator
 * view above that row. setAdapter rebuilds both, onLayout hands the indicator the laid-out bounds
 * of every title, and pager events update the titles' selected state and the indicator. The
 * selected index survives setAdapter, so a new adapter shows the same selection.
 */
package com.vd.widget.magicIndicator.navigation.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vd.widget.magicIndicator.navigation.common.base.IPagerIndicator;
import com.vd.widget.magicIndicator.navigation.common.base.IPagerTitleView;
import com.vd.widget.magicIndicator.navigation.common.base.NavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

/** A row of tab titles (equal widths in adjust mode) with an indicator drawn over it. */
public class CommonNavigator extends FrameLayout {
    private NavigatorAdapter adapter;
    private boolean adjustMode;
    private float scrollPivotX = 0.5f;
    private final LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private int selected;

    public CommonNavigator(Context context) {
        super(context);
        titleContainer = new LinearLayout(context);
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdjustMode(boolean adjustMode) {
        // Read only in setAdapter, so it must be set before the adapter to take effect.
        this.adjustMode = adjustMode;
    }

    public void setScrollPivotX(float pivot) {
        scrollPivotX = pivot;
    }

    public void setAdapter(NavigatorAdapter adapter) {
        this.adapter = adapter;
        titleContainer.removeAllViews();
        // Removes the old indicator first so that repeated setAdapter calls do not stack
        // indicators.
        if (indicator instanceof View) {
            removeView((View) indicator);
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Each title must be a View as well as an IPagerTitleView; onPageSelected casts it
            // back.
            View title = (View) adapter.getTitleView(getContext(), i);
            // Adjust mode gives every title width 0 and weight 1, so they share the row equally;
            // otherwise each title keeps its own width.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView(title, lp);
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Applies the remembered selection to the new titles and indicator.
        onPageSelected(selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are sent again after every layout, so the indicator follows title positions;
        // before the first layout it has none.
        if (indicator != null) {
            List<Rect> bounds = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                View c = titleContainer.getChildAt(i);
                // Coordinates are relative to the row, which fills this view from its origin, as
                // the indicator does.
                bounds.add(new Rect(c.getLeft(), c.getTop(), c.getRight(), c.getBottom()));
            }
            indicator.onPositionDataProvide(bounds);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        selected = position;
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Every title is told, so only the one at position shows as selected; an out-of-range
            // position deselects them all.
            IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }
}
