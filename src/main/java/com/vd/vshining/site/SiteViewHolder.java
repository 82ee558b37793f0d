/*
 * Base holder for site rows, with helpers that find a child of the row by id and set its text,
 * image, tag or click listener. Each helper does nothing when the id is absent, so the same calls
 * work across layouts that lack some of the views.
 */
package com.vd.vshining.site;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vd.vshining.main.VideoItem;

public abstract class SiteViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    public SiteViewHolder(Context context, View view) {
        super(view);
        this.context = context;
    }

    public abstract void bind(VideoItem site);

    /**
     * The default does nothing; subclasses wire their click listeners here.
     */
    public void bindAdapter(SiteListAdapter adapter, int pos) {
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setText(int viewId, CharSequence title) {
        TextView viewById = (TextView) itemView.findViewById(viewId);
        if (viewById != null) {
            viewById.setText(title);
        }
    }

    public void setImageRes(int viewId, int resId) {
        ImageView view = (ImageView) itemView.findViewById(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public void setTag(int viewId, Object tag) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setTag(tag);
        }
    }

    /**
     * Goes through setText, so subclasses that override it also handle text taken from resources.
     */
    public void setTextFromRes(int viewId, int stringId) {
        setText(viewId, this.context.getResources().getString(stringId));
    }
}
