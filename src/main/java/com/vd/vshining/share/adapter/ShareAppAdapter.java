/*
 * A grid adapter that shows each share target on one page as its app icon and label, both loaded
 * from the PackageManager on every bind. The list it receives is used as is, and getItem and
 * getItemId map straight to list positions.
 */
package com.vd.vshining.share.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;
import com.vd.vshining.share.ShareTarget;

import java.util.List;

public class ShareAppAdapter extends BaseAdapter {

    private Context context;
    private List<ShareTarget> targets;

    /**
     * Caches the two child views and stores itself as the row's tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {

        TextView title;
        ImageView icon;

        public ViewHolder(View view) {
            title = view.findViewById(R.id.item_title);
            icon = view.findViewById(R.id.item_icon);
            view.setTag(this);
        }
    }

    public ShareAppAdapter(Context context, List<ShareTarget> targets) {
        this.context = context;
        this.targets = targets;
    }

    @Override
    public int getCount() {
        return this.targets.size();
    }

    @Override
    public ShareTarget getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated only when there is no view to reuse; otherwise the holder comes
        // from the view's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.share_item_new, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = targets.get(position).resolveInfo;
        // Each target needs a non-null resolveInfo, because loadIcon and loadLabel are called on
        // it.
        holder.icon.setImageDrawable(resolveInfo.loadIcon(pm));
        holder.title.setText(resolveInfo.loadLabel(pm).toString());

        return convertView;
    }


}
