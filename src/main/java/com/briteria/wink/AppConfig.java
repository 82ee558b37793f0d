/*
 * Runs the download engine. downloads maps each resource key to its DownloadInfo and is mirrored
 * into the downloads table, while tasks holds the DownloadTask of every key that is queued or
 * transferring. download creates or resumes an entry, start queues its task on a two-thread pool,
 * and runTask resolves the URL, transfers the file and settles the final state. Each state change
 * goes through changeState, which persists the entry and tells the DownloadListener. The object's
 * own lock guards both maps and every database write made by persist.
 */
package com.briteria.wink;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.dao.Dao;
import com.briteria.wink.dao.DaoContext;
import com.briteria.wink.dao.DaoFactoryInterface;
import com.briteria.wink.dao.DatabaseHelper;
import com.briteria.wink.loader.DownloadHelper;
import com.briteria.wink.loader.DownloadHelperContext;
import com.briteria.wink.loader.ResourceLoaderFactory;
import com.briteria.wink.module.WinkModule;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.request.DownloadState;
import com.briteria.wink.request.DownloadTask;
import com.briteria.wink.request.DownloadTaskListener;
import com.briteria.wink.request.NetworkIOException;
import com.briteria.wink.request.ResourceDownloadHelper;
import com.briteria.wink.request.SimpleURLResource;
import com.briteria.wink.request.SimpleURLResourceDao;
import com.briteria.wink.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download engine: the download list (kept in the "downloads" table), the transfers running on
 * a small thread pool, and the registered DAOs, helpers, listener and notifier.
 */
public class AppConfig {

    /**
     * Holds the download directory; outside the package it can only be read, and nothing in this
     * class assigns it.
     */
    public static class Settings {
        File downloadDir;

        public File getDownloadDir() {
            return downloadDir;
        }
    }

    /**
     * 1 << 20 is 1,048,576 bytes, and download refuses a new entry when its target directory has
     * less usable space than this.
     */
    private static final long MIN_FREE_SPACE = 1 << 20;

    /**
     * Written by init and null until then; it is volatile so pool threads and NetworkUtils see the
     * published engine.
     */
    private static volatile AppConfig instance;

    /**
     * Package-visible so that NetworkUtils can reach the network sensor; the module fills it in
     * during init.
     */
    final NetConfig netConfig = new NetConfig();
    private final Context context;
    private final Settings settings = new Settings();
    private final DaoContext daoContext;
    private final DownloadHelperContext helperContext;
    /**
     * At most two transfers run at once, and later tasks wait in the executor queue in the ready
     * state.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Insertion-ordered, so the list getters return entries in the order they were added, or in
     * _id order after load.
     */
    private final Map<String, DownloadInfo> downloads = new LinkedHashMap<>();
    /**
     * A key present here means its task is queued or running: download reads that as already
     * queued, and pause uses it to find the task to stop.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Each register overload replaces the previous one, so only one listener, one notifier and one
     * request listener are kept.
     */
    private DownloadListener downloadListener;
    private Notifier notifier;
    private RequestListener requestListener;

    private AppConfig(Context context) {
        this.context = context;
        this.daoContext = new DaoContext(context);
        this.helperContext = new DownloadHelperContext(context);
    }

    /** Sets the engine up: built-in SimpleURLResource support, the module, then the saved list. */
    public static AppConfig init(Context context, WinkModule module) {
        // The order matters. The database helper must exist before register prepares tables.
        // instance is published before the module runs, so the module's code and NetworkUtils find
        // the engine. The sensor starts only after configureNetwork may have set it. load runs
        // last, so the module's DAOs are in place to rebuild saved resources. Each call builds a
        // new engine and replaces the instance.
        Context app = context.getApplicationContext();
        DatabaseHelper.init(app);
        AppConfig config = new AppConfig(app);
        instance = config;
        config.register(SimpleURLResource.class, new SimpleURLResourceDao.DaoFactory());
        config.register(SimpleURLResource.class, new ResourceDownloadHelper.ResourceDownloadHelperFactory());
        module.configureNetwork(app, config.netConfig);
        module.configure(app, config);
        if (config.netConfig.networkSensor != null) {
            config.netConfig.networkSensor.start(app, null);
        }
        config.load();
        return config;
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public static AppConfig getDownloader() {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public <T> void register(Class<T> modelClass, DaoFactoryInterface<String, T> factory) {
        daoContext.register(modelClass, factory);
        DatabaseHelper.getInstance().prepare(factory);
    }

    public <T> void register(Class<T> modelClass, ResourceLoaderFactory<T, DownloadInfo> factory) {
        helperContext.registerFactory(modelClass, DownloadInfo.class, factory);
    }

    public void register(DownloadListener listener) {
        this.downloadListener = listener;
    }

    public void register(Notifier notifier) {
        this.notifier = notifier;
    }

    public void register(RequestListener listener) {
        this.requestListener = listener;
    }

    /**
     * Starts (or resumes) the download of a resource: 0 started, 4096 already done, 4097 already
     * queued, 4099 no space, -6 no network.
     */
    public int download(Resource resource) {
        // The first checks run under the lock. A completed entry returns 4096, and a key with a
        // live task returns 4097. A saved entry whose resource was not restored takes the caller's
        // resource, so fetchUrl and the notifier can use it. For example, a paused entry with no
        // task passes all three checks and is restarted.
        DownloadInfo info;
        synchronized (this) {
            info = downloads.get(resource.getKey());
            if (info != null && info.getDownloadState() == DownloadState.completed.value()) {
                return ErrorCodes.ALREADY_DONE;
            }
            if (info != null && tasks.containsKey(info.getKey())) {
                return ErrorCodes.ALREADY_QUEUED;
            }
            if (info != null && info.getResource() == null) {
                info.setResource(resource);
            }
        }
        // A new entry is checked with mode 0, so only an unreachable network blocks it. A saved
        // entry uses its own mode, so a wifi-only entry on mobile data returns -6.
        if (!NetworkUtils.isDownloadAllowed(info == null ? 0 : info.getDownloadMode())) {
            return ErrorCodes.NO_NETWORK;
        }
        if (info == null) {
            DownloadHelper<Resource, DownloadInfo> helper = helperFor(resource);
            // A resource type with no registered helper returns -1, and nothing is saved.
            if (helper == null) {
                return ErrorCodes.UNKNOWN;
            }
            info = helper.getInfo(resource);
            File file = helper.getFile(resource, info);
            File dir = file.getAbsoluteFile().getParentFile();
            // The directory is created first because getUsableSpace reports 0 for a path that does
            // not exist. For example, 512 KiB free is below 1,048,576, so the call returns 4099
            // before anything is stored.
            dir.mkdirs();
            if (dir.getUsableSpace() < MIN_FREE_SPACE) {
                return ErrorCodes.NO_SPACE;
            }
            info.setLocalFilePath(file.getPath());
            info.getTracer().startTime = System.currentTimeMillis();
            // The resource is saved through its DAO before the entry is listed, so load can find
            // it by key later.
            saveResource(resource);
            synchronized (this) {
                downloads.put(info.getKey(), info);
            }
            // persist writes only entries that are already in downloads, so the put above has to
            // come first.
            persist(info);
            if (downloadListener != null) {
                downloadListener.onDownloadsAdded(info);
            }
        }
        start(info);
        return 0;
    }

    /**
     * Only a key with a queued or running task is paused; for any other key nothing changes. The
     * task leaves tasks and is stopped under the lock, so runTask finds it stopped, skips its own
     * final state and leaves paused in place.
     */
    public void pause(String key) {
        DownloadInfo info;
        synchronized (this) {
            DownloadTask task = tasks.remove(key);
            info = downloads.get(key);
            if (task == null || info == null) {
                return;
            }
            task.stop();
            task.setState(DownloadState.paused);
        }
        changeState(info, DownloadState.paused);
        if (notifier != null && info.getResource() != null) {
            notifier.cancel(info.getResource());
        }
    }

    public void delete(String key, boolean withFile) {
        DownloadInfo info;
        synchronized (this) {
            // The entry leaves downloads before any other step, so a late persist from a task that
            // is still finishing finds no entry and cannot write the row back.
            info = downloads.remove(key);
            DownloadTask task = tasks.remove(key);
            if (task != null) {
                task.stop();
                task.setState(DownloadState.deleted);
            }
        }
        // A key that is not listed returns here, although a task found under that key has already
        // been stopped.
        if (info == null) {
            return;
        }
        DatabaseHelper.getInstance().getWritableDatabase()
                .delete(DatabaseHelper.DOWNLOADS_TABLE, "key=?", new String[]{key});
        Resource resource = info.getResource();
        if (resource != null) {
            Dao<String, Resource> dao = daoFor(resource.getClass());
            if (dao != null) {
                dao.delete(resource);
            }
            if (notifier != null) {
                notifier.cancel(resource);
            }
        }
        if (withFile && info.getLocalFilePath() != null) {
            new File(info.getLocalFilePath()).delete();
        }
        // The deleted state is set only on the object, since its row is already gone.
        info.setDownloadState(DownloadState.deleted.value());
        if (downloadListener != null) {
            downloadListener.onStatusChanged(info, DownloadState.deleted);
            downloadListener.onDownloadsRemoved(info);
        }
    }

    public synchronized boolean contains(DownloadInfo info) {
        return downloads.containsKey(info.getKey());
    }

    /**
     * put replaces any entry with the same key, and the row is then updated or inserted to match.
     */
    public void update(DownloadInfo info) {
        synchronized (this) {
            downloads.put(info.getKey(), info);
        }
        persist(info);
    }

    public synchronized List<DownloadInfo> getAllDownloads() {
        return new ArrayList<>(downloads.values());
    }

    public synchronized List<DownloadInfo> getCompletedDownloads() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : downloads.values()) {
            if (info.getDownloadState() == DownloadState.completed.value()) {
                list.add(info);
            }
        }
        return list;
    }

    public List<DownloadInfo> getDownloadedList() {
        return getCompletedDownloads();
    }

    /**
     * Everything not completed counts as downloading, including paused, stopped and ready entries.
     */
    public synchronized List<DownloadInfo> getDownloadingList() {
        List<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : downloads.values()) {
            if (info.getDownloadState() != DownloadState.completed.value()) {
                list.add(info);
            }
        }
        return list;
    }

    /** A job run outside the engine (an ffmpeg conversion) has begun: list it and tell the listeners. */
    public void notifyStart(DownloadInfo info) {
        boolean added;
        synchronized (this) {
            // added is true only when the key was not listed yet, so onDownloadsAdded fires once
            // even if notifyStart is called again, while startTime is reset on every call.
            added = downloads.put(info.getKey(), info) == null;
        }
        if (info.getResource() != null) {
            saveResource(info.getResource());
        }
        info.getTracer().startTime = System.currentTimeMillis();
        persist(info);
        if (downloadListener != null) {
            if (added) {
                downloadListener.onDownloadsAdded(info);
            }
            downloadListener.onStatusChanged(info, stateOf(info.getDownloadState()));
        }
        if (notifier != null && info.getResource() != null) {
            notifier.showProgress(info.getResource(), info.getDownloadProgress());
        }
    }

    /**
     * Progress is not persisted here; the row catches up at the next persist.
     */
    public void notifyProgress(DownloadInfo info) {
        if (downloadListener != null) {
            downloadListener.onProgressChanged(info);
        }
        if (notifier != null && info.getResource() != null) {
            notifier.showProgress(info.getResource(), info.getDownloadProgress());
        }
    }

    /**
     * The notifier always gets code -1, whatever went wrong in the outside job.
     */
    public void notifyError(DownloadInfo info) {
        persist(info);
        if (downloadListener != null) {
            downloadListener.onStatusChanged(info, stateOf(info.getDownloadState()));
        }
        if (notifier != null && info.getResource() != null) {
            notifier.showError(info.getResource(), ErrorCodes.UNKNOWN);
        }
    }

    /**
     * The state stored on info is not changed here; it is only reported to the listener as
     * completed, so the caller sets it first for the saved row to match.
     */
    public void notifyComplete(DownloadInfo info) {
        info.getTracer().timestamp = System.currentTimeMillis();
        persist(info);
        if (downloadListener != null) {
            downloadListener.onStatusChanged(info, DownloadState.completed);
        }
        if (notifier != null && info.getResource() != null) {
            notifier.showFinished(info.getResource());
        }
    }

    /**
     * The task is put in tasks before it reaches the executor, so a second download call sees it
     * as queued and pause can stop it while it still waits. Its ready state is persisted and
     * reported at once, and the transfer runs later on a pool thread.
     */
    private synchronized void start(DownloadInfo info) {
        final DownloadTask task = new DownloadTask(context, info);
        task.setTracerEnabled(netConfig.debug);
        task.setListener(new DownloadTaskListener() {
            @Override
            public void onProgress(DownloadTask t) {
                // Each progress report flushes the tracer, then reaches the DownloadListener, the
                // notifier and the RequestListener with the task's stats.
                t.flushTracer();
                notifyProgress(t.getInfo());
                if (requestListener != null) {
                    requestListener.onUpdate(t, t.getStats());
                }
            }
        });
        tasks.put(info.getKey(), task);
        task.setState(DownloadState.ready);
        changeState(info, DownloadState.ready);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        });
    }

    private void runTask(DownloadTask task) {
        DownloadInfo info = task.getInfo();
        // A task that was stopped while still queued returns here and leaves the state that pause
        // or delete set. Marking the task active under the lock keeps pause from slipping in
        // between the check and the change.
        synchronized (this) {
            if (task.isStopped()) {
                return;
            }
            task.setState(DownloadState.active);
            changeState(info, DownloadState.active);
        }
        if (notifier != null) {
            notifier.showProgress(info.getResource(), info.getDownloadProgress());
        }
        int code;
        try {
            // fetchUrl may refresh the URL first. Only a result of 0 goes on to the transfer; any
            // other value becomes the task's final code.
            code = fetchUrl(info);
            if (code == 0) {
                code = task.transfer(new File(info.getLocalFilePath()), netConfig.userAgent);
            }
        } catch (SocketTimeoutException e) {
            code = ErrorCodes.TIMEOUT;
        } catch (NetworkIOException e) {
            code = e.code();
        } catch (IOException e) {
            // Other I/O failures are told apart by the current network: -4 when this mode is still
            // allowed to download, -6 when it is not.
            code = NetworkUtils.isDownloadAllowed(info.getDownloadMode()) ? ErrorCodes.NETWORK : ErrorCodes.NO_NETWORK;
        }
        task.finish(code);
        if (requestListener != null) {
            requestListener.onUpdate(task, task.getStats());
        }
        synchronized (this) {
            // The task is removed only if it is still the one mapped to the key, because pause
            // followed by a new download may already have put a replacement there.
            if (tasks.get(info.getKey()) == task) {
                tasks.remove(info.getKey());
            }
            // A task stopped by pause or delete ends here, since those methods have already set
            // the final state.
            if (task.isStopped()) {
                return;
            }
        }
        // Code 0 completes the entry at 100 percent and stamps its end time. Any other code stops
        // the entry and hands that code to the notifier.
        if (code == 0) {
            task.setState(DownloadState.completed);
            info.setDownloadProgress(100);
            info.getTracer().timestamp = System.currentTimeMillis();
            changeState(info, DownloadState.completed);
            if (notifier != null) {
                notifier.showFinished(info.getResource());
            }
        } else {
            task.setState(DownloadState.stopped);
            changeState(info, DownloadState.stopped);
            if (notifier != null) {
                notifier.showError(info.getResource(), code);
            }
        }
    }

    /** Lets the resource's helper refresh its URL first; 0 when the URL is good to fetch. */
    private int fetchUrl(DownloadInfo info) {
        // With no resource, or no helper for it, the stored URL is used as it is. On a result of
        // 0, the resource's possibly refreshed URL is copied into info.
        Resource resource = info.getResource();
        DownloadHelper<Resource, DownloadInfo> helper = resource == null ? null : helperFor(resource);
        if (helper == null) {
            return 0;
        }
        int code = helper.getFetcher(resource).fetch(resource, false);
        if (code == 0) {
            info.setUrl(resource.getUrl());
        }
        return code;
    }

    /**
     * Called both inside and outside the lock; persist takes the same lock, which Java's
     * re-entrant monitors allow.
     */
    private void changeState(DownloadInfo info, DownloadState state) {
        info.setDownloadState(state.value());
        persist(info);
        if (downloadListener != null) {
            downloadListener.onStatusChanged(info, state);
        }
    }

    /**
     * A stored value that matches no DownloadState is reported as deleted.
     */
    private static DownloadState stateOf(int value) {
        for (DownloadState state : DownloadState.values()) {
            if (state.value() == value) {
                return state;
            }
        }
        return DownloadState.deleted;
    }

    @SuppressWarnings("unchecked")
    private DownloadHelper<Resource, DownloadInfo> helperFor(Resource resource) {
        // The lookup uses the resource's exact runtime class, and download treats a null result as
        // an unsupported type.
        return helperContext.getLoader((Class<Resource>) resource.getClass(), DownloadInfo.class);
    }

    @SuppressWarnings("unchecked")
    private Dao<String, Resource> daoFor(Class<?> resourceClass) {
        return daoContext.getDao(String.class, (Class<Resource>) resourceClass);
    }

    private void saveResource(Resource resource) {
        Dao<String, Resource> dao = daoFor(resource.getClass());
        if (dao != null) {
            dao.save(resource);
        }
    }

    private synchronized void persist(DownloadInfo info) {
        // Entries that are no longer listed are skipped, so updates that arrive after delete do
        // not recreate their rows.
        if (!downloads.containsKey(info.getKey())) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("key", info.getKey());
        values.put("title", info.getTitle());
        values.put("url", info.getUrl());
        values.put("_data", info.getLocalFilePath());
        values.put("_size", info.getTotalSizeInBytes());
        values.put("current_bytes", info.getDownloadedSizeInBytes());
        values.put("state", info.getDownloadState());
        values.put("progress", info.getDownloadProgress());
        values.put("info_type", info.getInfoType());
        values.put("mode", info.getDownloadMode());
        values.put("res_class", info.getResource() == null ? null : info.getResource().getClass().getName());
        values.put("start_time", info.getTracer().startTime);
        values.put("end_time", info.getTracer().timestamp);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // An update by key is tried first, and a row is inserted only when none matched. The
        // insert's row id becomes info's id, and a failed insert's -1 leaves the id unchanged.
        if (db.update(DatabaseHelper.DOWNLOADS_TABLE, values, "key=?", new String[]{info.getKey()}) == 0) {
            long id = db.insert(DatabaseHelper.DOWNLOADS_TABLE, null, values);
            if (id > 0) {
                info.setId((int) id);
            }
        }
    }

    /** Reads the saved list; a transfer cut off by the end of the process comes back paused. */
    private synchronized void load() {
        // Rows are read in _id order, which sets the order of downloads. A key found on two rows
        // keeps its first position but takes the later row's values, as LinkedHashMap.put does.
        Cursor c = DatabaseHelper.getInstance().getReadableDatabase()
                .query(DatabaseHelper.DOWNLOADS_TABLE, null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(c.getInt(c.getColumnIndex("_id")));
                info.setKey(c.getString(c.getColumnIndex("key")));
                info.setTitle(c.getString(c.getColumnIndex("title")));
                info.setUrl(c.getString(c.getColumnIndex("url")));
                info.setLocalFilePath(c.getString(c.getColumnIndex("_data")));
                info.setTotalSizeInBytes(c.getLong(c.getColumnIndex("_size")));
                info.setDownloadedSizeInBytes(c.getLong(c.getColumnIndex("current_bytes")));
                int state = c.getInt(c.getColumnIndex("state"));
                // ready is reset as well as active, because load starts no tasks and a queued
                // entry would otherwise never run.
                if (state == DownloadState.ready.value() || state == DownloadState.active.value()) {
                    state = DownloadState.paused.value();
                }
                info.setDownloadState(state);
                info.setDownloadProgress(c.getInt(c.getColumnIndex("progress")));
                info.setInfoType(c.getInt(c.getColumnIndex("info_type")));
                info.setDownloadMode(c.getInt(c.getColumnIndex("mode")));
                info.getTracer().startTime = c.getLong(c.getColumnIndex("start_time"));
                info.getTracer().timestamp = c.getLong(c.getColumnIndex("end_time"));
                String resourceClass = c.getString(c.getColumnIndex("res_class"));
                if (resourceClass != null) {
                    try {
                        // When no DAO is registered for the class, the entry is listed without a
                        // resource, and download reattaches one when the same key is requested
                        // again.
                        Dao<String, Resource> dao = daoFor(Class.forName(resourceClass));
                        info.setResource(dao == null ? null : dao.get(info.getKey()));
                    } catch (ClassNotFoundException ignore) {
                        // a resource type no longer registered: the entry stays, without its resource
                    }
                }
                downloads.put(info.getKey(), info);
            }
        } finally {
            IoUtils.closeQuietly(c);
        }
    }
}
