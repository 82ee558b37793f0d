/*
 * Abstract base for download-list adapters that bind BaseDownloadViewHolder rows and handle both
 * clicks and long clicks on them.
 */
package com.vd.vshining.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ClickableItemAdapter extends RecyclerView.Adapter<BaseDownloadViewHolder> implements View.OnClickListener, View.OnLongClickListener {
}
