package lib.common.util.misc;

import java.io.File;

public class FileUtils {
    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }
}
