package com.vd.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's storage root, a folder of the given name on external storage (in the app's files
 * folder while external storage is not mounted), and the sub-folders resolved under it.
 */
public class AppDirCache {
    private final File root;
    private final Map<String, File> dirs = new HashMap<>();

    public AppDirCache(Context context, String name) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        root = new File(base, name);
    }

    public File getRoot() {
        return root;
    }

    public synchronized File get(String name) {
        File dir = dirs.get(name);
        if (dir == null) {
            dir = new File(root, name);
            dirs.put(name, dir);
        }
        return dir;
    }
}
