/*
 * Base RecyclerView holder for download list rows. It gives subclasses helpers that find a child
 * view by id inside itemView and set its text, tag, image, progress, visibility, enabled or
 * selected state. Row selection lives in one static map shared by every holder, so it survives
 * view recycling, and setChecked reads it back when a row is rebound. Subclasses implement
 * bindInfo to fill views from a DownloadInfo and may override the bindItem and setEditMode hooks,
 * which do nothing here.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vd.vshining.image.GlideCacheConfig;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.request.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDownloadViewHolder extends RecyclerView.ViewHolder {
    /**
     * A key present in the map means its row is selected. The value is always true and only
     * presence is tested, so removing a key is how a row is deselected. The map is shared by all
     * holders and is not tied to any adapter.
     */
    public static Map<String, Boolean> selectedKeys = new HashMap<String, Boolean>();

    public static void clearSelection() {
        selectedKeys.clear();
    }

    /**
     * Flips presence, so calling it twice with the same key restores the original state.
     */
    public static void toggleSelection(String key) {
        if (selectedKeys.containsKey(key))
            selectedKeys.remove(key);
        else
            selectedKeys.put(key, true);
    }

    public static void setKeySelected(String key, boolean select) {
        if (select) {
            selectedKeys.put(key, true);
        } else {
            selectedKeys.remove(key);
        }
    }

    private final Context context;

    public Context getContext() {
        return context;
    }

    public BaseDownloadViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Each bind helper does nothing when the id is absent from this row's layout, so one set of
     * helpers serves layouts that lack some views.
     */
    public void bindClickListener(int id, View.OnClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void bindLongClickListener(int id, View.OnLongClickListener listener) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
    }

    protected void bindItem(ClickableItemAdapter adapter, int position) {
    }

    public abstract void bindInfo(DownloadInfo downloadInfo);


    /**
     * The cast requires that a view found under id is a TextView. For item_duration, an empty or
     * null value also sets the view to GONE, so rows without a duration take no space.
     */
    public void setText(int id, CharSequence value) {
        TextView view = (TextView) itemView.findViewById(id);
        if (view != null) {
            view.setText(value);
            if (id == R.id.item_duration) {
                view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
            }

        }
    }

    public void setTag(int id, Object value) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setTag(value);
        }
    }

    public void setChecked(int id, String key) {
        CheckBox cb = (CheckBox) itemView.findViewById(id);
        if (cb != null) {
            cb.setChecked(selectedKeys.containsKey(key));
        }
    }

    /**
     * Always targets item_icon and hands both url and spare to GlideCacheConfig.
     */
    public void loadThumbnail(String url, String spare) {
        ImageView view = (ImageView) itemView.findViewById(R.id.item_icon);
        if (view != null) {
            GlideCacheConfig.getInstance().load(context, url, spare, view);
        }
    }

    public void setImageResource(int id, int resId) {
        ImageView view = (ImageView) itemView.findViewById(id);
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    protected void setEditMode(boolean editMode) {

    }

    public void setEnabledState(int id, boolean enabled) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public void setProgress(int value) {
        ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.item_progress);
        if (pb != null) {
            pb.setProgress(value);
        }
    }

    public void setVisibility(int id, int visibility) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setSelectedState(int id, boolean selected) {
        View view = itemView.findViewById(id);
        if (view != null) {
            view.setSelected(selected);
        }
    }
}
