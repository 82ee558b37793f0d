/*
 * Keeps one application-wide instance that owns the app Context and a DirectoryManager, and
 * resolves storage directories through it. init must run before getDirectory or getDirectoryPath,
 * because they read the instance without a null check. getDirectory asks the DirectoryManager
 * first. If that gives nothing, it falls back to the primary external files directory for the type
 * and creates it if needed.
 */
package com.vd.base.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.vd.app.AppDirCache;
import lib.base.core.storage.DirectoryManager;

import java.io.File;
import java.util.HashMap;

/**
 * Application utils
 */

public class AppUtils {
    /**
     * Holds the result of setupStorage. While it is false, every init call builds a new instance.
     */
    public static boolean initialized = false;

    protected static AppUtils instance;
    private final Context appContext;
    private HashMap<String, Object> values = new HashMap<>();
    private DirectoryManager store = null;

    private AppUtils(Context context){
        // Only the application context is kept, so the instance never holds on to an Activity.
        appContext = context.getApplicationContext();
    }

    public static File getDirectory(DirType dirType){
        File dir = null;
        final DirectoryManager store = AppUtils.getInstance().getStore();
        if (store != null) {
            dir = store.getDir(dirType.value());
        }

        if (dir == null) {
            // Index 0 is primary external storage. Its entry is null when that storage is
            // unavailable, and then null is returned.
            dir = ContextCompat.getExternalFilesDirs(AppUtils.getInstance().getContext(), dirType.name())[0];
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }

        return dir;
    }

    public static void init(Context context){
        if(!initialized || instance == null) {
            instance = new AppUtils(context);
            initialized = instance.setupStorage();
        }
    }

    public static String getDirectoryPath(DirType dirType){
        File dir = getDirectory(dirType);
        if(dir == null){
            return null;
        }

        return dir.getAbsolutePath();
    }

    public static AppUtils getInstance() {
        return instance;
    }

    private boolean setupStorage() {
        boolean prepared;
        DirectoryManager storage = new DirectoryManager(new AppDirCache(getContext(), "Video Downloader"));
        prepared = storage.prepare();
        if (!prepared) return false;
        putValue("dir", storage);
        store = storage;
        return true;
    }

    public Context getContext() {
        return appContext;
    }

    public Object putValue(String key, Object value) {
        // A null value removes the key. In both cases the previous value is returned.
        if (value == null) {
            return values.remove(key);
        } else {
            return values.put(key, value);
        }
    }

    public DirectoryManager getStore() {
        return store;
    }
}
