/*
 * Runs the flow from a download request to a started download. startDownloadFlow moves itself onto
 * the UI thread, checks connectivity and, on a non-Wi-Fi network, may ask the user to confirm
 * first. It then shows DownloadOptionWindow, or first resolves the video's streams with a
 * ResolveTask behind a cancelable loading dialog. The Wi-Fi-only preference is persisted, while
 * confirmOnMobile is an in-memory static, so the mobile reminder appears again once per process.
 * downloadWithNetworkCheck applies the same network rules to an already built DownloadInfo and
 * reports the downloader's result code through a DownloadListener.
 */
package com.vd.vshining.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import app.activity.ClickGuardActivity;
import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import app.ui.UiUtils;
import com.ralsadex.base.NetworkHelper;
import com.vd.base.utils.ScreenUtils;
import com.vd.vshining.main.ResolveTimer;
import com.vd.vshining.search.VideoBrowserHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.MediaResourceDao;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoStreamUriGetter;
import com.vd.vshining.video.VideoStreamUriGetterRegistry;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.ActivityHolder;
import com.briteria.common.core.LooperCenter;
import com.briteria.common.util.ToastUtil;
import com.briteria.wink.AppConfig;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Resource;
import com.briteria.wink.request.DownloadInfo;

import java.lang.ref.WeakReference;

import app.util.Logger;
import app.common.base.util.ActivityTask;
import app.common.base.util.CollectionUtils;
import app.common.base.util.PreferenceUtils;

/***
 * Helper for download video.
 */
public class DownloadHelper {

	/**
	 * Only one loading dialog exists at a time; it is shared between showLoadingDialog and the
	 * resolve task's completion and cancel paths.
	 */
	static Dialog loadingDialog;
	/**
	 * Starts true in every process; confirming the mobile-network reminder sets it to false for
	 * the rest of the process only.
	 */
	private static boolean confirmOnMobile = true;

	///////////////////////////////////////////////////////////////////////////
	// Loading dialog
	///////////////////////////////////////////////////////////////////////////


	static void dismissLoadingDialog() {
		dismissLoading();
	}

	private static void showLoadingDialog(final Activity activity, final ResolveTask task) {
		// Dismisses any earlier loading dialog first, so that a second resolve does not leave an
		// orphaned dialog behind.
		dismissLoading();
		loadingDialog = FeedbackDialogs.showCancelableMessage(activity, R.string.tip_download_loading, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the resolve, but the call is not made inline in
				// the callback: it goes through runGuarded when the activity supports it, and
				// otherwise it is posted to the "io" looper.
				if (activity instanceof ClickGuardActivity) {
					((ClickGuardActivity) activity).runOnIo(new Runnable() {
						@Override
						public void run() {
							task.cancelResolve();
						}
					});
				} else {
					LooperCenter.getInstance().post("io", new Runnable() {
						@Override
						public void run() {
							task.cancelResolve();
						}
					});
				}
			}
		});
		// Only a back press or an explicit cancel can abort the resolve; a touch outside the
		// dialog cannot.
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	///////////////////////////////////////////////////////////////////////////
	// Download Flow
	///////////////////////////////////////////////////////////////////////////


	/**
	 * entry to download video.
	 */
	public static void startDownload(Activity activity, Video video) {
		startDownloadFlow(activity, video, null, null);
	}

	/**
	 * prepare for download info.
	 * and show download option dialog.
	 *
	 * @param video        video data that will be download.
	 * @param callback     callback that will be invoke if download started.
	 * @param downloadFrom indicate the 'video' come from where,
	 *                     for data tracking.
	 */
	public static void startDownloadFlow(final Activity activity, final Video video,
			final VideoBrowserHelper.PageCallback callback, final String downloadFrom) {
		// Re-enters itself on the UI thread with the same arguments, because the dialogs and the
		// popup below must be created on the main thread.
		if (!ScreenUtils.isMainThread()) {
			activity.runOnUiThread(new ActivityTask<Activity>(activity) {
				@Override
				protected void onRun(Activity activity) {
					startDownloadFlow(activity, video, callback, downloadFrom);
				}
			});
			return;
		}
		if (!NetworkHelper.getInstance().isConnected()) {
			ToastUtil.showToast(activity, R.string.toast_fail_none_network, false);
			return;
		}
		// remind user while download by mobile network.
		boolean wifi = isWifiOnly(activity);
		// Wi-Fi-only mode while off Wi-Fi: confirming the alert turns the persisted preference
		// off, so later downloads skip this alert entirely.
		if (wifi && !NetworkHelper.getInstance().isWifiConnected()) {
			FeedbackDialogs.showResAlert(activity, 0, R.string.tip_download_confirm, R.string.btn_download_confirm, R.string.btn_cancel,
					new ConfirmClickListener(activity, new ActivityTask<Activity>(activity) {
						@Override
						protected void onRun(final Activity activity) {
							saveWifiOnly(activity, false);
							MediaResourceDao dao = MediaResourceDao.getInstance();
							// MediaResourceDao may not exist yet; the cache fill is skipped then,
							// and showDownloadOptions resolves the streams instead.
							if (dao != null)
								dao.restoreFromCache(video);
							showDownloadOptions(activity, video, callback, downloadFrom);
						}
					}));
			return;
		}
		// Not Wi-Fi-only and on a non-Wi-Fi network: the user is reminded once per process. For
		// example, with wifi_status false and mobile data, the first call prompts and later calls
		// go straight to the options.
		if (!wifi && !NetworkHelper.getInstance().isWifiConnected() && isConfirmOnMobile()) {
			FeedbackDialogs.showResAlert(activity, 0, R.string.tip_download_remind, R.string.btn_download_continue, R.string.btn_cancel,
					new ConfirmClickListener(activity, new ActivityTask<Activity>(activity) {
						@Override
						protected void onRun(Activity activity) {
							setConfirmOnMobile(false);

							MediaResourceDao dao = MediaResourceDao.getInstance();
							if (dao != null)
								dao.restoreFromCache(video);
							showDownloadOptions(activity, video, callback, downloadFrom);
						}
					}));
			return;
		}
		// Reached when on Wi-Fi, or on mobile data after the reminder was dismissed by confirming.
		MediaResourceDao dao = MediaResourceDao.getInstance();
		if (dao != null)
			dao.restoreFromCache(video);

		showDownloadOptions(activity, video, callback, downloadFrom);
	}

	//设置再次下载不再提醒
	public static void setConfirmOnMobile (boolean confirmOnMobile) {
		DownloadHelper.confirmOnMobile = confirmOnMobile;
	}

	/**
	 * Remind WIFI net status,and then check whether Auto Download.
	 */
	private static boolean isWifiOnly(Context context) {
		// Wi-Fi-only defaults to true until the user confirms a download over another network.
		return PreferenceUtils.getBoolean(context, "wifi_status", true);
	}

	/**
	 * Returns true only when the download was started immediately with result 0. Every path that
	 * shows a dialog returns false at once, and the result of a later confirmation goes only to
	 * the listener.
	 */
	public static boolean downloadWithNetworkCheck(Context context, DownloadInfo info, DownloadListener listener) {
		if (!NetworkHelper.getInstance().isConnected()) {
			ToastUtil.showToast(context, R.string.toast_fail_none_network, false);
			return false;
		}
		// remind user while download by mobile network.
		boolean wifi = isWifiOnly(context);
		// wifi_status 表示 wifi only为 false 可直接下载
		if (wifi && !NetworkHelper.getInstance().isWifiConnected()) {	//wifi only不下载
			// A dialog needs an Activity; a non-Activity context falls back to ActivityHolder's
			// current activity, and if there is none the call returns false without downloading
			// and without telling the listener.
			Activity act;
			if (context instanceof Activity)
				act = (Activity) context;
			else
				act = ActivityHolder.currentActivity();
			if (act == null)
				return false;
			FeedbackDialogs.showResAlert(act, 0, R.string.tip_download_confirm, R.string.btn_download_confirm, R.string.btn_cancel,
					new ConfirmClickListener(act, new ActivityTask<Activity>(act) {
						@Override
						protected void onRun(final Activity activity) {
							saveWifiOnly(activity, false);//设置下次下载无需再提醒
							int code = downloadResource(activity, info.getResource());
							if (listener != null)
								listener.onDownloadUpdate(info, code);
						}
					}));
			return false;
		}
		if (!wifi && !NetworkHelper.getInstance().isWifiConnected() && isConfirmOnMobile()) {
			Activity act;
			if (context instanceof Activity)
				act = (Activity) context;
			else
				act = ActivityHolder.currentActivity();
			if (act == null)
				return false;
			FeedbackDialogs.showResAlert(act, 0, R.string.tip_download_remind, R.string.btn_download_continue, R.string.btn_cancel,
					new ConfirmClickListener(act, new ActivityTask<Activity>(act) {
						@Override
						protected void onRun(Activity activity) {
							setConfirmOnMobile(false);

							int code = downloadResource(activity, info.getResource());
							if (listener != null)
								listener.onDownloadUpdate(info, code);
						}
					}));
			return false;
		}
		int code = downloadResource(context, info.getResource());
		if (listener != null)
			listener.onDownloadUpdate(info, code);

		// downloadResource has already mapped the two codes that downloadAndToast pairs with the
		// "again" and "already" toasts to 0, so those cases count as success here as well.
		return code == 0;
	}

	/**
	 * Returns the downloader's raw code unchanged and only chooses a toast; codes that have no
	 * mapping return silently, without a toast.
	 */
	private static int downloadAndToast(Context context, MediaResource resource) {
		int code = AppConfig.getDownloader().download(resource);
		int resId;
		switch (code) {
			case 0:
				resId = R.string.toast_download_success;
				break;
			case ErrorCodes.ALREADY_QUEUED:
				resId = R.string.toast_download_again;
				break;
			case ErrorCodes.ALREADY_DONE:
				resId = R.string.toast_download_already;
				break;
			case ErrorCodes.NO_SPACE:
				resId = R.string.toast_fail_space;
				break;
			case ErrorCodes.NO_NETWORK:
				resId = R.string.toast_fail_none_network;
				break;
			default:
				return code;
		}
		ToastUtil.showToast(context, resId, false);
		return code;
	}

	private static int downloadResource(Context context, Resource resource) {
		int code = AppConfig.getDownloader().download(resource);
		// These two codes are normalised to 0 without a toast, so callers of downloadResource see
		// them as success.
		if (code == ErrorCodes.ALREADY_QUEUED || code == ErrorCodes.ALREADY_DONE) {
			code = 0;
			return code;
		}
		int resId;
		switch (code) {
			case ErrorCodes.NO_SPACE:
				resId = R.string.toast_fail_space;
				break;
			case ErrorCodes.NO_NETWORK:
				resId = R.string.toast_fail_none_network;
				break;
			default:
				return code;
		}
		ToastUtil.showToast(context, resId, false);
		return code;
	}

	/**
	 * show download dialog options with all available videos.
	 *
	 * @param activity     context.
	 * @param video        media object will be download.
	 * @param callback     page callback notified with the selected resource.
	 * @param downloadFrom download entrance, track for download entrance.
	 */
	public static DownloadOptionWindow showDownloadOptions(final Activity activity, final Video video,
			VideoBrowserHelper.PageCallback callback, final String downloadFrom) {

		// track dialog display
		EventTracker.logEvent("download_dialog_display", new Bundle());

		// mediaResources from cache ,resolving will be ignored.
		if (CollectionUtils.isEmpty(video.resources)) {
			// When no cached resources exist, the streams are resolved first, and ResolveTask
			// calls this method again on success; the window is then created later, so the caller
			// receives null here.
			resolveVideoStreams(activity, video, callback, downloadFrom);
			return null;
		}
		DownloadOptionWindow window = new DownloadOptionWindow(activity);
		// The listener fires when the window is dismissed. A confirmed choice leads to tracking,
		// the download with its toast and then the page callback; any other dismissal only logs.
		window.setListener(new DownloadOptionWindow.OptionListener() {
			@Override
			public void onNoneSelected() {
				Logger.debug("DownloadHelper", "none option selected");
			}

			@Override
			public void onResourceSelected(final MediaResource resource) {
				// track ok button click
				trackDownloadOk(downloadFrom, resource.avType, resource.quality.toString());
				downloadAndToast(activity, resource);
				if (callback != null)
					callback.onVideoResource(resource);
			}
		});
		window.show(video);
		return window;
	}

	private static void dismissLoading() {
		// Reads the field into a local and clears it, so a second call, such as the one from
		// onCancelled after a cancel, does nothing.
		Dialog dialog = loadingDialog;
		if (dialog != null) {
			dialog.dismiss();
			loadingDialog = null;
		}
	}


	private static void saveWifiOnly(Context context, boolean wifiOnly) {
		PreferenceUtils.putBoolean(context, "wifi_status", wifiOnly);
	}


	private static void trackDownloadOk(String downloadFrom, int avType, String quality) {
		Bundle params = new Bundle();
		params.putString("download_from", downloadFrom);
		// An avType of 1 is reported as "audio"; every other value is reported as "video".
		params.putString("download_media_type", avType == 1 ? "audio" : "video");
		params.putString("download_quality", quality);
		EventTracker.logEvent("download_dialog_ok_click", params);
	}


	/**
	 * get all available media resources (video MP4, audio MP3 etc.)
	 * for download.
	 */
	private static void resolveVideoStreams(final Activity activity, final Video video,
			VideoBrowserHelper.PageCallback callback, String downloadFrom) {
		try {
			// createGetter may throw for an unsupported source; the catch below turns any failure
			// here into the resolve-failure toast.
			VideoStreamUriGetter videoGetter = VideoStreamUriGetterRegistry.getInstance().createGetter(activity, video.getSource());

			ResolveTimer.markStart();
			ResolveTask task = new ResolveTask(videoGetter, activity, video, callback, downloadFrom);
			// The dialog is shown before execute so that its cancel listener already holds the
			// task and can abort it.
			showLoadingDialog(activity, task);
			task.execute();
		} catch (Exception e) {
			Logger.error(e);
			dismissLoading();
			ToastUtil.showToast(activity, R.string.toast_fail_resolve_it, false);
		}
	}

	private static boolean isConfirmOnMobile() {
		return confirmOnMobile;
	}

	private static class ResolveTask extends AsyncTask<Void, Void, Integer> {
		final VideoStreamUriGetter uriGetter;
		/**
		 * Held weakly so that a long resolve does not keep a closed activity alive; onPostExecute
		 * skips the UI when the activity has been collected or is finishing.
		 */
		final WeakReference<Activity> activityRef;
		final Video video;
		final VideoBrowserHelper.PageCallback selectionListener;
		final String downloadFrom;

		public ResolveTask(VideoStreamUriGetter uriGetter, Activity activity, Video video,
				VideoBrowserHelper.PageCallback callback, String downloadFrom) {
			this.uriGetter = uriGetter;
			this.activityRef = new WeakReference<>(activity);
			this.video = video;
			this.selectionListener = callback;
			this.downloadFrom = downloadFrom;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A result of 0 means success; the getter fills video.resources, which onPostExecute
			// reads afterwards.
			return uriGetter.fetchVideoStreams(video);
		}

		public void cancelResolve() {
			// Repeated cancels, such as a second cancel callback, do nothing once the task is
			// cancelled.
			if (isCancelled()) return;
			uriGetter.cancel();
			// Stops the getter's own work first, then cancels the task with interruption; the
			// framework then calls onCancelled instead of onPostExecute.
			cancel(true);
		}

		@Override
		protected void onCancelled(Integer result) {
			super.onCancelled(result);
			dismissLoadingDialog();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (isCancelled()) return;

			// report data
			ResolveTimer.reportResolve(result, video.vid, video.resources == null ? 0 : video.resources.size());
			dismissLoadingDialog();

			Activity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) return;

			if (result == 0) {
				// A successful resolve that yields no streams is still treated as a failure.
				if (CollectionUtils.isEmpty(video.resources)) {
					ToastUtil.showToast(activity, R.string.toast_fail_resolve_it, false);
				} else {
					// This call now finds resources and opens the option window instead of
					// resolving again.
					showDownloadOptions(activity, video, selectionListener, downloadFrom);
				}
			} else {
				ToastUtil.showToast(activity, R.string.toast_fail_resolve_it, false);
			}
		}
	}

	private static class ConfirmClickListener implements DialogInterface.OnClickListener {
		final Activity activity;
		final Runnable delayedAction;

		public ConfirmClickListener(Activity activity, Runnable delayedAction) {
			this.activity = activity;
			this.delayedAction = delayedAction;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button runs the action; the negative button and dismissal do
			// nothing.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Handler handler = UiUtils.getActivityHandler(activity);
					// Posted 100 ms later on the activity's handler rather than run inside the
					// click callback.
					handler.postDelayed(delayedAction, 100);
					break;
			}
		}
	}

}
