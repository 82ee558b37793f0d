/*
 * Lays out the home list as one header row (type 0), one row per website group from
 * VideoListManager (type 1), a suggest-a-site row (type 2) and a spacer footer (type 3), always in
 * that order. Each row's type is also its view type. The view holder constructor finds child views
 * by type, and for the header it passes the inflated view to HeaderListener so that the host wires
 * it. Site icons route their clicks back here, and the adapter opens a guide for likee or tiktok
 * and a detail page for any other site, but only while the network is available.
 */
package com.vd.vshining.newmain;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.base.NetworkHelper;
import com.vd.vshining.main.ResolveTimer;
import com.vd.vshining.main.VideoItem;
import com.vd.vshining.main.VideoListManager;
import com.vd.vshining.search.DetailActivity;
import com.vd.vshining.search.VideoGuideActivity;
import com.vd.vshining.video.VideoSource;
import com.vd.widget.CircleImageView;
import com.vd.widget.SiteSuggestDialog;
import com.vd.base.utils.ScreenUtils;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WebsiteAdapter extends RecyclerView.Adapter<WebsiteAdapter.WebsiteViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Filled once in the constructor and never changed afterwards in this class.
     */
    private List<WebsiteRow> items = new ArrayList<>();
    private LayoutInflater inflater;
    private HeaderListener listener;
    /**
     * Maps a VideoItem's groupIndex to its section title. Indexes 0 to 2 have titles, and
     * onBindViewHolder falls back to a_cache for any other index.
     */
    private SparseArray<Integer> titleResIds;

    public WebsiteAdapter(Context context, HeaderListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        items.add(new WebsiteRow(0, null));
        List<List<VideoItem>> videoGroups = VideoListManager.getInstance(context).getGroups();
        for (List<VideoItem> group : videoGroups) {
            items.add(new WebsiteRow(1, group));
        }

        items.add(new WebsiteRow(2, null));
        items.add(new WebsiteRow(3, null));

        titleResIds = new SparseArray<>();
        titleResIds.put(0, R.string.top_social_media);
        titleResIds.put(1, R.string.video_sites);
        titleResIds.put(2, R.string.other_sites);
    }

    /**
     * Returns true when the content plus start and end padding is wider than the container. A 300
     * px container with 320 px of content and no padding gives true, and a missing child gives
     * false. Widths read 0 before layout, giving false, so the caller defers this check with post.
     */
    private boolean isScrollable(HorizontalScrollView view) {
        View contentView = view.getChildAt(0);
        if (contentView != null) {
            int innerWidth = contentView.getWidth();
            int containWidth = view.getWidth();
            return containWidth < innerWidth + view.getPaddingStart() + view.getPaddingEnd();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Header and footer rows need nothing on bind. A group row must be non-empty, because its
     * title comes from the first item's groupIndex.
     */
    @Override
    public void onBindViewHolder(WebsiteViewHolder holder, int position) {
        WebsiteRow row = items.get(position);
        List<VideoItem> groupItems = row.sites;

        int type = row.type;
        if (type == 0) {

        } else if (type == 1) {
            Integer resId = titleResIds.get(groupItems.get(0).groupIndex);
            if (resId == null) {
                resId = tv.danmaku.ijk.media.player.R.string.a_cache;
            }
            holder.title.setText(context.getString(resId));
            LinearLayout list = holder.websiteList;
            // A recycled holder still holds the previous group's icons, so they are cleared before
            // this group's icons are added.
            list.removeAllViews();

            for (VideoItem item : groupItems) {
                View childView = inflater.inflate(R.layout.layout_website_icon, list, false);
                CircleImageView icon = childView.findViewById(R.id.item_icon);
                TextView desc = childView.findViewById(R.id.item_desc);
                icon.setImageResource(item.getIconRes());
                desc.setText(item.getTitle());
                list.addView(childView);
                // The tag carries the VideoItem to onClick.
                childView.setTag(item);
                childView.setOnClickListener(this);
                childView.setBackgroundResource(R.drawable.view_click_bg_1);
            }

            list.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the scroll arrow only when the icons overflow the row.
                    holder.directionIcon.setVisibility(isScrollable(holder.scrollView) ? View.VISIBLE : View.GONE);
                }
            });

        } else if (type == 2) {
            // The listener is set again on every bind and opens a new SiteSuggestDialog on each
            // click.
            holder.siteSuggestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SiteSuggestDialog(context).show();
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public WebsiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WebsiteViewHolder viewHolder = null;

        // The header holder is marked not recyclable, so the views the activity wired in
        // onBindHeader are never handed to another position.
        if (viewType == 0) {
            viewHolder = new WebsiteViewHolder(inflater.inflate(R.layout.include_main_head, parent, false), viewType);
            viewHolder.setIsRecyclable(false);
        } else if (viewType == 1) {
            viewHolder = new WebsiteViewHolder(inflater.inflate(R.layout.item_main_website, parent, false), viewType);
        } else if (viewType == 2) {
            viewHolder = new WebsiteViewHolder(inflater.inflate(R.layout.include_main_root, parent, false), viewType);
        } else if (viewType == 3) {
            // The footer is an empty full-width frame, 16 dp high.
            FrameLayout footer = new FrameLayout(context);
            footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(context, 16.0F)));
            viewHolder = new WebsiteViewHolder(footer, viewType);
        }
        return viewHolder;
    }

    /**
     * Ignores views without a VideoItem tag. With no network it only shows a toast. Otherwise
     * likee and tiktok open VideoGuideActivity, and any other site logs its name and domain, then
     * opens DetailActivity with the domain as the URL.
     */
    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object != null && object instanceof VideoItem) {
            VideoItem item = (VideoItem) object;
            String name = item.getTitle();
            String url = item.getDomain();
            if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                ToastUtil.showToast(context, R.string.toast_fail_none_network, false);
            } else {
                if (item.getSource() == VideoSource.likee || item.getSource() == VideoSource.tiktok) {
                    VideoGuideActivity.start(context, item.getSource());
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("web_name", name);
                    bundle.putString("web_url", url);
                    ResolveTimer.logEvent("click_web_site", bundle);
                    DetailActivity.start(context, url);
                }
            }
        }
    }

    /**
     * Which fields are set depends on the view type, and the rest stay null. Type 0 sets none and
     * hands its view to the listener once, at creation.
     */
    class WebsiteViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView directionIcon;
        public HorizontalScrollView scrollView;
        public LinearLayout websiteList;
        public TextView siteSuggestView;

        WebsiteViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                title = itemView.findViewById(R.id.tv_titler);
                scrollView = itemView.findViewById(R.id.sv_contain);
                websiteList = itemView.findViewById(R.id.llyt_website_list);
                directionIcon = itemView.findViewById(R.id.iv_direction);
            } else if (viewType == 0) {
                if (listener != null) {
                    listener.onBindHeader(itemView, viewType);
                }
            } else if (viewType == 2) {
                siteSuggestView = itemView.findViewById(R.id.tv_site_suggest);
                siteSuggestView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                siteSuggestView.getPaint().setAntiAlias(true);//抗锯齿
            }

        }
    }

    /**
     * type is the view type, from 0 to 3. sites is non-null only for type 1 rows.
     */
    public class WebsiteRow {
        public int type;
        public List<VideoItem> sites;

        public WebsiteRow(int type, List<VideoItem> items) {
            sites = items;
            this.type = type;
        }
    }

    /**
     * Implemented by MainActivity, which wires the header's URL field and player when a header
     * holder is created.
     */
    interface HeaderListener {
        void onBindHeader(View header, int type);
    }
}
