/*
 * Holds the settings that a Guide reads straight from these package-private fields. Each setter
 * returns the builder for chaining, and createGuide passes this same builder to the Guide, so
 * changes made after createGuide still apply at a later show.
 */
package com.vd.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects the settings of a Guide: the target view, dim alpha, highlight shape/corner/padding, offsets and components. */
public class GuideBuilder {
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    /**
     * Opacity of the dim layer, 0 to 255, passed to Color.argb.
     */
    int alpha = 150;
    /** 0 = rounded rectangle, 1 = circle. */
    int highlightStyle;
    /**
     * Corner radius of the rounded-rectangle hole; the circle style ignores it.
     */
    int highlightCorner;
    /**
     * Added to all four sides of the target when the hole is cut.
     */
    int highlightPadding;
    /**
     * Horizontal shift of the components from the hole's left edge.
     */
    int offsetX;
    /**
     * Gap between the hole and the components, whether they sit above or below it.
     */
    int offsetY;
    OnVisibilityChangedListener listener;
    /**
     * Used in insertion order; each component builds a new view at every show.
     */
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public GuideBuilder setHighlightStyle(int style) {
        highlightStyle = style;
        return this;
    }

    public GuideBuilder setHighlightCorner(int corner) {
        highlightCorner = corner;
        return this;
    }

    public GuideBuilder setHighlightPadding(int padding) {
        highlightPadding = padding;
        return this;
    }

    public GuideBuilder setOffsetX(int x) {
        offsetX = x;
        return this;
    }

    public GuideBuilder setOffsetY(int y) {
        offsetY = y;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener l) {
        listener = l;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
