/*
 * Wraps an inflated layout that holds an inner ViewPager fed by GuidePagerAdapter and a page
 * indicator. Together they give the guide dialog's first page its own swipeable set of slides.
 */
package com.vd.vshining.splash;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.PageIndicatorView;
import com.videodownloader.freevideodownloadhelper.R;

public class GuideFirstPage extends FrameLayout {

    public GuideFirstPage(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fragment_guide_first, null);
        initPager(layout);
        this.addView(layout);
    }

    private void initPager(View view) {
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(getContext());
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // Keeps up to three pages alive on each side, so with the adapter's three slides none are
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(guidePagerAdapter);
        PageIndicatorView pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        // The count is set in a posted Runnable, which runs from the view's message queue after
        // the current setup finishes.
        pageIndicatorView.post(new Runnable() {
            @Override
            public void run() {
                pageIndicatorView.setCount(4);
            }
        });
    }
}
