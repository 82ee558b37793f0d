/*
 * Static helpers for app-level Android tasks: building and launching an APK install intent,
 * finding the current process name, reading manifest meta-data and package version, enabling
 * StrictMode in debuggable builds, measuring the screen, media scanning and checking for the main
 * thread. The methods keep no state between calls. installApk checks a file path and then hands
 * off to createInstallIntent. isRunningInOtherProcess uses getProcessName first and
 * getCurrentProcessName as a fallback. Failures are logged through Logger and become null, 0 or a
 * silent return instead of an exception.
 */
package com.vd.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ScreenUtils {

    public static Intent createInstallIntent(Context context, File file) {
        Uri data;
        Intent result;
        if(Build.VERSION.SDK_INT >= 24) {
            data = FileProvider.getUriForFile(context, "com.videodownloader.freevideodownloadhelper.fileprovider", file);
            result = new Intent("android.intent.action.INSTALL_PACKAGE");
        } else {
            data = Uri.fromFile(file);
            result = new Intent("android.intent.action.INSTALL_PACKAGE");
        }

        result.setDataAndType(data, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return result;
    }

    public static String getProcessName() {
        FileInputStream in = null;
        BufferedReader reader = null;
        String processName = null;
        try {
            // The kernel file holds the process name followed by NUL bytes. The trim below strips
            // those too, because NUL sorts below space.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            processName = reader.readLine();
            if (processName != null) {
                processName = processName.trim();
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(in);
        }

        // Null when the file could not be read or was empty.
        return processName;
    }

    /**
     * Reads the manifest meta-data value stored under the given name.
     */
    public static String getMetaDataValue(Context context, String name) {
        String value = null;
        PackageManager manager = context.getPackageManager();
        Object object = null;
        try {
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                object = info.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
            Logger.error("ContextUtils", "Could not read the name(%s) in the manifest file.", name);
        }
        // Non-string values are converted, so integer meta-data 5 comes back as "5". A missing key
        // gives null.
        if (object != null) {
            value = object.toString();
        }

        return value;
    }

    public static void enableStrictMode(Context context) {
        // Release builds return here, so only debuggable builds get the stricter checks.
        if((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.ThreadPolicy.Builder threadBuilder = new StrictMode.ThreadPolicy.Builder();
            // Network access on the thread that calls this method kills the process, so such calls
            // cannot go unnoticed during development.
            threadBuilder.detectNetwork().penaltyDeath();
            StrictMode.setThreadPolicy(threadBuilder.build());

            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
            vmBuilder.detectLeakedSqlLiteObjects();
            vmBuilder.detectActivityLeaks();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                vmBuilder.detectLeakedClosableObjects();
            }

            // VM-wide leaks are only logged and do not end the process.
            StrictMode.setVmPolicy(vmBuilder.penaltyLog().build());
        }
    }

    /**
     * Returns null when the system lists no processes or none of them has this pid.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infoList = manager.getRunningAppProcesses();
        if(infoList == null || infoList.isEmpty()){
            return processName;
        }

        for (ActivityManager.RunningAppProcessInfo process : infoList) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }

        return processName;
    }

    public static void installApk(Context context, String filePath) {
        // Each guard logs and returns without throwing. The catch below does the same when no
        // activity can handle the intent, so callers see failures only in the log.
        if (TextUtils.isEmpty(filePath)) {
            Logger.error("ContextUtils", "download complete intent has no path param");
            return;
        }
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            Logger.error("ContextUtils", "file %s not exists", filePath);
            return;
        }

        try {
            Intent install = createInstallIntent(context, apkFile);
            context.startActivity(install);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public static boolean isMainThread() {
        // Compares thread ids instead of loopers, so it works on threads that have no Looper.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    public static Point getScreenSize(Context context){
        // Before API 17 only DisplayMetrics is available, and it may leave out areas taken by
        // system bars. getRealSize reports the full display.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }

        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static void scanMediaFile(Context context, String filePath){
        try {
            // A null path makes File construction throw. The exception is caught and logged, and
            // nothing is broadcast.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Stays null if the lookup fails or versionName is unset.
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.printStackTrace(e);
        }
        return versionName;
    }

    public static boolean isRunningInOtherProcess(Context context){
        // The /proc read is tried first, and ActivityManager is queried only when that read yields
        // nothing.
        String curProcessName = getProcessName();
        if(TextUtils.isEmpty(curProcessName)){
            curProcessName = getCurrentProcessName(context);
        }

        String mainProcessName = context.getPackageName();
        // The main process carries the package name, so a name like "<package>:remote" gives true.
        // An unknown name gives false.
        return !TextUtils.isEmpty(curProcessName) && !mainProcessName.equals(curProcessName);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int toDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /** Opens a downloaded file: an APK goes to the installer, anything else to a viewer app. */
    public static void openFile(Activity activity, String filePath) {
        if (TextUtils.isEmpty(filePath))
            return;
        if (filePath.toLowerCase().endsWith(".apk")) {
            installApk(activity, filePath);
            return;
        }
        try {
            File file = new File(filePath);
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(activity, "com.videodownloader.freevideodownloadhelper.fileprovider", file), mime == null ? "*/*" : mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /** Has the media scanner pick up a file under its new path (after lock/unlock). */
    public static void revealFile(Activity activity, String filePath) {
        scanMediaFile(activity, filePath);
    }

    public static void copyPath(Activity activity, String filePath) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null && filePath != null)
            cm.setPrimaryClip(ClipData.newPlainText("path", filePath));
    }
}
