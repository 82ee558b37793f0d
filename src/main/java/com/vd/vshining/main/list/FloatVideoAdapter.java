/*
 * RecyclerView adapter for a list of videos, each row showing a title and a thumbnail loaded with
 * Glide. It keeps the caller's list reference, so changes to that list appear after a notify call.
 * Tapping a thumbnail reports the row view, the thumbnail and the position to an optional
 * ItemClickListener. Each row's player container carries its position as a tag.
 */
package com.vd.vshining.main.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.videodownloader.freevideodownloadhelper.R;

import java.util.List;

public class FloatVideoAdapter extends RecyclerView.Adapter<FloatVideoAdapter.VideoViewHolder> {
    private List<VideoItem> items;
    private ItemClickListener listener;

    /**
     * Stores the list itself, not a copy; it must not be null, since getItemCount reads its size.
     */
    public FloatVideoAdapter(List<VideoItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        VideoItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // Storing the position on the container lets code that holds only that view read back
        // which row it belongs to.
        holder.playerContainer.setTag(position);
        Glide.with(holder.thumbView.getContext())
                .load(item.getThumbUrl())
                .into(holder.thumbView);
        // A new listener replaces the previous one on every bind; the null check runs at click
        // time, so a listener set later still receives taps, and the position reported is the one
        // captured at bind time.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, holder.thumbView, position);
                }
            }
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type inflates the same item layout; viewType is not used.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_float_video, viewGroup, false);
        return new VideoViewHolder(view);
    }

    public static class VideoItem {
        private String title;
        private String thumbUrl;
        private String url;

        public VideoItem(String title, String thumbUrl, String url) {
            this.title = title;
            this.url = url;
            this.thumbUrl = thumbUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public interface ItemClickListener {
        void onItemClick(View container, View thumbView, int position);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView thumbView;
        private FrameLayout playerContainer;

        VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            thumbView = itemView.findViewById(R.id.thumb);
            playerContainer = itemView.findViewById(R.id.player_container);
        }
    }
}
