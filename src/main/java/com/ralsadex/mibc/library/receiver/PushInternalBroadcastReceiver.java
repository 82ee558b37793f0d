/*
 * Dispatches internal push broadcasts by action. Dismiss cancels a notification by id. Time-show
 * passes a Message to FCMHelper.handleMessage on a new thread, reading it from the extra or, on
 * API 24+, from JSON in default preferences. Notification clicks report stats and then act on
 * message.action. A locale change re-registers the FCM token when the current language differs
 * from the "push_lang" global setting. The token work and message handling run on raw Threads
 * because onReceive runs on the main thread.
 */
package com.ralsadex.mibc.library.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.util.Logger;
import app.util.SystemUtils;

import push.client.common.core.token.TokenManager;
import app.device.PushStats;
import app.device.DeviceInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.ralsadex.base.NetworkHelper;
import com.ralsadex.mibc.library.push.FCMHelper;
import com.ralsadex.mibc.library.push.Message;
import com.ralsadex.mibc.library.view.DataConsumptionActivity;
import com.ralsadex.mibc.library.view.WebActivity;

import java.util.Locale;

public class PushInternalBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = PushInternalBroadcastReceiver.class.getSimpleName();


    public PushInternalBroadcastReceiver() {
        super();
    }

    /**
     * Targets one explicit component, so startActivity throws when that app is not installed;
     * openUrl relies on that exception to move to the next option.
     */
    private void startBrowserActivity(Context context, Uri uri, String pkg, String cls) {
        Intent browser = new Intent(Intent.ACTION_VIEW);
        browser.setClassName(pkg, cls);
        browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browser.setData(uri);
        context.startActivity(browser);
    }

    /***
     * open the html page
     *
     * @param context
     * @param url
     */
    private void openUrl(Context context, String url) {

        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }

        // Tries two explicit browser components in turn, then a generic ACTION_VIEW intent. That
        // last attempt is not caught, so a URI nothing can open throws out of openUrl.
        try {
            startBrowserActivity(context, uri, "com.hawk.android.browser", "com.hawk.android.browser.BrowserActivity");
        } catch (Exception e) {
            Logger.logException(e);
            try {
                startBrowserActivity(context, uri, "com.privatebrowser.incognito.securebrowsing", "com.hawk.android.browser.BrowserActivity");
            } catch (Exception e1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        }
    }

    /**
     * Registers first, then records the current language in the global "push_lang" setting, which
     * isLocaleSynced compares against. Without WRITE_SECURE_SETTINGS the setting is never written,
     * so every locale change re-registers.
     */
    private void handleTokenRefresh(String token, FirebaseOptions options, Context context) {
        Logger.info(TAG, "token refresh");
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
        builder.setToken(token);
        builder.setAppId(options.getApplicationId());
        builder.fillDeviceInfo(context);

        DeviceInfo request = builder.build();
        TokenManager.getInstance().register(context, request);

        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SECURE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
            Settings.Global.putString(context.getContentResolver(), "push_lang", Locale.getDefault().getLanguage());
        }
    }

    /**
     * An unset setting returns null and a read failure leaves "", and TextUtils.equals treats both
     * as differing from a non-empty language, so either case counts as not synced.
     */
    private boolean isLocaleSynced(Context context) {
        String lang = "";
        try {
            lang = Settings.Global.getString(context.getContentResolver(), "push_lang");
        } catch (Exception ignored) {
        }

        return TextUtils.equals(Locale.getDefault().getLanguage(), lang);
    }


    /***
     * open this app's page in Google Play
     *
     * @param context
     */
    public static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    private void openDataConsumptionPage(Context context, String notificationUrl) {
        Intent dataConsumptionActivityIntent = new Intent(context, DataConsumptionActivity.class);
        dataConsumptionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dataConsumptionActivityIntent.putExtra("url", notificationUrl);
        // resolveActivityInfo returns null when the activity is not declared in the manifest, and
        // checking it avoids an ActivityNotFoundException from startActivity.
        ActivityInfo info = dataConsumptionActivityIntent.resolveActivityInfo(context.getPackageManager(), 0);
        if (info != null) {
            context.startActivity(dataConsumptionActivityIntent);
        } else {
            Logger.error(TAG, "have you declared DataConsumptionActivity in your AndroidManifest.xml?");
        }
    }


    /**
     * 控制用户点击通知栏事件(面向用户)
     *
     * @param message
     * @param context
     */
    private void handleNotificationClick(Context context, Message message) {


        Logger.info(TAG, "handleNotificationClickEvent click  notification");
        // Both stats calls run before the action and whatever its outcome, so a click is counted
        // even if nothing opens.
        PushStats.uploadPushMsg("click", String.valueOf(message.id));
        PushStats.reportPushMsg(context, message, "50");

        // Only codes 1, 2 and 5 act; any other code is only counted.
        switch (message.action) {
            case 1:
                // start the activity carried by the message
                try {

                    if (message.startActivityIntent != null) {
                        // An extra keyed "gp_app_update" takes precedence, and the store page
                        // opens instead of the carried intent.
                        if (message.activityExtras.containsKey("gp_app_update")) {
                            openMarket(context);
                            return;
                        }

                        // Starts the intent only when some activity resolves it; otherwise the
                        // click does nothing.
                        if (context.getPackageManager().resolveActivity(message.startActivityIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            context.startActivity(message.startActivityIntent);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;
            case 2:
                // open the url in a browser
                if (message.nonWifiConfirm && !NetworkHelper.getInstance().isWifiConnected()) {
                    openDataConsumptionPage(context, message.url);
                } else {
                    openUrl(context, message.url);
                }
                break;
            case 5:
                // open the url inside the app
                Intent wvIntent = new Intent(context, WebActivity.class);

                wvIntent.putExtra("title", message.title);
                wvIntent.putExtra("url", message.url);
                wvIntent.putExtra("EXTRA_MESSAGE", message);
                wvIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(wvIntent);

                break;
            default:
        }

    }


    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Logger.info(TAG, "receive action: %s ", action);
        switch (action) {

            case "com.ralsadex.mibc.library.ACTION_TIME_DISMISS": {
                // -11 is the sentinel for a missing extra, so such intents cancel nothing.
                int msgId = intent.getIntExtra("message_id", -11);
                Logger.info(TAG, "receive DISMISS message is msgId %d  ", msgId);
                if (msgId != -11) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(msgId);
                    }
                }

                break;
            }
            case "com.ralsadex.mibc.library.ACTION_TIME_SHOW":
                final Message msg = intent.getParcelableExtra("EXTRA_MESSAGE");

                if (msg == null) {
                    // With no parcelable extra, API 24+ looks the message up as JSON keyed by the
                    // string message id; below API 24 the broadcast is ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String messageId = intent.getStringExtra("message_id");
                        Logger.info(TAG, "receive message is msgId %s  ", messageId);
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

                        final String messageStr = sp.getString(messageId, "");
                        if (TextUtils.isEmpty(messageStr)) {
                            Logger.info(TAG, "receive message is null  ");
                            return;
                        }
                        // The entry is removed before parsing, so each stored message is handled
                        // at most once, even when the JSON fails to parse.
                        sp.edit().remove(messageId).apply();
                        try {

                            Gson gson = new Gson();
                            final Message paramsMessage = gson.fromJson(messageStr, Message.class);
                            Thread thread = new Thread() {
                                @Override
                                public void run() {
                                    FCMHelper.handleMessage(context, paramsMessage);

                                }
                            };

                            thread.start();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                    return;
                }
                Logger.info(TAG, "receive message is %s  ", msg.toString());
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        FCMHelper.handleMessage(context, msg);

                    }
                };

                thread.start();


                break;
            case "ACTION_CLICK_FROM_NOTIFICATION":
                Message messageClick = intent.getParcelableExtra("EXTRA_MESSAGE");
                if (messageClick != null) {
                    Logger.info(TAG, "receive message is %s  ", messageClick.toString());
                    // When isActionAllowed returns false the click is dropped before any stats are
                    // reported.
                    if (!SystemUtils.isActionAllowed()) {
                        return;
                    }
                    handleNotificationClick(context, messageClick);
                }
                break;

            case Intent.ACTION_LOCALE_CHANGED:
                Thread localeRefreshThread = new Thread(new Runnable() {
                    @Override
                    public void run() {


                        try {
                            // Returns early when the stored language already matches, so repeated
                            // locale broadcasts do not re-register.
                            if (isLocaleSynced(context)) {
                                return;
                            }

                            // getInstance throws if the default app was never initialized in this
                            // process; the catch initializes it so the options fallback below can
                            // use it.
                            try {
                                FirebaseApp.getInstance();

                            } catch (Exception e) {
                                FirebaseApp.initializeApp(context);
                            }

                            // Options from SystemUtils are preferred, and the default app's
                            // options are used only when that returns null.
                            FirebaseOptions options = SystemUtils.getFirebaseOptions(context);

                            if (options == null) {
                                options = FirebaseApp.getInstance().getOptions();
                            }


                            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                            // Blocking network call, which is why this runs on its own thread.
                            String token = firebaseInstanceId.getToken(options.getGcmSenderId(), "FCM");
                            Logger.info(TAG, "default token:%s", token);
                            if (!TextUtils.isEmpty(token)) {
                                handleTokenRefresh(token, options, context);
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                localeRefreshThread.start();


                break;
            default:
                break;
        }

    }
}
