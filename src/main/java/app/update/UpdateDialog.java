/*
 * Shows a full-screen popup that offers an app update, then downloads and installs the package
 * named by a VersionInfo. The constructor inflates the layout, binds the update and later
 * controls, and registers a download event listener that stays registered until unregisterListener
 * is called. Tapping update swaps the offer for an inflated progress section and requests the
 * download. Progress and state events then drive the progress bar and one action button, whose tag
 * switches it between retry and install. For compulsory upgrades the popup stays open after
 * completion so the user can install from it; otherwise it dismisses itself.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;
import com.vd.base.utils.ScreenUtils;
import com.vd.support.DownloadEvent;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.AppConfig;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.SimpleURLResource;
import com.ralsadex.base.NetworkHelper;

import app.util.Logger;

public class UpdateDialog extends PopupWindow implements View.OnClickListener {
    private Context context;
    private VersionInfo versionInfo;
    private View contentView;
    private TextView titleView;
    private ImageView laterView;
    private Button updateButton;

    private LinearLayout updateLayout;
    private View downloadStubView;
    private ProgressBar progressBar;
    private Button downloadButton;
    private DownloadInfo downloadInfo;

    /**
     * Accepts events by resource type alone and keeps the latest one in downloadInfo, which the
     * install button later reads. Stopped and paused both count as errors, and unlisted states are
     * ignored.
     */
    private NotificationListener<DownloadEvent> downloadListener = new NotificationListener<DownloadEvent>() {
        @Override
        public void onNotify(DownloadEvent event) {
            DownloadInfo info = event.info;
            if (info == null) {
                return;
            }

            if (!(info.getResource() instanceof SimpleURLResource)) {
                return;
            }

            downloadInfo = event.info;

            if (event.type == EVENT_PROGRESS_UPDATE) {
                if (downloadInfo != null) {
                    updateProgress(downloadInfo.getDownloadProgress());
                }
            } else if (event.type == EVENT_STATE_CHANGED) {
                switch (event.state) {
                    case stopped:
                    case paused:
                        onDownloadError();
                        break;
                    case active:
                        updateButtonState(false);
                        break;
                    case completed:
                        onDownloadCompleted();
                        break;
                }
            }
        }
    };

    public UpdateDialog(Activity activity, VersionInfo info) {
        super(activity);
        this.context = activity;
        this.versionInfo = info;

        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.dialog_update, null);
        setContentView(contentView);

        // Lets the window extend past the screen edges instead of being clipped to them.
        setClippingEnabled(false);
        configureWindow();
        bindViews();
        onSetup();
        // The registration outlives the popup until unregisterListener runs, so whoever creates
        // this dialog must call it on dismiss.
        NotificationCenter.getInstance().register(DownloadEvent.class, downloadListener);
    }

    private void updateProgress(int progress) {
        if (!isShowing()) {
            return;
        }

        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Resets the action button to hidden and enabled. On error it then shows it as retry; for a
     * compulsory upgrade it shows it as a disabled install button until completion enables it. A
     * non-compulsory upgrade without error keeps it hidden, so every visible state carries a tag
     * for onClick.
     */
    private void updateButtonState(boolean hasError) {
        if (downloadButton == null) {
            return;
        }

        downloadButton.setVisibility(View.GONE);
        downloadButton.setEnabled(true);

        if (hasError) {
            downloadButton.setTag(STATUS_RETRY);
            downloadButton.setText(R.string.update_retry);
            downloadButton.setVisibility(View.VISIBLE);
        } else if (versionInfo.upgradeType == UPGRADE_TYPE_COMPULSIVE) {
            downloadButton.setEnabled(false);
            downloadButton.setTag(STATUS_INSTALL);
            downloadButton.setText(R.string.update_btn_install);
            downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A compulsory upgrade keeps the popup open and enables the install button; any other upgrade
     * just closes it.
     */
    private void onDownloadCompleted() {
        if (!isShowing()) {
            return;
        }

        if (versionInfo.upgradeType == UPGRADE_TYPE_COMPULSIVE && downloadButton != null) {
            downloadButton.setEnabled(true);
        } else {
            dismiss();
        }
    }

    /**
     * Without a network connection the retry button appears at once. Otherwise only the
     * already-downloaded result code is handled here: the bar is filled to 100, the matching
     * completed download is found by resource key, and its installer is launched. Any other code
     * leaves progress to the download events.
     */
    private void startDownload() {
        if (!NetworkHelper.getInstance().isConnected()) {
            updateButtonState(true);
            ToastUtil.showToast(context, R.string.network_not_available, false);
            return;
        }

        SimpleURLResource resource = new SimpleURLResource(versionInfo.downloadUrl);
        int state = AppConfig.getInstance().download(resource);
        Logger.debug("CheckVersionPopuWindow", "Wink download :  %d", state);
        if (state == DOWNLOAD_COMPLETE) {
            updateProgress(100);
            downloadButton.setEnabled(true);
            for (DownloadInfo info : AppConfig.getInstance().getCompletedDownloads()) {
                if (info.getKey().equals(resource.getKey())) {
                    // Non-compulsory upgrades close before the installer opens; compulsory ones
                    // keep the info so the install button can launch it again.
                    if (versionInfo.upgradeType != UPGRADE_TYPE_COMPULSIVE) {
                        dismiss();
                    } else {
                        downloadInfo = info;
                    }
                    ScreenUtils.installApk(context, info.getLocalFilePath());
                }
            }
        }
    }

    private void onDownloadError() {
        if (!isShowing()) {
            return;
        }
        ToastUtil.showToast(context, R.string.update_error_tips, false);
        if (downloadButton != null) {
            updateButtonState(true);
        }
    }

    private void bindViews() {
        titleView = (TextView) contentView.findViewById(R.id.title);
        laterView = (ImageView) contentView.findViewById(R.id.btn_later);
        updateButton = (Button) contentView.findViewById(R.id.btn_update);
        updateLayout = (LinearLayout) contentView.findViewById(R.id.update_view);

        laterView.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    private void onSetup() {
    }

    private void onUpdateClicked() {
        showDownloadStub();
        startDownload();
    }

    /**
     * Covers the whole screen with a colored backdrop and takes focus so input goes to the popup.
     */
    private void configureWindow() {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x4C000000));
    }

    /**
     * Puts the version name in the title and hides the offer. If the stub is no longer found, the
     * progress views inflated earlier stay as they are.
     */
    private void showDownloadStub() {
        String title = context.getResources().getString(R.string.update_download_title, versionInfo.versionName);
        titleView.setText(title);
        updateLayout.setVisibility(View.GONE);

        ViewStub stub = (ViewStub) contentView.findViewById(R.id.downlaod_stub);
        if (stub == null) {
            return;
        }
        downloadStubView = stub.inflate();
        progressBar = (ProgressBar) downloadStubView.findViewById(R.id.progress);
        downloadButton = (Button) downloadStubView.findViewById(R.id.among_btn);
        downloadButton.setOnClickListener(this);

        updateButtonState(false);
    }

    public void unregisterListener() {
        Logger.debug("CheckVersionPopuWindow", "dismissUpdateDialog");
        NotificationCenter.getInstance().unregister(DownloadEvent.class, downloadListener);
    }

    /**
     * Centers the popup over the owning activity's decor view. The context is always the Activity
     * given to the constructor, so the cast holds, and any exception from showing is logged rather
     * than thrown.
     */
    public void showDialog() {
        try {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                onUpdateClicked();
                break;
            case R.id.btn_later:
                dismiss();
                break;
            case R.id.among_btn:
                // The tag is an Integer set by updateButtonState whenever the button is visible.
                // Retry resets the button and requests again; install reuses the file of the last
                // known download.
                int status = (Integer) v.getTag();
                if (status == STATUS_RETRY) {
                    updateButtonState(false);
                    startDownload();
                } else if (status == STATUS_INSTALL) {
                    if (downloadInfo != null) {
                        ScreenUtils.installApk(context, downloadInfo.getLocalFilePath());
                    }
                }
                break;
        }
    }

    /**
     * Tags stored on the action button and read back in onClick.
     */
    private static final int STATUS_RETRY = 3;
    private static final int STATUS_INSTALL = 2;

    /**
     * Compared with the upgradeType field from the server reply.
     */
    private static final int UPGRADE_TYPE_COMPULSIVE = 1;

    /**
     * Values of a download event's type field.
     */
    private static final int EVENT_STATE_CHANGED = 1;
    private static final int EVENT_PROGRESS_UPDATE = 2;

    // result of a download request whose file is already fully downloaded
    private static final int DOWNLOAD_COMPLETE = 4096;
}
