/*
 * Determines the name of the running process and whether it differs from the app's main process.
 * isOtherProcess first reads the name from the kernel's cmdline file for the current pid. If that
 * yields nothing, it falls back to ActivityManager's list of running app processes. A process
 * counts as another process only when a name was found and it is not the package name, the default
 * name of an app's main process.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.briteria.wink.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {

    /**
     * Reads the name of the current process from /proc/&lt;pid&gt;/cmdline.
     */
    public static String readCmdlineProcessName() {

        File file = new File("/proc/" + Process.myPid() + "/" + "cmdline");
        BufferedReader reader = null;
        InputStream inputStream = null;


        try {
            inputStream = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // cmdline separates arguments with NUL bytes and has no newline, so readLine returns
            // the whole buffer; trim also strips trailing NULs because they sort below the space
            // character.
            String line = reader.readLine();
            if (line != null) {
                line = line.trim();
            }
            return line;
        } catch (Exception e) {
            // Any read failure is logged, and the method returns null after the finally block
            // closes the streams.
            Logger.logException(e);
        } finally {
            // Both objects are closed, so the raw stream is still closed when the reader was never
            // created.
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inputStream);
        }

        return null;
    }

    public static String getRunningProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
            return null;
        }
        // The match is by pid; the result is null when the list is empty or the current pid is not
        // in it.
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static boolean isOtherProcess(Context context) {
        String processName = readCmdlineProcessName();
        if (TextUtils.isEmpty(processName)) {
            processName = getRunningProcessName(context);
        }
        String pkgName = context.getPackageName();
        // Example: a process named pkg:remote under package pkg gives true, a process named pkg
        // gives false, and no name from either source gives false.
        return !TextUtils.isEmpty(processName) && !pkgName.equals(processName);
    }
}
