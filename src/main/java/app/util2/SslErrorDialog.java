/*
 * Shows an alert that cannot be dismissed without a button when a WebView reports an SSL
 * certificate error, so the pending load waits on the user's choice. If the alert cannot be built
 * or shown, the handler is cancelled at once so the WebView is not left waiting.
 */
package app.util2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.videodownloader.freevideodownloadhelper.R;

import app.ui.FeedbackDialogs;

public class SslErrorDialog {
    public static void showSslErrorDialog(Context context, WebView view, final SslErrorHandler sslErrorHandler,
                                          SslError error) {
        try {
            Dialog sslErrorDialog = FeedbackDialogs.showAlert(context, null,
                    context.getString(R.string.notification_error_ssl_cert_invalid), context
                            .getString(R.string.btn_continue), context.getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == AlertDialog.BUTTON_POSITIVE) {
                                sslErrorHandler.cancel();
                            } else {
                                sslErrorHandler.cancel();
                            }
                        }
                    }
            );
            sslErrorDialog.setCanceledOnTouchOutside(false);
            // Both flags stop the back key and outside taps from closing the dialog without a
            // button press, which would leave the handler with no answer.
            sslErrorDialog.setCancelable(false);
        } catch (Exception e) {
            sslErrorHandler.cancel();
        }
    }
}
