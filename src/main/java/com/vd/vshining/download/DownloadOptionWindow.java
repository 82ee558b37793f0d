/*
 * Shows resolved media streams as a bottom popup in which the user picks one option to download.
 * show() inflates the layout, binds a DownloadOptionAdapter, sizes the window to fit the screen
 * and dims the activity behind it. Checking an option enables OK, and OK stores the adapter's
 * selection and dismisses the window. Every dismissal ends in dismissListener, which cancels the
 * adapter's pending length tasks and reports either the stored resource or no selection to the
 * OptionListener, so setListener must be called before the window closes.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.activity.ClickGuardActivity;
import app.ui.UiUtils;
import com.vd.base.utils.ScreenUtils;
import com.vd.vshining.share.ShareTarget;
import com.vd.vshining.share.ShareTracker;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.share.SharePopup;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.LooperCenter;

import app.common.base.util.PreferenceUtils;

/**
 * Popup window for download options of resolved streams.
 */
public final class DownloadOptionWindow {

	final Activity activity;
	PopupWindow popupWindow;
	DownloadOptionAdapter adapter;
	OptionListener listener;
	/**
	 * Set only by confirmSelection; while it stays null, any dismissal is reported as no
	 * selection.
	 */
	MediaResource selectedResource;
	int selectedPosition = -1;

	View confirmButton;

	// listen group,
	// when option item checked or unchecked.
	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (int) buttonView.getTag(R.id.position_tag);
			if (!isChecked)
				return;
			// The first checked option enables OK, so confirmSelection is reachable only after an
			// option has been picked.
			if (selectedPosition == -1) {
				confirmButton.setEnabled(true);
			}
			selectedPosition = position;
			adapter.setSelectedPosition(position);
		}
	};

	private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// cancel pending tasks in adapter.
			runInBackground(new Runnable() {
				@Override
				public void run() {
					adapter.cancelLengthTasks();
				}
			});
			// Without a listener, a dismissal only cancels the adapter's tasks.
			if (listener == null)
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MediaResource resource = selectedResource;
					OptionListener listener = DownloadOptionWindow.this.listener;
					if (resource != null) {
						listener.onResourceSelected(resource);
					} else {
						listener.onNoneSelected();
					}
				}
			});
		}
	};

	public DownloadOptionWindow(Activity activity) {
		this.activity = activity;
	}

	private void runInBackground(Runnable action) {
		if (activity instanceof ClickGuardActivity) {
			((ClickGuardActivity) activity).runOnIo(action);
		} else {
			LooperCenter.getInstance().post("io", action);
		}
	}

	private void runOnUiThread(Runnable action) {
		activity.runOnUiThread(action);
	}

	private void dismissWindow() {
		dismiss();
	}

	/**
	 * Copies the adapter's current resource before dismissing, because dismissListener reads
	 * selectedResource to decide which callback to fire.
	 */
	private void confirmSelection() {
		MediaResource resource = adapter.getSelectedResource();
		if (resource == null) {
			throw new IllegalStateException("what happen, anything selected!");
		}
		selectedResource = resource;
		dismiss();
	}
	
	private void shareVideo(View view, Video video) {
		// Closing the window triggers dismissListener, so sharing also reports onNoneSelected to
		// the listener.
		dismiss();
		SharePopup.dismiss();
		ShareTarget target = new ShareTarget();
		target.video = video;
		target.type = ShareType.unknown;
		SharePopup.show(activity, view, target);
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Only the listener that is set when the window is dismissed gets called.
	 */
	public final void setListener(OptionListener listener) {
		this.listener = listener;
	}

	public void show(final Video video) {
		View rootView = LayoutInflater.from(activity)
				.inflate(R.layout.popup_download_options, null);
		((TextView) rootView.findViewById(R.id.item_title)).setText(video.getTitle());
		TextView durationView = (TextView) rootView.findViewById(R.id.item_duration);
		if (!TextUtils.isEmpty(video.duration)) {
			durationView.setText(video.duration);
		}
		((TextView) rootView.findViewById(R.id.item_source)).setText(video.getSource().toString());
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWindow();
			}
		});
		View shareIt = rootView.findViewById(R.id.share_it);
		String watchLink = video.watchLink;
		// The link may arrive as the literal text "null"; that case is handled like an empty link,
		// and the share button is hidden.
		if (!TextUtils.isEmpty(watchLink) && !watchLink.equals("null")) {
			shareIt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareTracker.logMoreShareClick(ShareType.video.toString());
					shareVideo(v, video);
				}
			});
		} else {
			shareIt.setVisibility(View.GONE);
		}
		confirmButton = rootView.findViewById(R.id.btn_ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
		RecyclerView groupView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
		groupView.setLayoutManager(new LinearLayoutManager(activity));

		// only handle guide option when first use.
		boolean guide = PreferenceUtils.getBoolean(activity.getApplicationContext(), "guide_format", true);
		if (guide) {
			Application application = activity.getApplication();
			PreferenceUtils.putBoolean(application, "guide_format", false);
		}
		adapter = new DownloadOptionAdapter(activity, guide, (ViewGroup) rootView);
		adapter.setOnCheckedListener(checkedListener);
		adapter.setVideo(video);
		groupView.setAdapter(adapter);

		// calculate popup window height.
		int itemCount = adapter.getItemCount();
		int groupCount = adapter.getGroupCount();
		int optionCount = itemCount - groupCount;
		int base = 190 + groupCount * 54; // base height of popup view.
		int itemHeight = base + optionCount * 56; // depends on item count.

		int displayHeight;
		Point screenSize = ScreenUtils.getScreenSize(activity);
		displayHeight = screenSize.y;
		int actionBarSize = UiUtils.getActionBarHeight(activity);
		if (actionBarSize > 0) {
			displayHeight = displayHeight - actionBarSize;
		}
		int statusBarSize = UiUtils.getStatusBarHeight(activity);
		displayHeight = displayHeight - statusBarSize;


		// The available height is the screen minus the action bar and status bar, converted to dp
		// so that it can be compared with the estimate.
		int displayHeightdp = ScreenUtils.toDp(activity,displayHeight);
		// Drops one item's height at a time until the popup fits. For example, 466 dp against 400
		// dp steps to 410 dp and then 354 dp; the list scrolls for the hidden rows.
		while (itemHeight > displayHeightdp) {
			//丢弃一个选项
			optionCount --;
			itemHeight = base + optionCount * 56;
		}

		itemHeight = ScreenUtils.toPx(activity, itemHeight);
		// Full width (-1) with the computed height; the final true makes the window focusable.
		popupWindow = new PopupWindow(rootView, -1, itemHeight, true);
		// A background drawable lets outside touches and back presses dismiss the window.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(dismissListener);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// show at bottom of the screen.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Walks up from the content's parent to the view directly under ViewRootImpl,
				// because only that top view holds the window's WindowManager.LayoutParams; if the
				// class lookup fails, the direct parent is used.
				View contentView = (View) v.getParent();
				Class vriClass;
				try {
					vriClass = Class.forName("android.view.ViewRootImpl");
					ViewParent currentParent = v.getParent();
					// find the top-most view attached to the window
					while (!vriClass.isInstance(currentParent)) {
						contentView = (View) currentParent;
						currentParent = currentParent.getParent();

					}
				} catch (ClassNotFoundException ignored) {

				}
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) contentView.getLayoutParams();
				windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				windowParams.dimAmount = 0.3f;
				// Dims the activity behind the popup by 30% after the first layout, when the
				// window is attached; the listener then removes itself so the update runs only
				// once.
				windowManager.updateViewLayout(contentView, windowParams);
				v.removeOnLayoutChangeListener(this);
			}
		});
	}

	/**
	 * Exactly one method is called per dismissal, on the UI thread: onResourceSelected after OK,
	 * and onNoneSelected after cancel, an outside touch, back or share.
	 */
	public interface OptionListener {
		/**
		 * callback if none options selected.
		 */
		void onNoneSelected();

		/**
		 * callback if one option selected.
		 *
		 * @param resource selected media resource.
		 */
		void onResourceSelected(MediaResource resource);
	}

}
