/*
 * Fills a site row with its title and icon and sends the row's clicks to SiteListAdapter.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.view.View;

import com.vd.vshining.main.VideoItem;
import com.videodownloader.freevideodownloadhelper.R;

public class SiteItemViewHolder extends SiteViewHolder {


    public SiteItemViewHolder(Context context, View view) {
        super(context, view);
    }

    /**
     * The same site is stored as the tag on all three clickable views, which is how
     * SiteListAdapter.onClick learns which site was tapped; views missing from the layout are
     * skipped.
     */
    @Override
    public void bind(VideoItem site) {
        setText(R.id.txt_title, site.getTitle());
        setImageRes(R.id.img_icon, site.getIconRes());
        setTag(R.id.item_sites_container, site);
        setTag(R.id.add_site, site);
        setTag(R.id.btn_site_remove, site);

    }

    /**
     * The adapter itself listens on all three views and tells them apart by view id.
     */
    @Override
    public void bindAdapter(SiteListAdapter adapter, int pos) {
        super.bindAdapter(adapter, pos);
        setClickListener(R.id.item_sites_container, adapter);
        setClickListener(R.id.add_site, adapter);
        setClickListener(R.id.btn_site_remove, adapter);
    }
}
