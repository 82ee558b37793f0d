/*
 * Supplies a Guide with a white text tip holding the download tip string, built in code rather
 * than inflated from a layout, with 24 pixels of padding on every side.
 */
package com.vd.widget.guideview.component;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vd.widget.guideview.Component;
import com.videodownloader.freevideodownloadhelper.R;

/** The tip text shown beside the highlighted view. */
public class DownloadGuideComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        TextView tip = new TextView(inflater.getContext());
        tip.setText(R.string.guide_download_tip);
        tip.setTextColor(Color.WHITE);
        tip.setPadding(24, 24, 24, 24);
        return tip;
    }
}
