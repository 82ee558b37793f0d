/*
 * Sets up the push library once per process. The first init call stores its context, works out the
 * debug flag and starts the network helper. It then brings up Firebase and records its application
 * id, adds foreground tracking when the context is an Application, and listens for screen-on and
 * network changes. All state is static and shared: the stored context, the debug flag and the
 * event callback. Later init calls skip that setup but still ask FirebaseOptionsSync to sync, and
 * sendEvent does nothing while no callback is set.
 */
package app.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.ralsadex.base.NetworkHelper;
import com.ralsadex.mibc.library.push.FirebaseOptionsSync;
import com.ralsadex.mibc.library.receiver.ScreenOnReceiver;
import com.ralsadex.mibc.library.view.EventListener;

import app.device.PushStats;
import app.util.Logger;
import app.util.ProcessUtils;
import app.util.SystemUtils;

import java.util.HashMap;

public class AppConfig {

    private static final String TAG = "f";

    /**
     * Set by the first init call that passes the process check and never replaced afterwards;
     * getContext and the network listener read it back.
     */
    private static Context context;
    /**
     * Written only by detectDebug during the first init, so it reads false before that.
     */
    public static boolean debug;
    public static EventListener callback;

    public static void init(Context context) {
        Logger.info(TAG, "start init TclPusher");
        // Returns before any state is touched when the helper reports another process, so that
        // process gets no receivers, Firebase setup or sync.
        if (ProcessUtils.isOtherProcess(context)) {
            return;
        }
        // The null check makes the setup run once, and a later call with a different context keeps
        // the first one. The context is stored before the helpers run because the network listener
        // reads it back through getContext.
        if (AppConfig.context == null) {
            AppConfig.context = context;
            detectDebug(AppConfig.context);
            NetworkHelper.getInstance().init(AppConfig.context);
            initFirebase(AppConfig.context);
            // Lifecycle tracking needs an Application; with any other context, such as an
            // Activity, PLogLifecycle is never registered and foreground activity is not logged.
            if (AppConfig.context instanceof Application) {
                Logger.info(TAG, "context  instanceof Application ");
                Application app = (Application) AppConfig.context;
                PLogLifecycle lifecycleListener = new PLogLifecycle();
                app.registerActivityLifecycleCallbacks(new com.ralsadex.base.AppStateTracker(lifecycleListener));
            }
            registerScreenReceiver(AppConfig.context);
        }
        // Runs on every call that passes the process check, including repeats, so calling init
        // again triggers another sync.
        FirebaseOptionsSync.getInstance().requestSync(AppConfig.context);
        Logger.info(TAG, "init   DEBUG:%s  , push sdk version:%s", debug, "v7.0.0.0.0325.1");
    }

    public static void sendEvent(String event, HashMap<String, String> params) {
        // Reads the field once, so the null check and the call use the same listener even if
        // callback is reassigned in between.
        EventListener listener = callback;
        if (listener == null) {
            return;
        }
        listener.onEvent(event, params);
    }

    public static Context getContext() {
        return context;
    }

    private static void detectDebug(Context context) {
        try {
            // Example: flags containing FLAG_DEBUGGABLE give true and any other flags give false;
            // the meta-data path below runs only if reading the flags throws.
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignore) {
            try {
                // Fallback reads a boolean meta-data entry named debug, where a missing entry
                // reads as false.
                debug = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getBoolean("debug");
            } catch (PackageManager.NameNotFoundException ignored) {
                debug = false;
            }
        }
    }

    private static void initFirebase(Context context) {
        try {
            FirebaseApp firebaseApp = null;
            try {
                // getInstance throws IllegalStateException when no default app exists yet, so
                // firebaseApp stays null if Firebase has not been set up in this process.
                firebaseApp = FirebaseApp.getInstance();
            } catch (IllegalStateException ignored) {
            }
            com.google.firebase.FirebaseOptions options = SystemUtils.getFirebaseOptions(context);
            String curAppId;
            // No default app and no options starts the default app from resources; with options,
            // those options start it instead. An existing default app is kept, and only an id from
            // options that differs from its id adds the second app.
            if (firebaseApp == null) {
                if (options == null) {
                    FirebaseApp.initializeApp(context);
                    curAppId = FirebaseApp.getInstance().getOptions().getApplicationId();
                } else {
                    FirebaseApp.initializeApp(context, options);
                    curAppId = options.getApplicationId();
                }
            } else {
                curAppId = firebaseApp.getOptions().getApplicationId();
                Logger.info(TAG, "initFirebase firebaseApp != null  curAppId : %s ", curAppId);
                if (options != null) {
                    Logger.info(TAG, "initFirebase options != null   appId : %s ", options.getApplicationId());
                    if (!options.getApplicationId().equals(curAppId)) {
                        // 已有实例的应用id与配置不同时，以 CONFIG 为名另行初始化
                        FirebaseApp.initializeApp(context, options, "CONFIG");
                        curAppId = options.getApplicationId();
                    }
                }
            }
            Logger.info(TAG, "initFirebaseFromResource appid : %s ", curAppId);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Stores whichever id is in effect, for example the CONFIG app's id when that app was
            // added.
            prefs.edit().putString("FIREBASEAPPLICATIONID", curAppId).apply();
        } catch (Exception e) {
            // Any failure in these steps is logged and swallowed, so init carries on and the
            // stored id keeps its previous value.
            Logger.logException(e);
        }
    }

    private static void registerScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        BroadcastReceiver broadcastReceiver = new ScreenOnReceiver();
        // Screen-on broadcasts reach only receivers registered in code like this, not ones
        // declared in the manifest.
        context.registerReceiver(broadcastReceiver, intentFilter);
        NetworkHelper.getInstance().registerListener(new NetworkHelper.NetworkListener() {
            @Override
            public void onNetworkStatusChanged(NetworkHelper.NetworkStatus status) {
                // Any status other than NetworkNotReachable counts as available. Losing the
                // network while the screen is on logs activity value 0, the counterpart of the 1
                // that PLogLifecycle logs on entering the foreground.
                boolean networkEnable = !status.equals(NetworkHelper.NetworkStatus.NetworkNotReachable);
                Logger.info(TAG, "network changed %b", networkEnable);
                if (!networkEnable && SystemUtils.isScreenOn(getContext())) {
                    PushStats.logActive(0);
                }
            }
        });
    }

}
