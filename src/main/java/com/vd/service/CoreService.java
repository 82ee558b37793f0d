/*
 * Long-lived background service that listens for clipboard changes and for permission-protected
 * trigger broadcasts, and turns those broadcasts into work on a handler bound to the "io" looper.
 * The receiver parses the broadcast action as a TriggerEvent. Immediate events become
 * MSG_IMMEDIATELY messages, which ServiceHandler passes to runImmediateAction; that either copies
 * the database file out to storage or posts an IntAction(0) through NotificationCenter. Debug
 * events switch logging on or off. The static isRunning flag, set in onCreate and cleared in
 * onDestroy, lets launch skip start requests while the service exists.
 */
package com.vd.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import app.base.kit.io.FileCopier;
import app.util.Logger;
import app.clipboard.ClipboardListener;
import com.vd.base.utils.AppUtils;
import com.vd.base.utils.DirType;
import com.briteria.common.core.BaseService;
import com.briteria.common.core.LooperCenter;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.wink.dao.DatabaseHelper;

import java.io.File;

public class CoreService extends BaseService {

    private static final String LOG_TAG = "CoreService";

    /**
     * Static so launch can check it without an instance; only onCreate and onDestroy change it.
     */
    private static boolean isRunning = false;

    /**
     * Built in onCreate on the looper LooperCenter returns for "io", so immediate actions run on
     * that looper's thread rather than on the main thread where the receiver runs.
     */
    private Handler handler;

    private boolean foregroundPending;

    private ClipboardListener clipboardListener;

    /**
     * Receives only the two actions added to the filter in onCreate. Any exception while parsing
     * the action or extras is caught and logged, so a bad broadcast does not crash the receiver.
     */
    private final BroadcastReceiver triggerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            TriggerEvent triggerEvent = null;
            try {
                triggerEvent = TriggerEvent.valueOf(action);

                if (triggerEvent.equals(TriggerEvent.KeyEventImmediate)) {
                    // The copydb extra takes precedence: when it is true, the action extra is
                    // ignored and ActionCopyDB is queued.
                    boolean copyDB = intent.getBooleanExtra("copydb", false);
                    if (copyDB) {
                        handler.obtainMessage(MSG_IMMEDIATELY, ImmediateAction.ActionCopyDB).sendToTarget();
                        return;
                    }

                    String actionString = intent.getStringExtra("action");
                    if (TextUtils.isEmpty(actionString))
                        return;

                    // The action extra must match an ImmediateAction constant name exactly, such
                    // as "ActionOutputHtml". Any other text makes valueOf throw
                    // IllegalArgumentException, which the catch below logs.
                    ImmediateAction immAct = ImmediateAction.valueOf(actionString);
                    handler.obtainMessage(MSG_IMMEDIATELY, immAct).sendToTarget();
                } else if (triggerEvent.equals(TriggerEvent.KeyEventDebug)){
                    // A missing debug extra counts as false, so it turns debug logging off.
                    boolean isDebug = intent.getBooleanExtra("debug", false);
                    if (isDebug) {
                        Logger.setDebugEnabled(true, 2);
                    } else {
                        Logger.setDebugEnabled(false, 2);
                    }
                }
            } catch (Exception ex) {
                Logger.logThrowable(ex);
            }
        }
    };

    private void registerClipboardListener() {
        // Kept in a field because removal in onDestroy needs the same listener instance.
        clipboardListener = new ClipboardListener(this);
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(clipboardListener);
    }

    private void unregisterClipboardListener() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.removePrimaryClipChangedListener(clipboardListener);
    }

    /**
     * Copies the database file to a fixed file name, replacing any earlier copy. It returns early
     * on an empty path, a missing source file, or a target directory that cannot be created.
     */
    private void copyDatabaseFile(String dbFilePath) {
        if (TextUtils.isEmpty(dbFilePath))
            return;
        File sourceDbFile = new File(dbFilePath);
        if (!sourceDbFile.exists()) {
            Logger.error(LOG_TAG, "database file(%s) not exists!", dbFilePath);
            return;
        }

        File out;
        // With external-storage write permission the copy goes to a folder under the external
        // storage root; without it, the copy goes to the app's root directory from AppUtils.
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagePermission == PackageManager.PERMISSION_GRANTED) {
            File root = Environment.getExternalStorageDirectory();
            out = new File(root, "Video Downloader");
            if (!out.exists()) {
                // mkdir creates only the last path element, so it fails when the parent directory
                // is missing.
                if (!out.mkdir()) {
                    Logger.error(LOG_TAG,"DEBUGGER > failed to mkdir");
                    return;
                }
            }
        } else {
            out = AppUtils.getDirectory(DirType.root);
            if (!out.exists()) {
                if (!out.mkdir()) {
                    Logger.error(LOG_TAG,"DEBUGGER > failed to mkdir");
                    return;
                }
            }
        }

        File outfile = new File(out, "wink_internal.db");
        if (outfile.exists()) {
            // Any previous copy is removed before the new copy is written.
            outfile.delete();
        }

        if (FileCopier.copy(sourceDbFile, outfile)) {
            Logger.print(LOG_TAG, "DEBUGGER > success to write copy db to %s", outfile);
        } else {
            Logger.print(LOG_TAG, "DEBUGGER > failed to write copy db to %s", outfile);
        }
    }

    private void runImmediateAction(ImmediateAction action) {
        if (action.equals(ImmediateAction.ActionCopyDB)) {
            // The copy needs the helper's database path, so when the helper is not initialized the
            // action is only logged.
            if (DatabaseHelper.getInstance() == null) {
                Logger.error(LOG_TAG, "database helper not init, ignore it!");
                return;
            }
            copyDatabaseFile(DatabaseHelper.getInstance().getPath());
        } else if (action.equals(ImmediateAction.ActionOutputHtml)) {
            // Only posts IntAction(0) to NotificationCenter subscribers; the service does no
            // further work for this action.
            NotificationCenter.getInstance().post(new IntAction(0));
        }
    }

    @Override
    public void onCreate() {
        Logger.debug(LOG_TAG, "CoreService->onCreate");
        super.onCreate();

        isRunning = true;

        LooperCenter lc = LooperCenter.getInstance();
        Looper looper = lc.getLooper("io");
        handler = new ServiceHandler(looper);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TriggerEvent.KeyEventImmediate.toString());
        filter.addAction(TriggerEvent.KeyEventDebug.toString());
        // Only senders holding the package-scoped TRIGGER permission can deliver these broadcasts.
        // The null scheduler means onReceive runs on the main thread.
        registerReceiver(triggerReceiver, filter, getPackageName() + ".permission.TRIGGER", null);
        registerClipboardListener();
    }

    @Override
    public void onDestroy() {
        Logger.debug(LOG_TAG, "CoreService->onDestroy");
        super.onDestroy();
        isRunning = false;
        // Mirrors the registrations in onCreate; unregisterReceiver throws
        // IllegalArgumentException if the receiver was never registered.
        unregisterClipboardListener();
        unregisterReceiver(triggerReceiver);
    }

    public static void launch(Context context) {
        // Returns early while a service instance exists in this process. Otherwise startService
        // creates the service, and its onCreate sets the flag.
        if (isRunning)
            return;

        Intent intent = new Intent(context, CoreService.class);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(LOG_TAG, "CoreService->onStartCommand");
        if (foregroundPending) {
            Notification notification = null;
            // Cleared first, so each pending request promotes the service to the foreground at
            // most once.
            foregroundPending = false;
            if (Build.VERSION.SDK_INT < 18) {
                notification = new Notification();
            } else {
                // From API 18 on, VoidService is started before this service calls startForeground
                // with the same NOTIFICATION_ID.
                startService(new Intent(this, VoidService.class));
                notification = new Notification();
            }
            startForeground(VoidService.NOTIFICATION_ID, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // ---- MSG definition ----
    private static final int MSG_IMMEDIATELY = 2;

    @SuppressLint("HandlerLeak")
    private class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            // Other what values are ignored. obj must be an ImmediateAction, or the cast throws
            // ClassCastException.
            if (what == MSG_IMMEDIATELY) {
                Logger.info(LOG_TAG, "CoreService immediately start action %s", obj);
                runImmediateAction((ImmediateAction)obj);
            }
        }
    }

    /**
     * Unbindable helper service. On each start it enters the foreground with NOTIFICATION_ID,
     * leaves it with its notification removed, and stops itself; CoreService uses the same ID.
     */
    public static class VoidService extends Service {

        public static final int NOTIFICATION_ID = 1001;

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onCreate() {
            Logger.info(LOG_TAG, "VoidService -> onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Logger.info(LOG_TAG, "VoidService -> onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Logger.info(LOG_TAG, "VoidService -> onStartCommand");
            Notification notification = new Notification();
            startForeground(NOTIFICATION_ID, notification);
            // Passing true removes the notification that was posted under NOTIFICATION_ID.
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

    }
}
