/*
 * Header row for the suggested section. An inner SiteItemViewHolder over the same view binds the
 * site and its clicks, and this holder adds the section label.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vd.vshining.main.VideoItem;
import com.videodownloader.freevideodownloadhelper.R;

public class AddSiteViewHolder extends SiteViewHolder {

    SiteItemViewHolder itemHolder;
    
    public AddSiteViewHolder(Context context, View view) {
        super(context, view);
        itemHolder = new SiteItemViewHolder(context, view);
    }


    @Override
    public void setText(int viewId, CharSequence title) {
        // Only the label id is handled here; every other id goes to the inner holder.
        if (viewId == R.id.textView) {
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
        // setTextFromRes reaches the override above, so the site_add label lands in R.id.textView.
        setTextFromRes(R.id.textView, R.string.site_add);
    }
    
}
