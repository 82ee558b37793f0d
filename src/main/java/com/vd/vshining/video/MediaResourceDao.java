/*
 * Persists media resources in SQLite and rebuilds each one as a child of its owning video. Reads
 * go through the resource_info table, while inserts, updates and deletes target the resources
 * table. Each row's video_key is resolved through an in-memory video cache that is filled from the
 * video DAO on the first row read, and every insert or update first saves the owning video into
 * that cache. Loaded resources are checked against their local file size, and getAll deletes rows
 * whose check fails. The nested factory builds the table from scripts, and its createDao publishes
 * the DAO through getInstance.
 */
package com.vd.vshining.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.util.Logger;
import app.common.base.util.CollectionUtils;

import com.vd.base.utils.SqlScriptUtils;
import com.briteria.wink.db.DaoAnnotation;
import com.briteria.wink.dao.BaseDao;
import com.briteria.wink.dao.Dao;
import com.briteria.wink.dao.MemoryCachedDao;
import com.briteria.wink.dao.DaoContext;
import com.briteria.wink.dao.DaoFactoryInterface;
import com.briteria.wink.dao.KeyExtractor;
import com.briteria.wink.util.FormatUtils;
import com.briteria.wink.util.IoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class MediaResourceDao extends BaseDao<MediaResource> {

    /**
     * Besides the base checks, rejects a resource whose local file exists but whose length differs
     * from a stored positive size. A stored 1000 bytes with a 900-byte file throws, while a
     * missing file, an empty path or a stored size of 0 passes.
     */
    protected void verify(MediaResource r) {
        super.verify(r);
        final String localFilePath = r.localFilePath;
        if(!TextUtils.isEmpty(localFilePath)){
            File f = new File(localFilePath);
            if(f.exists() && r.sizeInBytes > 0 && f.length() != r.sizeInBytes){
                throw new IllegalStateException("file length not match");
            }
        }
    }
    /**
     * Video cache over the video DAO, keyed by Video.getKey, so source unknown with vid 123 is
     * stored under unknown_123. loadResource resolves owners here, and insert and update save
     * owners here.
     */
    MemoryCachedDao<String,Video> cache;
    /**
     * Set just before the cache is filled, so loadResource fills it at most once for this DAO.
     */
    private boolean cacheLoaded;
    private MediaResourceDao(Context context, DaoContext daoContext) {
        super(context);
        // Looks up the video DAO by String key and Video model from the shared DAO context; the
        // cast expects a BaseDao.
        BaseDao vDao = (BaseDao) daoContext.getDao(String.class,Video.class);
        cache = new MemoryCachedDao<String,Video>(vDao,
            new KeyExtractor<String, Video>() {
                    @Override
                    public String extractKey(Video v) {
                        return v.getKey();
                    }
                });

        // Each new DAO replaces the shared instance, so getInstance returns the latest one
        // created, or null before any.
        MediaResourceDao.instance = this;
    }

    private static MediaResourceDao instance;

    public static MediaResourceDao getInstance() {
        return instance;
    }

    /**
     * Builds a resource from the cursor's current row.
     * IllegalStateException is thrown if the owning video is not cached.
     */
    public MediaResource loadResource(Cursor c) {
        // Fills the cache on the first row read, so owners saved in earlier runs can be found.
        if (!cacheLoaded) {
            cacheLoaded = true;
            cache.loadAll();
        }
        final int ownerIdCol = c.getColumnIndex("video_key");
        final String ownerId = c.getString(ownerIdCol);
        // An empty or null video_key and a video missing from the cache both raise the same
        // exception, which get and getAll catch to skip the row.
        if(TextUtils.isEmpty(ownerId)){
            throw new IllegalStateException("video not exist!");
        }
        Video video = cache.get(ownerId);
        if(video == null) {
            throw new IllegalStateException("video not exist!");
        }
        MediaResource res = new MediaResource(video);
        res.id = c.getInt(c.getColumnIndex("_id"));
        res.key = c.getString(c.getColumnIndex("key"));
        res.name = c.getString(c.getColumnIndex("name"));
        res.url = c.getString(c.getColumnIndex("url"));
        res.ext = c.getString(c.getColumnIndex("ext"));
        res.mimeType = c.getString(c.getColumnIndex("mimeType"));

        // An empty or null codec column leaves the resource's codecs untouched.
        final String codecs = c.getString(c.getColumnIndex("codec"));
        if(!TextUtils.isEmpty(codecs)){
            res.setCodecs(codecs);
        }
        final String quality = c.getString(c.getColumnIndex("quality"));
        // valueOf throws for a null or unknown name, so hd720 maps to hd720 while a value such as
        // 4k falls back to auto.
        try {
            res.quality = VideoQuality.valueOf(quality);
        } catch (Exception ignore) {
            res.quality = VideoQuality.auto;
        }
        res.fps = c.getInt(c.getColumnIndex("fps"));
        res.width = c.getInt(c.getColumnIndex("width"));
        res.height = c.getInt(c.getColumnIndex("height"));
        res.bitrate = c.getInt(c.getColumnIndex("bitrate"));
        final int seconds = c.getInt(c.getColumnIndex("durationSeconds"));
        // A negative stored duration is ignored and the resource keeps its default.
        if(seconds >= 0){
            res.setDurationSeconds(seconds);
        }
        res.avType = c.getInt(c.getColumnIndex("avType"));
        res.sizeInBytes = c.getLong(c.getColumnIndex("_size"));
        res.localFilePath = c.getString(c.getColumnIndex("_data"));
        // addResource appends to the owner's list on every call, while markDownloaded adds the
        // resource to the downloaded list only when no equal entry is already there.
        video.addResource(res);
        video.markDownloaded(res);
        return res;
    }

    /**
     * Returns the first resource_info row with this key, or null when there is none or loading it
     * fails; failures are logged, not thrown.
     */
    public MediaResource get(String resKey){
        MediaResource vr = null;
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM resource_info where key=?",new String[]{resKey});
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    try {
                        vr = loadResource(c);
                        verify(vr);
                    }catch (IllegalStateException e){
                        Logger.logException(e);
                    }
                    // Only the first matching row is used.
                    break;
                }
            } finally {
                IoUtils.closeQuietly(c);
            }
        }
        return vr;
    }

    /**
     * Clears the stored rows through the base class, and empties the video cache as well.
     */
    @Override
    public void clear() {
        super.clear();
        cache.clear();
    }

    // Copies the cached video with the same key into the given one.
    public void restoreFromCache(Video video) {
        // Does nothing when the cache has no video for this key or already holds this very object.
        final String key = video.getKey();
        Video cached = cache.get(key);
        if(cached != null && cached != video) {
            cached.copyTo(video);
        }
    }

    /**
     * Declares the model, table version 1 and table name to the DAO framework.
     */
    @DaoAnnotation(model = MediaResource.class,version = 1,
            table = "resources",name = "Medial Resources")
    public static class MediaResourceDaoFactory implements DaoFactoryInterface<String, MediaResource> {
        /**
         * Context used to read the SQL scripts; createDao uses the context it is passed instead.
         */
        final Context context;

        public MediaResourceDaoFactory(Context ctx) {
            context = ctx;
        }

        @Override
        public Dao<String, MediaResource> createDao(Context context, DaoContext daoContext) {
            return new MediaResourceDao(context,daoContext);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log("MediaModelDao","create %s table","resources");
            List<String> sqls;
            // Runs the create script, then the data script; the data script is skipped when the
            // create script is empty.
            sqls = SqlScriptUtils.readCreateScript(context,"resources");
            if(FormatUtils.isEmpty(sqls)){
                Logger.e("MediaModelDao","cannot get the db create sqls");
            } else {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
                sqls = SqlScriptUtils.readDataScript(context,"resources");

                if(FormatUtils.isEmpty(sqls)){
                    Logger.e("MediaModelDao","cannot get the db data sqls");
                } else {
                    for (String sql : sqls) {
                        db.execSQL(sql);
                    }
                }
            }

        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("MediaModelDao","upgrade %s table","resources");
            List<String> sqls;
            // Runs the script for the oldVersion to newVersion step; an empty script is logged and
            // leaves the table as it is.
            sqls = SqlScriptUtils.readUpgradeScript(context,"resources",oldVersion,newVersion);
            if(FormatUtils.isEmpty(sqls)){
                Logger.e("MediaModelDao","cannot get the db upgrade sqls, maybe no need upgrade it!");
            } else {
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
            }

        }

    }

    @Override
    public boolean insert(SQLiteDatabase db, MediaResource obj) {
        return insertResource(db, obj);
    }

    @Override
    public boolean exists(SQLiteDatabase db, String key) {

        // Queries the table and key column that get also reads. The loop returns on the first row,
        // so any match gives true and no row gives false.
        Cursor c = db.query("resource_info",null,"key=?",new String[]{key}, null, null, null);
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    return c.getCount() > 0;
                }
            } finally {
                IoUtils.closeQuietly(c);
            }
        }
        return false;
    }

    /**
     * Collects every row that loads and verifies. Rows without a cached video are logged and
     * skipped but stay in the table, while rows failing verify are deleted after the cursor is
     * closed. With three rows, one with an unknown video_key and one with a size mismatch, one
     * resource is returned and one row is deleted. Returns null when the query yields no rows.
     */
    @Override
    public Collection<MediaResource> getAll() {
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM resource_info", null);
        List<MediaResource> resources = null;
        List<MediaResource> toDeletes = null;
        if(c != null) {
            try {
                while (c.moveToNext()) {
                    // The list is created on the first row and sized to the row count; the inner
                    // do-while consumes the whole cursor, so the outer loop body runs once.
                    resources = new ArrayList<>(c.getCount());
                    do {
                        MediaResource vr;
                        try {
                            vr = loadResource(c);
                        } catch (IllegalStateException e) {
                            Logger.logException(e);
                            continue;
                        }
                        try {
                        verify(vr);
                            resources.add(vr);
                        } catch (Exception e) {
                            Logger.logException(e);
                            if(toDeletes == null) toDeletes = new ArrayList<>();
                            toDeletes.add(vr);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                IoUtils.closeQuietly(c);
            }
        }
        if(toDeletes != null) {
            deleteAll(toDeletes);
        }
        return resources;
    }
    /**
     * Puts the owner into the video cache before the row is written, so loadResource can resolve
     * it later.
     */
    public boolean insertResource(SQLiteDatabase db,final MediaResource r) {
        cache.save(r.owner);
        long id = db.insert("resources",null,toContentValues(r));
        // A generated row id is copied back into r.id, so later updates and deletes match by _id.
        if(id > 0){
            r.id = (int) id;
        }
        // SQLiteDatabase.insert returns -1 on failure.
        return id != -1;
    }
    public void deleteResource(MediaResource vr) {
        final SQLiteDatabase db = getWritableDatabase();

        final String whereClause;
        final String[] whereArgs;
        // Matches by _id when the resource has one above 0, otherwise by key; for example, id 7
        // deletes where _id=7.
        final int resId = vr.id;
        if (resId > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(resId)};
        } else {
            whereClause = "key=?";
            whereArgs = new String[]{vr.getKey()};
        }
        db.delete("resources", whereClause, whereArgs);
    }

    @Override
    public void delete(MediaResource obj) {
        deleteResource(obj);
    }


    @Override
    public void save(MediaResource vr) {
        super.save(vr);
    }

    @Override
    public void saveAll(List<MediaResource> list) {
        super.saveAll(list);
    }
    @Override
    public void deleteAll(List<MediaResource> resources){
        // A null or empty list does nothing, and a single item goes through deleteResource.
        if(CollectionUtils.isEmpty(resources)){
            return;
        }
        if(resources.size() == 1){
            deleteResource(resources.get(0));
            return;
        }
        // Deletes several items in one transaction, each matched by _id or key as in
        // deleteResource. If any delete throws, success is never marked and endTransaction rolls
        // all of them back.
        final SQLiteDatabase db = getWritableDatabase();
        // One argument array is reused and refilled before each delete.
        final String[] whereArgs = new String[1];
        db.beginTransaction();
        try {
            for (MediaResource vr : resources) {

                final String whereClause;
                final int resId = vr.id;
                if (resId > 0) {
                    whereClause = "_id=?";
                    whereArgs[0] = String.valueOf(resId);
                } else {
                    whereClause = "key=?";
                    whereArgs[0] = vr.getKey();
                }
                db.delete("resources", whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean updateResource(SQLiteDatabase db,final MediaResource r) {
        // Saves the owner into the video cache, then updates the row matched by _id when it is
        // above 0, else by key. Returns true when at least one row changed.
        cache.save(r.owner);
        final ContentValues values = toContentValues(r);
        final String whereClause;
        final String[] whereArgs;
        final int resId = r.id;
        if (resId > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(resId)};
        } else {
            whereClause = "key=?";
            whereArgs = new String[]{r.getKey()};
        }
        // Dropping key keeps the key column unchanged by the update.
        values.remove("key");
        return db.update("resources",values,whereClause,whereArgs) > 0;
    }
    @Override
    public boolean update(SQLiteDatabase db, MediaResource obj) {
        return updateResource(db, obj);
    }
    /**
     * Maps the resource to column values; owner and quality must be non-null because their key and
     * name are read. _id, _size and _data are not put, so an insert leaves them to the table and
     * an update keeps their stored values.
     */
    public ContentValues toContentValues(final MediaResource r){
        final ContentValues values = new ContentValues();
        values.put("key",r.getKey());
        values.put("name",r.name);
        values.put("video_key",r.owner.getKey());
        values.put("url",r.getUrl());
        values.put("quality",r.quality.toString());
        values.put("ext",r.ext);
        values.put("mimeType",r.mimeType);
        values.put("avType",r.avType);
        values.put("codec",r.codec);
        values.put("duration",r.duration);
        values.put("durationSeconds",r.durationSeconds);
        values.put("fps",r.fps);
        values.put("width",r.width);
        values.put("height",r.height);
        values.put("bitrate",r.bitrate);
        return values;
    }

    @Override
    public Set<String> getKeys() {
        throw new RuntimeException("!stub");
    }
}
