package lib.base.core.storage;

import com.vd.app.AppDirCache;

import java.io.File;

/**
 * Storage folders under the app's root: "root" is the root itself, any other name a sub-folder,
 * created when first asked for.
 */
public class DirectoryManager {
    private final AppDirCache cache;

    public DirectoryManager(AppDirCache cache) {
        this.cache = cache;
    }

    /** Creates the root folder; false when it can't be made. */
    public boolean prepare() {
        File root = cache.getRoot();
        return root.isDirectory() || root.mkdirs();
    }

    /** The folder, or null when it doesn't exist and can't be made. */
    public File getDir(String name) {
        File dir = "root".equals(name) ? cache.getRoot() : cache.get(name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
