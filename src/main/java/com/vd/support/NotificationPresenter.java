/*
 * Shows Android notifications for download progress, completion and errors, plus clipboard matches
 * and a storage-space failure, all on one low-importance channel created in the constructor. Each
 * download notification's ID comes from the resource key's hashCode, with negative values shifted
 * up by Integer.MAX_VALUE. Because of this, progress, finish, error and cancel for one key all
 * address the same notification. activeNotifications caches the progress notification for each
 * key, so later updates only rewrite the percentage text; finish, error and cancel remove the key
 * from the cache. Progress, finish and error are skipped when the download_notification preference
 * is nonzero.
 */
package com.vd.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.search.gp.SearchActivity;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.Notifier;
import com.briteria.wink.Resource;

import app.common.base.util.PreferenceUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationPresenter implements Notifier {

    /**
     * Application context, so holding it does not keep an activity alive.
     */
    final Context context;

    Resources resources;
    NotificationManager manager;

    /**
     * Progress notifications keyed by resource key. A ConcurrentHashMap, so gets, puts and
     * removals from different threads need no extra locking.
     */
    ConcurrentHashMap<String, Notification> activeNotifications = new ConcurrentHashMap<>(64);

    public NotificationPresenter(Context context) {
        this.context = context.getApplicationContext();
        // createChannel also assigns manager, so it must run before any notify or cancel call.
        createChannel();
        this.resources = this.context.getResources();
    }

    private void createChannel(){
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The Notification.Builder paths below pass the channel
        // ID only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("channel_download1", "downloader1", importance);
            // Vibration is disabled on the channel itself. From API 26 on, the channel's settings
            // rather than the per-notification sound and vibrate fields decide alerting.
            channel.setVibrationPattern(new long[]{ 0 });
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Uses the fixed ID 0x1234, so repeated space failures replace one another instead of
     * stacking. This ID is separate from the per-resource IDs.
     */
    private void showSpaceFailure() {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.setAction("com.ralsadex.action.browser");

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // Above API 20 the dedicated notification drawable is used; on older versions the launcher
        // icon is used.
        int iconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;

        String title = resources.getString(R.string.toast_fail_space);
        String message = resources.getString(R.string.notification_content_text);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.message, message);
        rv.setImageViewResource(tv.danmaku.ijk.media.player.R.id.icon, R.mipmap.ic_launcher);
        // Reuses the progress layout with its percentage view hidden, since no percentage applies
        // here.
        rv.setViewVisibility(R.id.progress, View.GONE);
        Notification notification;
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "channel_download1")
                .setContentTitle(title)
                .setContentText(
                        message)
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        // "Above M" is the same threshold as the ">= N" checks elsewhere: custom content view from
        // API 24, legacy setContent before that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            nBuilder.setCustomContentView(rv);
        } else {
            nBuilder.setContent(rv);
        }
        nBuilder.setContentIntent(contentIntent);
        notification = nBuilder.build();
        // Set after build. Assigning flags outright replaces any flags the builder had set,
        // leaving only auto-cancel.
        notification.sound = null;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{ 0 };
        manager.notify(0x1234, notification);
    }

    @Override
    public void showFinished(Resource resource) {
        // A nonzero download_notification preference turns these off; the default of 0 shows them.
        if (PreferenceUtils.getInt(context, "download_notification", 0) != 0) return;
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.setAction("com.ralsadex.action.browser");
        intent.putExtra("key", resource.getKey());
        // The key hash serves as the request code, so each resource gets its own PendingIntent
        // with its own key extra. Extras alone do not make PendingIntents distinct, so a shared
        // request code with flags 0 would reuse the first intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, resource.getKey().hashCode(), intent, 0);
        int iconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
        String title = resource.getTitle();
        String message = resources.getString(R.string.notification_download_finish);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.message, message);
        rv.setImageViewResource(tv.danmaku.ijk.media.player.R.id.icon, R.mipmap.ic_launcher);
        rv.setViewVisibility(R.id.progress, View.GONE);

        Notification.Builder nBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = new Notification.Builder(context, "channel_download1");
        } else {
            nBuilder = new Notification.Builder(context);
        }
        nBuilder.setContentIntent(contentIntent).
                setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nBuilder.setCustomContentView(rv);
        } else {
            nBuilder.setContent(rv);
        }
        final Notification notification = nBuilder.build();

        // Unlike the silent progress notification, the finish notification adds the default sound.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{ 0 };

        int id = resource.getKey().hashCode();
        // Example: a hash of -5 becomes -5 + 2147483647 = 2147483642. Non-negative hashes are
        // unchanged, and Integer.MIN_VALUE becomes -1.
        id = id < 0 ? id + Integer.MAX_VALUE : id;
        final int idf = id;

        // Removing the cached progress notification means a later showProgress for this key builds
        // a fresh one.
        activeNotifications.remove(resource.getKey());

        // Shown 1500 ms later on the main looper, under the same ID as the progress notification,
        // so it replaces whatever progress notification is showing at that time.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.notify(idf, notification);
            }
        }, 1500);
    }

    @Override
    public void showError(Resource resource, int error) {
        if (PreferenceUtils.getInt(context, "download_notification", 0) != 0) return;
        // A null resource returns here, after the preference check.
        if (resource == null) {
            return;
        }
        int notificationId = resource.getKey().hashCode();
        activeNotifications.remove(resource.getKey());
        notificationId = notificationId < 0 ? notificationId + Integer.MAX_VALUE : notificationId;
        // A cancellation removes the notification and shows nothing else. NO_SPACE first shows the
        // separate space-failure notification and then still falls through to the per-resource
        // error notification.
        if (error == ErrorCodes.CANCELED) {
            manager.cancel(notificationId);
            return;
        } else if (error == ErrorCodes.NO_SPACE) {
            showSpaceFailure();
        }

        Intent intent = new Intent(context, DownloadActivity.class);
        intent.setAction("com.ralsadex.action.browser");
        intent.putExtra("key", resource.getKey());
        PendingIntent contentIntent = PendingIntent.getActivity(context, resource.getKey().hashCode(), intent, 0);

        int iconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
        String title = resource.getTitle();
        String message = resources.getString(R.string.notification_download_error);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.message, message);
        rv.setImageViewResource(tv.danmaku.ijk.media.player.R.id.icon, R.mipmap.ic_launcher);
        rv.setViewVisibility(R.id.progress, View.GONE);
        Notification.Builder nBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = new Notification.Builder(context, "channel_download1");
        } else {
            nBuilder = new Notification.Builder(context);
        }
        nBuilder.setContentIntent(contentIntent).
                 setContentTitle(title).
                 setContentText(message).
                 setSmallIcon(iconId).
                 setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            nBuilder.setCustomContentView(rv);
        } else {
            nBuilder.setContent(rv);
        }
        final Notification notification = nBuilder.build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{ 0 };
        // Uses the same ID as this resource's progress notification, so the error replaces it.
        manager.notify(notificationId, notification);
    }

    /**
     * Both the notification ID and the request code come from the keyword's shifted hash, so the
     * same keyword reuses one notification. FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing PendingIntent.
     */
    public void showClipFound(String text, String keyword) {
        int reqId = keyword.hashCode();
        reqId = reqId < 0 ? reqId + Integer.MAX_VALUE : reqId;

        Intent intent = new Intent(context, SearchActivity.class);
        // NEW_TASK is needed because the activity is started from an application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("keyword", keyword);
        PendingIntent contentIntent = PendingIntent.getActivity(context, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int iconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
        // The title formats clip_tip with the clipboard text. The message is the app name, a
        // space, and found formatted with the keyword.
        String title = context.getString(R.string.clip_tip, text);
        String message = context.getString(R.string.app_name) + " " + context.getString(R.string.found, keyword);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.message, message);
        rv.setImageViewResource(tv.danmaku.ijk.media.player.R.id.icon, R.mipmap.ic_launcher);
        rv.setViewVisibility(R.id.progress, View.GONE);

        Notification notification;
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context, "channel_download1")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(iconId)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            nBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            nBuilder.setCustomContentView(rv);
        } else {
            nBuilder.setContent(rv);
        }
        nBuilder.setContentIntent(contentIntent);
        notification = nBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.vibrate = new long[]{ 0 };
        manager.notify(reqId, notification);
    }

    @Override
    public void cancel(Resource resource) {
        // Shifts the hash the same way as the show methods, so it cancels the notification they
        // posted for this key.
        int id = resource.getKey().hashCode();
        final int idf = id < 0 ? id + Integer.MAX_VALUE : id;
        manager.cancel(idf);
        // Also removes the cached entry, so a later progress update starts from a new
        // notification.
        activeNotifications.remove(resource.getKey());
    }

    @Override
    public void showProgress(Resource resource, int progress) {
        // When the preference is nonzero, nothing is shown and nothing is cached for this key.
        if (PreferenceUtils.getInt(context, "download_notification", 0) != 0) return;
        Notification notification = null;
        String key = resource.getKey();
        notification = activeNotifications.get(key);
        // The first call for a key builds, caches and shows a notification. Later calls reuse the
        // cached notification, change only its percentage text, and notify again so the change
        // appears.
        if (notification == null) {
            Intent intent = new Intent(context, DownloadActivity.class);
            intent.setAction("com.ralsadex.action.browser");
            intent.putExtra("key", key);
            PendingIntent contentIntent = PendingIntent.getActivity(context, key.hashCode(), intent, 0);

            int iconId = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH ? R.drawable.ic_notification : R.mipmap.ic_launcher;
            String title = resource.getTitle();
            String message = resources.getString(R.string.notification_download_progress);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
            rv.setTextViewText(R.id.title, title);
            rv.setTextViewText(R.id.message, message);
            // The percentage is rendered with the default locale, so 42 becomes "42%".
            rv.setTextViewText(R.id.progress, String.format(Locale.getDefault(), "%d%%", progress));
            rv.setViewVisibility(R.id.progress, View.VISIBLE);
            rv.setImageViewResource(tv.danmaku.ijk.media.player.R.id.icon, R.mipmap.ic_launcher);
            Notification.Builder nBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nBuilder = new Notification.Builder(context, "channel_download1");
            } else {
                nBuilder = new Notification.Builder(context);
            }
            nBuilder.setContentIntent(contentIntent).
                    setContentTitle(title).
                    setContentText(message).
                    setSmallIcon(iconId).
                    setWhen(System.currentTimeMillis());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                nBuilder.setPriority(Notification.PRIORITY_MAX);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                nBuilder.setCustomContentView(rv);
            } else {
                nBuilder.setContent(rv);
            }

            // A zero vibration pattern and no sound keep repeated progress updates silent on
            // versions without channels.
            nBuilder.setVibrate(new long[]{ 0 });
            nBuilder.setSound(null);
            nBuilder.setAutoCancel(true);
            notification = nBuilder.build();
            activeNotifications.put(key, notification);
        } else {
            String progressString = String.format(Locale.getDefault(), "%d%%", progress);
            // Changes the RemoteViews held in the legacy contentView field of the cached
            // notification.
            notification.contentView.setTextViewText(R.id.progress, progressString);
        }
        int id = key.hashCode();
        id = id < 0 ? id + Integer.MAX_VALUE : id;
        // Notifying again with the same ID updates the existing notification instead of adding
        // another.
        manager.notify(id, notification);
    }
}
