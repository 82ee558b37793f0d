/*
 * Re-reads the Firebase options for this package from TokenManager on a background task, and when
 * a sync is warranted it stores them, fetches an FCM token for their sender id and registers that
 * token with device details through TokenManager. requestSync is the only entry point: it returns
 * early unless a sync is due, none is running and the network is up, then hands doSync to
 * TaskExecutor. The single shared instance keeps a running flag and a cached last-sync time, and
 * that time is also persisted in default preferences. doSync's finally block always records the
 * time and clears the flag.
 */
package com.ralsadex.mibc.library.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.util.Logger;

import push.client.common.core.token.TokenManager;
import app.device.DeviceInfo;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.base.NetworkHelper;
import app.util2.TaskExecutor;

import java.util.concurrent.TimeUnit;

public class FirebaseOptionsSync {

    private static final String TAG = "SyncFirebaseOptions";

    /**
     * Set on the caller's thread just before the task is queued and cleared in doSync's finally,
     * so a second requestSync during a run returns early.
     */
    private boolean checking;

    /**
     * Cached epoch millis of the last sync; 0 means it has not yet been read from preferences or
     * no sync was ever recorded.
     */
    private long lastSyncTime = 0;

    public static FirebaseOptionsSync getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Writes into the same private preference file that isSyncDue reads the registration code
     * from; apply() commits asynchronously.
     */
    private void saveFirebaseOptions(Context context, FirebaseOptions options) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("options_ApiKey", options.getApiKey())
                .putString("options_ApplicationId", options.getApplicationId())
                .putString("options_DatabaseUrl", options.getDatabaseUrl())
                .putString("options_GcmSenderId", options.getGcmSenderId())
                .putString("options_StorageBucket", options.getStorageBucket())
                .apply();
    }

    /**
     * Runs on a TaskExecutor thread because the token request below blocks on the network.
     */
    private void doSync(Context context) {

        try {
            TokenManager tokenManager = TokenManager.getInstance();
            FirebaseOptions options = tokenManager.getOptions(context.getPackageName());
            SharedPreferences defaultPreference = PreferenceManager.getDefaultSharedPreferences(context);
            // A null result still goes through finally, so the sync time is recorded and the next
            // attempt waits a full interval.
            if (options == null) {
                return;
            }
            Logger.info(TAG, "refresh app id: %s", options.getApplicationId());

            String initAppId = defaultPreference.getString("FIREBASEAPPLICATIONID", "");
            // On the first sync lastSyncTime is still 0, so registration happens only if the
            // stored app id differs. Once any sync time exists, every later due sync re-registers,
            // even with an unchanged id.
            if (!options.getApplicationId().equals(initAppId) || lastSyncTime != 0) {
                defaultPreference.edit().putString("FIREBASEAPPLICATIONID", options.getApplicationId())
                        .apply();
                saveFirebaseOptions(context, options);

                FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                // getToken blocks until the instance-id service answers, which is why it cannot
                // run on the caller's thread.
                String token = firebaseInstanceId.getToken(options.getGcmSenderId(), "FCM");
                Logger.info(TAG, "default token: %s  ", token);
                // With an empty token the new app id and options are already saved but nothing is
                // registered; a later due sync retries only because lastSyncTime is then nonzero.
                if (!TextUtils.isEmpty(token)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().
                            putString("FIREBASE_TOKEN", token).
                            apply();

                    DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
                    builder.setToken(token);
                    builder.setAppId(options.getApplicationId());
                    builder.fillDeviceInfo(context);

                    DeviceInfo request = builder.build();
                    TokenManager.getInstance().register(context, request);
                }
            } else {
                Logger.info(TAG, "refresh appId == initAppId  first!");
            }
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
        } finally {
            recordSyncTime(context);
            checking = false;
        }

    }

    /**
     * Holder class: the JVM creates INSTANCE once, lazily and thread-safely, on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static final FirebaseOptionsSync INSTANCE = new FirebaseOptionsSync();
    }


    /**
     * Reads preferences only while the cache is 0, so a device that never synced re-reads them on
     * each call and gets 0.
     */
    private long getLastSyncTime(Context context) {
        if (lastSyncTime == 0) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            lastSyncTime = sp.getLong("firebase_options_sync_times", 0);
        }
        return lastSyncTime;
    }

    private boolean isSyncDue(Context context) {
        // devices with a registration code resync weekly, the others daily
        SharedPreferences sp = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        int regCode = sp.getInt("SPF_KEY_TOKEN_REGISTRATION_CODE", -1);
        // With no recorded sync this is roughly the current epoch time, far beyond either limit,
        // so the first check is always due.
        long time = System.currentTimeMillis() - getLastSyncTime(context);
        // For example, a registration code of 3 and a last sync two days ago gives not due (2 <
        // 7); without a code (default -1) the same gap is due (2 > 1).
        if (regCode > 0) {
            return time > TimeUnit.DAYS.toMillis(7);
        }

        return time > TimeUnit.DAYS.toMillis(1);
    }


    /**
     * Updates the cache and the persisted value together so the next isSyncDue sees the new time
     * without reading preferences.
     */
    private void recordSyncTime(Context context) {
        lastSyncTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putLong("firebase_options_sync_times", lastSyncTime).apply();
    }


    /**
     * Checks run from cheapest to costliest; the flag is set before execute so a call that arrives
     * while the task is queued is rejected.
     */
    public void requestSync(final Context context) {


        Logger.verbose(TAG, "start ");


        if (!isSyncDue(context)) {
            Logger.info(TAG, "auto check too frequently");
            return;
        }

        if (checking) {
            Logger.warn(TAG, "already checking...");
            return;
        }

        if (!NetworkHelper.getInstance().isNetworkAvailable()) {
            Logger.warn(TAG, "network unavailable");
            return;
        }

        Logger.info(TAG, "start checking...");

        checking = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doSync(context);
            }
        });

    }
}
