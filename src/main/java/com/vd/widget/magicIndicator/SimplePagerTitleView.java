package com.vd.widget.magicIndicator;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.vd.widget.magicIndicator.navigation.common.base.IPagerTitleView;

/** A tab title that shows the selected colour when its page is selected and the normal colour otherwise. */
public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
