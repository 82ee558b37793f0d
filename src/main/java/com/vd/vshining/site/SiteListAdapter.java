/*
 * Backs the site list with two lists shown back to back, added sites first and suggested sites
 * after. Each row's view type decides its layout and holder: the first row of each section gets a
 * header layout and the rest get plain rows. Holders tag their clickable views with the row's
 * VideoItem and send clicks here. A click opens the site in DetailActivity, removes it from the
 * added list or removes it from the suggested list, and each case logs an analytics event.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.stats.EventTracker;
import com.vd.vshining.main.VideoItem;
import com.vd.vshining.search.DetailActivity;
import com.videodownloader.freevideodownloadhelper.R;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter extends RecyclerView.Adapter<SiteViewHolder> implements View.OnClickListener {

    /**
     * Indexed by view type 0 to 3, as returned by getItemViewType and read by getLayoutId.
     */
    private int[] layoutIds = new int[]{
            R.layout.added_video_sites_item,
            R.layout.added_site_item,R.layout.add_video_sites_item,
            R.layout.add_site_item
    };
    
    private final LayoutInflater inflater;
    private final List<VideoItem> suggestedSites;
    private final List<VideoItem> addedSites;
    private final Context context;

    public SiteListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        suggestedSites = new ArrayList<>();
        addedSites = new ArrayList<>();
    }

    /**
     * Takes the item out of the suggested list; null is ignored.
     */
    private void removeSuggested(VideoItem video) {
        if (video == null) return;
        suggestedSites.remove(video);
        notifyDataSetChanged();
    }

    private void removeAdded(VideoItem video) {
        if (video == null) return;
        addedSites.remove(video);
        notifyDataSetChanged();
    }

    private int addedCount() {
        return addedSites.size();
    }

    @Override
    public int getItemCount() {
        return addedSites.size() + suggestedSites.size();
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        holder.bind(getSite(position));
        holder.bindAdapter(this, position);
    }

    /**
     * Replaces the added list's contents but keeps the same list instance.
     */
    public void setAddedSites(List<VideoItem> items) {
        addedSites.clear();
        addedSites.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Rows below addedCount get 0 for the first and 1 for the rest; row addedCount gets 2 and
     * later rows get 3. Example with three added sites: rows 0, 1, 2, 3 and 4 map to 0, 1, 1, 2
     * and 3. With none added, row 0 skips both early checks because addedCount - 1 is -1, so it
     * gets 2.
     */
    @Override
    public int getItemViewType(int position) {
        int addedCount = addedCount();
        if (position < addedCount - 1){
            if (position == 0){
                return 0;
            } else {
                return 1;
            }
        }
        if (position == addedCount -1 ){
            if (position == 0){
                return 0;
            } else {
                return 1;
            }
        }
        //开始展示未添加的列表
        if (position == addedCount){
            return 2;
        }  else {
            return 3;
        }
    }

    /**
     * The view type selects both the layout and the holder: 0 gives an
     * AddedSiteViewHolder, 2 an AddSiteViewHolder, and 1 or 3 a plain SiteItemViewHolder.
     */
    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = getLayoutId(viewType);
        View itemView = inflater.inflate(layoutId, parent, false);
        if (itemView == null) {
            throw new RuntimeException("no content view for viewType = "+viewType);
        }

        if (viewType == 0) {
            return new AddedSiteViewHolder(context, itemView);
        }
        if (viewType == 1) {
            return new SiteItemViewHolder(context, itemView);
        }
        if (viewType == 2) {
            return new AddSiteViewHolder(context, itemView);
        }
        if (viewType == 3) {
            return new SiteItemViewHolder(context, itemView);
        }
        return  null;
    }

    public VideoItem getSite(int pos) {
        int addedCount = addedCount();
        // Positions below addedCount index the added list, and the rest are shifted down by
        // addedCount. Example: with two added sites, position 3 returns suggestedSites.get(1).
        return pos < addedCount ? addedSites.get(pos): suggestedSites.get(pos - addedCount);
    }

    /**
     * A view type past the end of the array yields 0 instead of throwing.
     */
    protected int getLayoutId(int viewType) {
        if (viewType < layoutIds.length) {
            return layoutIds[viewType];
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        // The tag is the VideoItem that SiteItemViewHolder.bind stored on each clickable view.
        VideoItem tag = (VideoItem) v.getTag();
        Bundle bundle;
        // Opening a site passes its domain to DetailActivity under the url extra.
        if (v.getId() == R.id.item_sites_container) {
            bundle = new Bundle();
            bundle.putString("video_sites_url",tag.getDomain());
            EventTracker.logEvent("edit_site_to_detail", bundle);
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("url", tag.getDomain());
            context.startActivity(intent);
            return;
        }
        
        // Both the removed site's domain and its title go into the logged event.
        if (v.getId() == R.id.btn_site_remove) {
            removeAdded(tag);
            bundle = new Bundle();
            bundle.putString("video_sites_url",tag.getDomain());
            bundle.putString("video_sites_name",tag.getTitle());
            EventTracker.logEvent("edit_site_remove", bundle);
            return;
        }
        
        // Adding takes the site out of the suggested list through removeSuggested.
        if (v.getId() == R.id.add_site) {
            removeSuggested(tag);
            bundle = new Bundle();
            bundle.putString("video_sites_url", tag.getDomain());
            bundle.putString("video_sites_name", tag.getTitle());
            EventTracker.logEvent("add_site_suc", bundle);
        }
    }
}
