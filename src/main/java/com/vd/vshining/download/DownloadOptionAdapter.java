/*
 * Backs a RecyclerView that lists a video's media resources as selectable options, grouped under
 * title rows. setVideo sorts the resources into groups held in a SparseArray, counts the rows, and
 * records in groupOffsets the position of each group's title. getItemViewType, onBindViewHolder
 * and getSelectedResource binary-search those offsets to map a flat position to a title or an
 * item. After each setVideo, background tasks fetch missing sizes, and their callbacks refresh the
 * matching rows or disable them. The selection is a single position kept here and shown by the
 * rows' radio buttons.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.widget.guideview.Guide;
import com.vd.widget.guideview.GuideBuilder;
import com.vd.widget.guideview.component.TipComponent;
import com.videodownloader.freevideodownloadhelper.R;

import app.util.Logger;
import app.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadOptionAdapter
	extends RecyclerView.Adapter<BaseViewHolder>
{
	private final Activity activity;
	private final LayoutInflater inflater;
	private SparseArray<List<MediaResource>> groups;
	/**
	 * groupOffsets[i] is the adapter position of the title row for the i-th group in SparseArray
	 * order, so the array is ascending and can be binary-searched. It is null while there are no
	 * items.
	 */
	private int[] groupOffsets;
	private RecyclerView recyclerView;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private int itemCount;
	/**
	 * Indexed by view type: 1 is a group title and 2 is an option item. Type 0 maps to no layout,
	 * which leads onCreateViewHolder to the createContentView hook.
	 */
	private int[] groupLayouts = new int[] {
			0,
			R.layout.popup_download_group,
			R.layout.popup_download_item };
	
	private Executor executor;
	/**
	 * Positions whose size fetch failed. onBindViewHolder disables these rows.
	 */
	private Set<Integer> failedPositions = new HashSet<Integer>();
	private int selectedPosition = -1;
	private ViewGroup parentView;
	private boolean showGuide;
	private boolean attached;
	
	Guide guideView;
	
	private final List<ContentLengthTask> lengthTasks = new ArrayList<ContentLengthTask>();
	
	public DownloadOptionAdapter(Activity context, boolean showGuide, ViewGroup parentView) {
		this.activity = context;
		inflater = LayoutInflater.from(context);
		groups = new SparseArray<List<MediaResource>>(2);
		this.showGuide = showGuide;
		this.parentView = parentView;
	}
	
	/**
	 * If the row is off screen there is nothing to do, because its next bind reads the updated
	 * sizeInBytes. If it is visible, notifyItemChanged rebinds it. RecyclerView rejects
	 * notifications while it is computing a layout, so in that case the holder is bound directly.
	 * Either way the task is dropped from lengthTasks first.
	 */
	private void onLengthUpdated(ContentLengthTask task, int position, MediaResource resource) {
		lengthTasks.remove(task);
		if (!attached) {
			return;
		}
		RecyclerView rv = recyclerView;
		if (rv == null) {
			return;
		}
		RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
		if (vh == null) {
			Logger.info("OptionAdapter", "onLengthUpdate findViewHolderForAdapterPosition for position %d failed!", position);
			return;
		}
		Logger.info("OptionAdapter", "onLengthUpdate findViewHolderForAdapterPosition for position %d success!", position);
		if (!rv.isComputingLayout()) {
			Logger.info("OptionAdapter", "onLengthUpdate notifyItemChanged for position %d!", position);
			notifyItemChanged(position);
			return;
		}
		Logger.info("OptionAdapter", "onLengthUpdate holder bindView for position %d!", position);
		((ItemViewHolder) vh).bind(resource);
	}
	
	private void onLengthFailed(ContentLengthTask task, int position, MediaResource resource) {
		lengthTasks.remove(task);
		// The position is recorded even when detached, so a later bind still disables the row.
		failedPositions.add(position);
		if (!attached) {
			return;
		}
		RecyclerView rv = recyclerView;
		if (rv == null) {
			return;
		}
		RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
		if (vh == null) {
			return;
		}
		if (!rv.isComputingLayout()) {
			notifyItemChanged(position);
			return;
		}
		((ItemViewHolder) vh).bind(resource);
	}
	
	/**
	 * Carries the fixed adapter position that a task was started for, because ContentLengthTask
	 * reports only the resource.
	 */
	private class PositionListener implements ContentLengthTask.LengthListener {
		
		final int position;
		
		public PositionListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onLengthReady(ContentLengthTask task, MediaResource resource) {
			onLengthUpdated(task, position, resource);
		}
		
		@Override
		public void onLengthError(ContentLengthTask task, int errorCode, MediaResource resource) {
			// Only these codes mark the row as failed. Any other error code leaves the row as it
			// is, so it can still be picked.
			switch (errorCode) {
				case -10: // unsupported protocol
				case -8:
				case -3: // unknown length
					onLengthFailed(task, position, resource);
					break;
			}
		}
	};
	
	private void startLengthFetches()
	{
		SparseArray<List<MediaResource>> groups = this.groups;
		int groupCount = groups.size();
		if (groupCount == 0) {
			return;
		}
		// The pool of two "length-io" threads is created once and reused by later setVideo calls,
		// so at most two size requests run at a time.
		if (executor == null) {
			executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r)
				{
					return new Thread(r, "length-io");
				}
			});
		}
		for (int i = 0; i < groupCount; i++) {
			List<MediaResource> resources = groups.valueAt(i);
			int groupOffset = groupOffsets[i];
			for (int j = 0; j < resources.size(); j++) {
				MediaResource resource = resources.get(j);
				// This uses the same mapping as onBindViewHolder: the group's title position, plus
				// one for the title, plus the index within the group.
				int position = groupOffset + j + 1;
				// Only resources that have a URL and no known size are fetched.
				if (!TextUtils.isEmpty(resource.getUrl()) && resource.sizeInBytes <= 0) {
					final ContentLengthTask task = new ContentLengthTask(new PositionListener(position));
					lengthTasks.add(task);
					task.executeOnExecutor(executor, resource);
				}
			}
		}
	}
	
	private void clearItems()
	{
		if (itemCount == 0) {
			return;
		}
		groups.clear();
		failedPositions.clear();
		selectedPosition = -1;
		itemCount = 0;
		groupOffsets = null;
	}
	
	@Override
	public int getItemCount()
	{
		return itemCount;
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		this.attached = true;
	}
	
	public void showGuide(final View refView) {
		// Skips the guide when the activity is finishing or destroyed, since the delayed post can
		// fire after the screen has gone.
		if (activity.isFinishing() || activity.isDestroyed()) {
			return;
		}
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(refView);
		builder.setAlpha(150);
		builder.setHighlightStyle(0);
		builder.setHighlightPadding(20);
		builder.setOffsetX(-10);
		builder.setOffsetY(-10);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
			@Override
			public void onDismiss() {
				if (guideView != null) {
					guideView.dismiss();
				}
			}
			
			@Override
			public void onShown() {
			
			}
		});
		builder.addComponent(new TipComponent());
		guideView = builder.createGuide();
		guideView.show(activity, (ViewGroup) parentView.getRootView());
	}
	
	public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener)
	{
		checkedListener = listener;
	}
	
	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position)
	{
		// Worked example with an audio group of 2 items and a video group of 3: groupOffsets is
		// [0, 3] and there are 7 rows. Position 3 is found at index 1, so it is a title. For
		// position 4 the search returns -3, and -(-3)-1-1 gives group 1 with offset 3, so the
		// relative index is 4-3-1=0, the first video item.
		int offsetIndex = Arrays.binarySearch(groupOffsets, position);
		if (offsetIndex >= 0) {
			int groupType = groups.keyAt(offsetIndex);
			GroupViewHolder gvh = (GroupViewHolder) holder;
			gvh.bind(groupType);
		} else {
			offsetIndex = -offsetIndex - 1 - 1;
			int offset = groupOffsets[offsetIndex];
			int relativePosition = position - offset - 1; // -1 to remove the groupTitle
			List<MediaResource> group = groups.valueAt(offsetIndex);
			MediaResource resource = group.get(relativePosition);
			ItemViewHolder ivh = (ItemViewHolder) holder;
			ivh.bind(resource);
			// Every bind sets the checked state, so a recycled holder does not keep another row's
			// selection.
			ivh.setChecked(selectedPosition == position);
			if (failedPositions.contains(position)) {
				ivh.setItemEnabled(false);
			}
			if (checkedListener != null) {
				ivh.bindCheckListener(position, checkedListener);
			}
		}
		// When the last row is first bound, the guide is scheduled once, one second later,
		// anchored on that row. Clearing the flag prevents it from being scheduled again.
		if (showGuide && position == getItemCount() - 1) {
			showGuide = false;
			holder.itemView.postDelayed(new Runnable() {
				@Override
				public void run() {
					showGuide(holder.itemView);
				}
			}, 1000);
		}
	}
	
	public void setVideo(Video video)
	{
		clearItems();
		if (CollectionUtils.isEmpty(video.resources)) {
			return;
		}
		
		SparseArray<List<MediaResource>> groups = this.groups;
		List<MediaResource> resources = new ArrayList<MediaResource>(video.resources);
		for (MediaResource resource : resources) {
			final int groupType;
			// Resources with avType 1 go to group 1. Others go to group 3 when avType | 2 is
			// positive, and to group 0 otherwise. SparseArray keeps its keys sorted, so group 1
			// comes before group 3.
			if (resource.avType == 1) {
				groupType = 1;
			} else if ((resource.avType | 2) > 0) {
				groupType = 3;
			} else {
				groupType = 0;
			}
			
			List<MediaResource> group = groups.get(groupType);
			if (group == null) {
				group = new ArrayList<MediaResource>();
				// The first resource of a new group also counts a title row, so itemCount equals
				// the number of groups plus the number of resources.
				itemCount++;
				groups.put(groupType, group);
			}
			group.add(resource);
			itemCount++;
		}
		
		int groupCount = groups.size();
		groupOffsets = new int[groupCount];
		for (int i = 0; i < groupOffsets.length; i++) {
			int groupOffset = 0;
			if (i == 0) {
				groupOffset = 0;
			} else {
				// Each title sits after the previous title and its items. For example, a previous
				// offset of 0 plus 2 items plus 1 gives 3.
				groupOffset = groupOffsets[i - 1] + groups.valueAt(i - 1).size() + 1;
			}
			groupOffsets[i] = groupOffset;
		}
		// Notifications are sent only while a RecyclerView is attached; otherwise the next attach
		// reads the fresh counts.
		if (attached) {
			notifyDataSetChanged();
		}
		
		startLengthFetches();
	}
	
	@Override
	public int getItemViewType(int position)
	{
		int groupCount = groups.size();
		if (groupCount == 0 || groupOffsets == null) {
			// With no groups, every position is reported as a title type.
			return 1;
		}
		if (groupCount != groupOffsets.length) {
			throw new IllegalStateException("groups not match");
		}
		int index = Arrays.binarySearch(groupOffsets, position);
		if (index >= 0) {
			// groupTitle
			return 1;
		} else {
			return 2;
		}
	}
	
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View contentView;
		int layoutResource = getLayoutResource(viewType);
		// A zero layout id falls back to createContentView, which returns null here. Such a view
		// type then throws unless a subclass supplies a view.
		if (layoutResource == 0) {
			contentView = createContentView(viewType);
		} else {
			contentView = inflater.inflate(layoutResource, parent, false);
		}
		if (null == contentView) {
			throw new RuntimeException(
					"no content view for viewType = " + viewType);
		}
		if (viewType == 1) {
			return new GroupViewHolder(activity, contentView);
		} else if (viewType == 2) {
			return new ItemViewHolder(activity, contentView);
		}
		return null;
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		super.onDetachedFromRecyclerView(recyclerView);
		this.attached = false;
		this.recyclerView = null;
	}
	
	protected View createContentView(int viewType)
	{
		return null;
	}
	
	public void cancelLengthTasks()
	{
		if (lengthTasks.isEmpty()) {
			return;
		}
		// Works on a copy and empties the shared list first, so cancelRequest runs over a snapshot
		// that no later change to lengthTasks can affect.
		List<ContentLengthTask> tasks = new ArrayList<ContentLengthTask>(lengthTasks);
		lengthTasks.clear();
		for (ContentLengthTask task : tasks) {
			task.cancelRequest();
		}
	}
	
	protected int getLayoutResource(int viewType)
	{
		if (viewType < groupLayouts.length) {
			return groupLayouts[viewType];
		}
		return 0;
	}
	
	public MediaResource getSelectedResource()
	{
		if (selectedPosition == -1 || itemCount == 0) {
			return null;
		}
		
		// This uses the same title-offset search as onBindViewHolder. It assumes selectedPosition
		// is an item row, not a group title.
		int offsetIndex = Arrays.binarySearch(groupOffsets, selectedPosition);
		offsetIndex = -offsetIndex - 1 - 1;
		int offset = groupOffsets[offsetIndex];
		int relativePosition = selectedPosition - offset - 1; // -1 to remove the groupTitle
		List<MediaResource> group = groups.valueAt(offsetIndex);
		return group.get(relativePosition);
	}
	
	public int getGroupCount()
	{
		return groupOffsets == null ? 0 : groupOffsets.length;
	}
	
	public void setSelectedPosition(int position)
	{
		if (selectedPosition == position) {
			return;
		}
		int lastChecked = selectedPosition;
		selectedPosition = position;
		// Both the old and the new row are rebound, so the old radio button unchecks and the new
		// one checks.
		if (attached) {
			if (lastChecked >= 0) {
				notifyItemChanged(lastChecked);
			}
			notifyItemChanged(position);
		}
	}
}
