/*
 * Registers the notification channel used for download notifications, with default importance, no
 * vibration and no sound.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationChannels {
    public static void createDownloadNotificationChannel(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so callers must check the level first;
        // registering the same ID again keeps any settings the user has already changed.
        NotificationChannel notificationChannel = new NotificationChannel("channel_download1", "downloader1", NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
