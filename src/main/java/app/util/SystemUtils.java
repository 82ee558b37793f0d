/*
 * Small Android system helpers whose only shared state is the time stamp used by isActionAllowed.
 * They rebuild FirebaseOptions from values stored in private SharedPreferences and strip three
 * named JavaScript interfaces from a WebView. They also throttle actions to one per 500 ms, report
 * whether the device is interactive, and check through a reflected AppOpsManager call whether
 * notifications may be posted.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.PowerManager;
import android.webkit.WebView;

import com.google.firebase.FirebaseOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SystemUtils {

    /**
     * Wall-clock time of the last allowed action; it starts at zero, so the first call passes.
     */
    private static long lastActionTime;

    public static FirebaseOptions getFirebaseOptions(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
        // options_ApplicationId serves as the presence marker; without it no options are built and
        // the method returns null.
        if (!sp.contains("options_ApplicationId"))
            return null;

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        // Keys that are absent fall back to empty strings.
        builder.setApiKey(sp.getString("options_ApiKey", ""));
        builder.setApplicationId(sp.getString("options_ApplicationId", ""));
        builder.setDatabaseUrl(sp.getString("options_DatabaseUrl", ""));
        builder.setGcmSenderId(sp.getString("options_GcmSenderId", ""));
        builder.setStorageBucket(sp.getString("options_StorageBucket", ""));

        return builder.build();
    }

    public static void removeJsBridges(WebView webView) {
        // Each removal has its own try, so a failure on one name does not stop the remaining
        // removals.
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            webView.removeJavascriptInterface("accessibility");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows at most one action per 500 ms.
     */
    public static boolean isActionAllowed() {
        long interval = System.currentTimeMillis() - lastActionTime;
        // Example: calls at t=1000 and t=1400 give true and then false (interval 400). A call at
        // t=1600 passes (interval 600) and becomes the new reference. Denied calls leave the stamp
        // unchanged.
        if (interval > 500) {
            lastActionTime = System.currentTimeMillis();

            return true;
        }
        return false;
    }

    public static final boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20 (KITKAT_WATCH), and older releases use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        }
        return pm.isScreenOn();
    }

    /**
     * Checks through AppOpsManager whether the app may post notifications.
     *
     * @param context Context that is used to check the notification of the app.
     * @return true when posting notifications is allowed
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isEnabled = false;

        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            // The int-op overload of checkOpNoThrow and the OP_POST_NOTIFICATION constant are
            // hidden from the public SDK, so both are reached by reflection.
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // For a static field, the argument to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);

            int mode = (Integer) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);
            // Only MODE_ALLOWED counts; any other mode, or any exception caught below, leaves the
            // result false.
            isEnabled = mode == AppOpsManager.MODE_ALLOWED;

        } catch (Exception e) {
            Logger.logException(e);
        }

        return isEnabled;
    }

}
