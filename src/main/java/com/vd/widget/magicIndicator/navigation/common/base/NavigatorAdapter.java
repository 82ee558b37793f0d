package com.vd.widget.magicIndicator.navigation.common.base;

import android.content.Context;

/** Supplies a CommonNavigator with its tab count, tab titles and indicator. */
public abstract class NavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
