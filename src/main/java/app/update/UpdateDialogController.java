/*
 * Turns update notices into an UpdateDialog on the main thread. onUpdateAvailable may be called
 * from any thread: it posts a message to a handler bound to the main looper. That handler opens a
 * dialog over the current activity, replacing any dialog already showing.
 */
package app.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.briteria.common.core.ActivityHolder;

public class UpdateDialogController implements UpdateCallback {
    private UpdateDialog dialog;
    private Handler handler;

    public UpdateDialogController() {
        handler = new UpdateHandler(Looper.getMainLooper());
    }

    /**
     * Wakes one thread, if any, waiting on this controller's monitor; used when no usable activity
     * exists.
     */
    private synchronized void notifyWaiter() {
        notify();
    }

    private void showUpdateDialog(final VersionInfo versionInfo) {
        Activity activity = ActivityHolder.currentActivity();

        if (activity == null || activity.isFinishing()) {
            notifyWaiter();
            return;
        }

        if (versionInfo != null && !TextUtils.isEmpty(versionInfo.downloadUrl)) {
            // The old dialog is dismissed before the field is reassigned, because its dismiss
            // listener reads the field to unregister and clear it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = new UpdateDialog(activity, versionInfo);
            dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dialog.unregisterListener();
                    dialog = null;
                }
            });

            dialog.showDialog();
        }
    }

    @Override
    public void onUpdateAvailable(VersionInfo info) {
        Message message = handler.obtainMessage(UPDATE_VERSION, info);
        handler.sendMessage(message);
    }

    private class UpdateHandler extends Handler {
        private UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_VERSION) {
                showUpdateDialog((VersionInfo) msg.obj);
            }
        }
    }

    private static final int UPDATE_VERSION = 1;
}
