package app.tools.core.util;

import android.os.Environment;
import android.os.StatFs;

/** Size of the external storage volume that downloads go to. */
public class StorageUtils {
    public static long getTotalBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
