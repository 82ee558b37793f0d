/*
 * Binds region rows, showing each name and checking the row whose code equals the region stored in
 * RegionPrefs.
 */
package com.vd.vshining.settings;

import android.content.Context;

import app.util2.RegionPrefs;

import com.vd.vshining.main.list.BaseListAdapter;
import com.vd.vshining.main.list.CommonViewHolder;
import com.videodownloader.freevideodownloadhelper.R;

public class RegionAdapter extends BaseListAdapter<RegionItem> {

    public RegionAdapter(Context context, int layoutItemId) {
        super(context, layoutItemId);
    }

    @Override
    protected void onBindItem(CommonViewHolder holder, RegionItem item) {
        // Read on every bind, so rows bound after RegionPrefs.setRegion show the new choice
        // without any per-item state.
        int currentRegion = RegionPrefs.getRegion(this.context);
        holder.setChecked(R.id.item_check, item.getMcc() == currentRegion);
        holder.setText(R.id.item_name, item.getName());
    }
}
