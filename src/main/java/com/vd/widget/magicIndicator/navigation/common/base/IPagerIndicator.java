package com.vd.widget.magicIndicator.navigation.common.base;

import android.graphics.Rect;

import java.util.List;

/** The marker drawn under the selected tab of a CommonNavigator. */
public interface IPagerIndicator {
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
