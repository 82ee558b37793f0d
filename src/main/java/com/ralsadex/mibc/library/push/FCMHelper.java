/*
 * Turns an incoming push payload into a shown notification or an in-process broadcast.
 * handlePushMessage parses the JSON through MessageFactory, records receipt, and passes the
 * message to handleMessageDelay. That method either handles the message at once or sets alarms
 * that reach PushInternalBroadcastReceiver to show it at startShowTime and dismiss it at
 * endShowTime. handleMessage then dispatches on message.action to show a notification, send a
 * local broadcast, or start a service or send a broadcast. Every notification comes out of
 * buildNotificationBuilder; on Android O and later, a channel whose id encodes the ring and
 * vibrate flags is created first.
 */
package com.ralsadex.mibc.library.push;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;

import sdk.push.common.core.image.ImageLoader;
import app.common.base.util.PreferenceUtils;
import app.device.PushStats;
import app.push.DrawableIds;
import app.util.Logger;
import app.util.SystemUtils;

import com.google.gson.Gson;
import com.ralsadex.mibc.library.receiver.PushInternalBroadcastReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FCMHelper {

    private static final String TAG = "FCMHelper";

    //NotificationManger的channelID属性
    private static String channelId = "normal";

    /**
     * 用来处理8.0 以上的通知，需要使用  channelID
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static Notification buildChannelNotification(Context context, Message message) {
        // The channel id is built from the base id plus flag suffixes. Ring and vibrate both off
        // give "normal_no_ring_no_vibrate", and both on give "normal", so each combination gets
        // its own channel with matching sound and vibration settings.
        Notification notification;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StringBuilder sb = new StringBuilder();
            sb.append(channelId);
            if (!message.ring) {
                sb.append("_no_ring");
            }
            if (!message.vibrate) {
                sb.append("_no_vibrate");
            }

            CharSequence title = null, content = null;

            try {
                // Title and content are HTML. On N and later the framework's compact mode renders
                // them; below N, CustomTagHandler handles span and list tags. Any parse failure
                // falls back to the raw strings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    content = Html.fromHtml(message.content, Html.FROM_HTML_MODE_COMPACT);
                    title = Html.fromHtml(message.title, Html.FROM_HTML_MODE_COMPACT);
                } else {
                    content = Html.fromHtml(message.content, null, new CustomTagHandler(context));
                    title = Html.fromHtml(message.title, null, new CustomTagHandler(context));
                }
            } catch (Exception e) {
                title = message.title;
                content = message.content;
            }

            // Creating a channel whose id already exists does not change its sound or vibration,
            // which is why the flags are carried in the id. The rendered title becomes the
            // user-visible channel name.
            NotificationChannel notificationChannel = new NotificationChannel(sb.toString(), title, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(String.valueOf(content));
            notificationChannel.enableLights(true);
            //判断是否支持铃声
            if (!message.ring) {
                try {
                    // A null sound makes the channel silent. A failure here is only logged, and
                    // the channel is still created.
                    notificationChannel.setSound(null, null);
                } catch (Exception exception) {
                    Logger.error(TAG, "buildAndroidONotification  setSound error : %s ", exception.getMessage());
                }
            }
            //判断是否支持震动
            notificationChannel.enableVibration(message.vibrate);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder builder = buildNotificationBuilder(context, message);
            // The notification must carry the id of the channel just created so that it is posted
            // through that channel.
            builder.setChannelId(sb.toString());

            notification = builder.build();
        } catch (Throwable error) {
            Logger.error(TAG, "buildAndroidONotification  error : %s ", error.getMessage());
            notification = buildNotificationBuilder(context, message).build();
        }
        return notification;
    }


    /**
     * 用来处理推送
     */
    public static void handlePushMessage(final Context context, final String text) {
        // Entry point for a raw push payload. The general_notification preference works as an off
        // switch, and any nonzero value drops the message before it is parsed.
        Logger.info(TAG, "FCM parse message : %s  ", text);
        if (PreferenceUtils.getInt(context, "general_notification", 0) != 0) {
            Logger.warn(TAG, "enable push ");
            return;
        }
        try {
            // Malformed JSON or an unsupported protocolVersion throws here. The exception is
            // logged, and nothing is reported or shown.
            final JSONObject json = new JSONObject(text);
            Message message = MessageFactory.createMessage(context, json);
            // Receipt is reported before any scheduling, under the "receive" event and code 30.
            // showNotification later reports "show" and code 40.
            PushStats.uploadPushMsg("receive", String.valueOf(message.id));
            PushStats.reportPushMsg(context, message, "30");
            handleMessageDelay(context, message);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Builds the shared part of every notification: rendered text, big-text style, color, icons,
     * click intent, then changes driven by messageType, the ring and vibrate flags, and image
     * URLs. Later setStyle and setLargeIcon calls replace earlier ones, so a big picture loaded
     * from imageUrl overrides the style chosen by messageType.
     */
    private static NotificationCompat.Builder buildNotificationBuilder(Context context, Message message) {
        int icon = getNotificationIcon(context, message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();


        CharSequence title = null, content = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content = Html.fromHtml(message.content, Html.FROM_HTML_MODE_COMPACT);
                title = Html.fromHtml(message.title, Html.FROM_HTML_MODE_COMPACT);
            } else {
                content = Html.fromHtml(message.content, null, new CustomTagHandler(context));
                title = Html.fromHtml(message.title, null, new CustomTagHandler(context));
            }
        } catch (Exception e) {
            title = message.title;
            content = message.content;
        }

        textStyle.bigText(content);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(textStyle);
        builder.setAutoCancel(true);
        builder.setColor(getNotificationColor(context, message));
        builder.setSmallIcon(icon);
        // The large icon starts as a bitmap of the small-icon resource and is replaced below when
        // iconUrl is set.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon));
        builder.setContentIntent(createClickIntent(context, message));

        builder.setShowWhen(true);
        // A message that is not clearable becomes an ongoing notification the user cannot swipe
        // away.
        builder.setOngoing(!message.clearable);
        // Messages not marked for the lock screen are hidden there entirely rather than shown
        // redacted.
        builder.setVisibility(message.showOnLockScreen ? NotificationCompat.VISIBILITY_PUBLIC : NotificationCompat.VISIBILITY_SECRET);
        Logger.info(TAG, "message.type : %d", message.messageType);
        switch (message.messageType) {
            case Message.MESSAGETYPE_BIGTEXTSTYLE:
                // Sets the expanded title on the big-text style that is already attached to the
                // builder.
                textStyle.setBigContentTitle(title);
                break;
            case Message.MESSAGETYPE_BIGPICTURESTYLE:
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(title);
                // The big picture here is the notification icon resource itself, decoded to a
                // bitmap.
                bigPictureStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(), icon));
                builder.setStyle(bigPictureStyle);
                break;
            case Message.MESSAGETYPE_HANGUP:
                // The full-screen intent reuses the click broadcast, so both paths deliver the
                // same message to the receiver.
                builder.setFullScreenIntent(createClickIntent(context, message), true);
                break;
            default:
                break;
        }

        // Sound and vibration defaults are combined as bit flags. Vibration is added only when the
        // VIBRATE permission is granted, and setDefaults is skipped when neither applies.
        int defaults = 0;
        if (message.ring) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (message.vibrate && ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        // ImageLoader returns bitmaps directly, so the images are fetched while the notification
        // is being built. imageUrl is considered only when iconUrl is also set and the image
        // bitmap is not null.
        if (!TextUtils.isEmpty(message.iconUrl)) {
            Bitmap bitmapIcon = ImageLoader.getInstance().loadBitmap(message.iconUrl);
            builder.setLargeIcon(bitmapIcon);
            if (!TextUtils.isEmpty(message.imageUrl)) {
                //load big picture
                Bitmap bitmapImage = ImageLoader.getInstance().loadBitmap(message.imageUrl);
                if (bitmapImage != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.setSummaryText(content);
                    bigPictureStyle.bigLargeIcon(bitmapIcon);
                    bigPictureStyle.bigPicture(bitmapImage);
                    builder.setStyle(bigPictureStyle);
                }
            }
        }
        return builder;
    }

    private static PendingIntent createClickIntent(Context context, Message message) {
        // Message goes into the intent as an extra, so it must be Parcelable or Serializable.
        // Using message.id as the request code with FLAG_UPDATE_CURRENT keeps one pending intent
        // per id and refreshes its extras when the same id arrives again.
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("ACTION_CLICK_FROM_NOTIFICATION");
        intent.putExtra("EXTRA_MESSAGE", message);
        return PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static int getNotificationColor(Context context, Message message) {
        try {
            //统一系统通知的颜色
            if ("system".equalsIgnoreCase(message.level)) {
                return 0xFF303F9F;
            }

            // Other messages read a color resource id from the manifest meta-data and resolve it.
            // Missing meta-data or an id that does not resolve ends in the catch, which logs and
            // returns 0.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int id = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_color", 0xffffffff);
            return ContextCompat.getColor(context, id);
        } catch (Exception pme) {
            Logger.logException(pme);
        }
        return 0;
    }

    /**
     * 1> 如果是系统消息，直接使用库自带的图标
     * 2> 尝试使用 meta-data 中配置的图标资源
     * 3> 如果图标资源为空，使用应用自身图标
     */
    private static int getNotificationIcon(Context context, Message message) {

        // A meta-data value of -1 (key absent) or 0 fails the res > 0 test and moves on to the
        // launcher icon. Exceptions are logged and end at the library drawable.
        if (!"system".equalsIgnoreCase(message.level)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    int res = appInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                    Logger.info(TAG, "notification  icon  res  = %d ", res);
                    if (res > 0) {
                        return res;
                    }
                }

                int launcherId = context.getApplicationInfo().icon;
                Logger.info(TAG, "notification  icon  launcherId  = %d ", launcherId);
                if (launcherId > 0) {
                    return launcherId;
                }
            } catch (Exception pme) {
                Logger.logException(pme);
            }
        }
        return DrawableIds.push_ic_notify_smartphone_24dp;
    }

    /**
     * 展示通知
     */
    private static void showNotification(Context context, Message message) {
        // message.id is used as the notification id, so a later message with the same id replaces
        // the shown one. Show stats are reported only after notify returns, and any failure is
        // logged with no report.
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int id = message.id;
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildChannelNotification(context, message);
            } else {
                notification = buildNotificationBuilder(context, message).build();
            }

            manager.notify(id, notification);
            PushStats.uploadPushMsg("show", String.valueOf(message.id));
            PushStats.reportPushMsg(context, message, "40");
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    private static void startServiceIfNotRunning(Context context, Message message) {
        // Skips when no service class is named, including the literal string "null".
        if (TextUtils.isEmpty(message.startServiceIntent) || "null".equalsIgnoreCase(message.startServiceIntent)) {
            return;
        }

        final ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 30 running services by class name. If none matches, the named class is
        // started as a component of this app's package.
        final List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(30);
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).service.getClassName().equals(message.startServiceIntent)) {
                Logger.info(TAG, "service running ");
                return;
            }
        }
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(context.getPackageName(), message.startServiceIntent));
        context.startService(serviceIntent);
    }

    /**
     * 真正处理消息的地方
     */
    public static void handleMessage(final Context context, final Message message) {
        // Dispatches on message.action. Action 1 shows a notification unless the start intent
        // carries Control="true", in which case a local control broadcast is sent instead. Action
        // 0 sends the message as a local broadcast. Action 4 starts a service or sends a
        // broadcast. Any other value shows a notification.
        Logger.info(TAG, "handleMessage");
        if (message == null) {
            Logger.warn(TAG, "handleMessage is null");
            return;
        }
        switch (message.action) {
            case 1: {
                Intent intent = message.startActivityIntent;
                if (intent == null || !"true".equals(intent.getStringExtra("Control"))) {
                    Logger.info(TAG, "only open app");
                    showNotification(context, message);
                    break;
                }

                Intent controlIntent = new Intent("ACTION_CONTROLNOTIFICATION");
                controlIntent.putExtra("com.ralsadex.push.library_message", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(controlIntent);
                break;
            }
            case 0: {
                sendMessageBroadcast(context, message);
                break;
            }
            case 4: {
                Logger.info(TAG, "service = : %s ", message.toString());
                if (message.isStartService) {
                    startServiceIfNotRunning(context, message);
                    // The flag is cleared after starting, so handling the same object again skips
                    // the service and, if isStartBroadcast is set, sends the broadcast instead.
                    message.isStartService = false;
                    Logger.info(TAG, "service = :  isStartService");
                } else if (message.isStartBroadcast) {
                    // A plain context broadcast whose action is startBroadcastIntent, unlike the
                    // local broadcasts used for actions 0 and 1.
                    context.sendBroadcast(new Intent(message.startBroadcastIntent));
                }
                break;
            }
            default:
                showNotification(context, message);
                break;
        }
    }

    /**
     * Decides from the show window, in epoch milliseconds, when to handle the message. With both
     * times 0 or less it is handled at once. With now = 1000: start 2000 and end 5000 schedules a
     * show at 2000 and a dismiss at 5000; start 500 and end 5000 shows now and schedules the
     * dismiss; start 0 and end 800 drops it; end 0 and start 2000 schedules only the show; end 0
     * and start 500 shows now with no dismiss.
     */
    private static void handleMessageDelay(final Context context, final Message message) {
        Logger.info(TAG, " handleMessageDelay ");
        // When notifications are disabled for the app, a stat with code 41 is reported, but
        // handling still continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !SystemUtils.isNotificationEnabled(context)) {
            Logger.info(TAG, " isNotificationEnabled ");
            PushStats.reportPushMsg(context, message, "41");
        }
        if (message.startShowTime > 0 || message.endShowTime > 0) {
            long currentTime = System.currentTimeMillis();
            Logger.info(TAG, " shouldSpecificTimeShow,  currentTimeMillis = %d", currentTime);
            if (currentTime < message.endShowTime) {
                if (message.startShowTime > currentTime) {
                    Logger.info(TAG, " message.startShowTime > currentTimeMillis ," + "shouldSpecificTimeShow  time =  %d", message.startShowTime - currentTime);
                    registerSpecificTimeShow(context, message);
                } else {
                    Logger.info(TAG, " message.startShowTime <= currentTimeMillis " + " show and registerSpecificTimeDismiss ");
                    handleMessage(context, message);
                }
                // The dismiss alarm is set whenever the window has not yet ended, whether the
                // message is shown now or later.
                registerSpecificTimeDismiss(context, message);
            } else {
                Logger.warn(TAG, " currentTime >  endShowTime");
                if (message.endShowTime <= 0 && message.startShowTime > currentTime) {
                    registerSpecificTimeShow(context, message);
                } else if (message.endShowTime <= 0) {
                    Logger.info(TAG, " no endShowTime,  handleMessage");
                    handleMessage(context, message);
                }
            }
        } else {
            handleMessage(context, message);
        }
    }

    /**
     * 定时取消通知
     */
    private static void registerSpecificTimeDismiss(Context context, Message message) {
        // Sets an RTC wakeup alarm at endShowTime that sends the dismiss action and the int
        // message id to PushInternalBroadcastReceiver. From KitKat on, setExact is used because
        // plain set may be deferred. The show and dismiss alarms share message.id as request code
        // but differ in action, so they are separate pending intents.
        Logger.info(TAG, " registerSpecificTimeDismiss ");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_DISMISS");
        intent.putExtra("message_id", message.id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, message.endShowTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.endShowTime, pendingIntent);
        }
    }

    private static void registerSpecificTimeShow(Context context, Message message) {
        Logger.info(TAG, "registerSpecificTimeShow message is %s  ", message.toString());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_SHOW");

        // From N on, the message is saved as Gson JSON in the default shared preferences under its
        // id, and only the id travels in the intent, as a String rather than the int used by the
        // dismiss intent. Older versions carry the whole message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putString(String.valueOf(message.id), new Gson().toJson(message)).apply();
            intent.putExtra("message_id", String.valueOf(message.id));
        } else {
            intent.putExtra("EXTRA_MESSAGE", message);
        }

        // FLAG_ONE_SHOT lets the pending intent fire once. The alarm fires at startShowTime, exact
        // from KitKat on.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        }
    }

    private static void sendMessageBroadcast(Context context, Message message) {
        // Each customData pair becomes a string extra, and the message is added last under the
        // library key, so a custom key with the same name is overwritten. LocalBroadcastManager
        // delivers the broadcast only within this process.
        Intent intent = new Intent("ACTION_MESSAGE");
        for (Map.Entry<String, String> ext : message.customData.entrySet()) {
            intent.putExtra(ext.getKey(), ext.getValue());
        }
        intent.putExtra("com.ralsadex.push.library_message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
