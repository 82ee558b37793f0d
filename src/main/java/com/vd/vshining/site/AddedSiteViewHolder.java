/*
 * Header row for the added section. An inner SiteItemViewHolder on the same view binds the site
 * and its clicks, while this holder sets the section label.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vd.vshining.main.VideoItem;
import com.videodownloader.freevideodownloadhelper.R;

public class AddedSiteViewHolder extends SiteViewHolder {
    SiteItemViewHolder itemHolder;

    public AddedSiteViewHolder(Context context, View view) {
        super(context, view);
        itemHolder = new SiteItemViewHolder(context, view);
    }

    @Override
    public void setText(int viewId, CharSequence title) {
        // The label id is set directly; every other id is passed to the inner holder.
        if (viewId == R.id.textView){
            TextView viewById = (TextView) itemView.findViewById(viewId);
            viewById.setText(title);
        } else {
            itemHolder.setText(viewId, title);
        }
    }

    @Override
    public void bind(VideoItem site) {
        itemHolder.bind(site);
    }

    @Override
    public void bindAdapter(SiteListAdapter adapter, int pos) {
        itemHolder.bindAdapter(adapter, pos);
        // Runs after the inner holder's wiring and writes the site_added label through the
        // overridden setText.
        setTextFromRes(R.id.textView, R.string.site_added);
    }
}
