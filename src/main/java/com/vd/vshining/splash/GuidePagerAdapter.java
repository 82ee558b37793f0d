/*
 * Feeds the guide carousel three slides, each an image resource paired with a localized title,
 * built once from the Context in the constructor. Each page inflates the banner layout, fills it
 * from the item at that position and adds it to the container. destroyItem removes that same view,
 * and because instantiateItem returns the view itself, isViewFromObject is a plain equality check.
 */
package com.vd.vshining.splash;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private List<GuideItem> items = new ArrayList<>();
    private LayoutInflater inflater;

    public GuidePagerAdapter(Context context) {
        items.clear();
        items.add(new GuideItem(R.drawable.splash_guide1, context.getString(R.string.guide_enter_url)));
        items.add(new GuideItem(R.drawable.splash_guide2, context.getString(R.string.guide_support_many_apps)));
        items.add(new GuideItem(R.drawable.splash_guide3, context.getString(R.string.guide_one_click_download)));
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the container's layout params apply but the view is
        // added only once, explicitly, below.
        View view = inflater.inflate(R.layout.layout_adapter_banner, container, false);
        ImageView iv_guide = view.findViewById(R.id.iv_guide);
        TextView tv_titler = view.findViewById(R.id.tv_titler);
        iv_guide.setImageResource(items.get(position).imageRes);
        tv_titler.setText(items.get(position).text);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        // Always 3, from the list filled in the constructor; a position past that would fail in
        // items.get.
        return items.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public static class GuideItem {

        public int imageRes;
        public String text;

        public GuideItem(int imageRes, String text) {
            this.imageRes = imageRes;
            this.text = text;
        }

    }
}
