/*
 * Stores Video rows in the "videos" SQLite table: buildValues and cursorToVideo convert between a
 * Video and a row, and the CRUD methods target a row by its numeric _id when the video has one and
 * by its string key otherwise. The nested factory, described by its annotation, creates the DAO
 * and builds or upgrades the table from SQL scripts read at run time. insert, update and exists
 * work on the database the caller passes in, while get, getAll, delete and deleteAll open their
 * own.
 */
package com.vd.vshining.video;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vd.base.utils.SqlScriptUtils;
import com.briteria.wink.db.DaoAnnotation;
import com.briteria.wink.dao.BaseDao;
import com.briteria.wink.dao.Dao;
import com.briteria.wink.dao.DaoContext;
import com.briteria.wink.dao.DaoFactoryInterface;
import com.briteria.wink.util.FormatUtils;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;
import app.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class VideoDao extends BaseDao<Video> {

    private VideoDao(Context context) {
        super(context);
    }

    /**
     * Reads columns by name, so their order in the table does not matter, but getColumnIndex
     * returns -1 for any missing column.
     */
    static Video cursorToVideo(Cursor cursor) {
        Video video = new Video();
        video.id = cursor.getInt(cursor.getColumnIndex("_id"));
        video.vid = cursor.getString(cursor.getColumnIndex("vid"));
        video.title = cursor.getString(cursor.getColumnIndex("title"));
        video.watchLink = cursor.getString(cursor.getColumnIndex("watchLink"));
        video.duration = cursor.getString(cursor.getColumnIndex("duration"));
        video.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnailUrl"));
        video.announcer = cursor.getString(cursor.getColumnIndex("announcer"));
        video.publishTime = cursor.getString(cursor.getColumnIndex("publishTime"));
        video.resInfoUrl = cursor.getString(cursor.getColumnIndex("resInfoUrl"));
        video.durationSeconds = cursor.getInt(cursor.getColumnIndex("durationSeconds"));

        // The source is stored as the enum constant name written by buildValues; Enum.valueOf
        // throws on null or an unknown name, and then the source is guessed from watchLink
        // instead.
        String src = cursor.getString(cursor.getColumnIndex("source"));
        try {
            VideoSource videoSource = VideoSource.valueOf(src);
            video.setSource(videoSource);
        } catch (Exception e) {
            Logger.logException(e);
            VideoSource videoSource = VideoSource.guessSourceFromURL(video.watchLink);
            video.setSource(videoSource);
        }
        return video;
    }

    /**
     * Writes all stored fields except _id; source is written with name() so cursorToVideo can read
     * it back with valueOf.
     */
    static ContentValues buildValues(Video video) {
        ContentValues values = new ContentValues();

        values.put("key", video.getKey());

        values.put("vid", video.vid);
        values.put("title", video.title);
        values.put("source", video.getSource().name());
        values.put("watchLink", video.watchLink);

        values.put("duration", video.duration);
        values.put("durationSeconds", video.durationSeconds);
        values.put("resInfoUrl", video.resInfoUrl);
        values.put("thumbnailUrl", video.thumbnailUrl);
        values.put("publishTime", video.publishTime);
        values.put("announcer", video.announcer);

        return values;
    }

    public Video fromCursor(Cursor cursor) {
        return cursorToVideo(cursor);
    }

    @Override
    public Video get(String key) {
        Video ret = null;
        // Only the first matching row is read; null is returned when no row has the key.
        String selectQuery = "SELECT * FROM videos where key=?";
        Cursor c = getReadableDatabase().rawQuery(selectQuery, new String[]{key});
        try {
            if (c != null && c.moveToNext()) {
                ret = fromCursor(c);
            }
        } finally {
            IoUtils.close(c);
        }
        return ret;
    }

    @Override
    public void delete(Video info) {
        SQLiteDatabase db = getWritableDatabase();
        int id = info.id;
        String whereClause;
        String[] whereArgs;
        // id is filled by insert and cursorToVideo; while it is 0 or less the row is matched by
        // key instead.
        if (id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(id)};
        } else {
            whereClause = "key=?";
            whereArgs = new String[]{info.getKey()};
        }
        db.delete("videos", whereClause, whereArgs);
    }

    @Override
    public boolean insert(SQLiteDatabase db, Video info) {
        ContentValues values = toContentValues(info);
        // SQLiteDatabase.insert returns the new row id or -1 on failure; the id is stored back on
        // the video so later update and delete can match on _id.
        long rv = db.insert("videos", null, values);
        if (rv > 0) {
            info.id = (int) rv;
        }
        return rv != -1;
    }

    @Override
    public boolean exists(SQLiteDatabase db, String key) {
        Cursor c = db.query("videos", null, "key=?", new String[]{key}, null, null, null);
        boolean exist = false;
        try {
            // A successful moveToNext already shows that at least one row matches.
            if (c != null && c.moveToNext()) {
                exist = c.getCount() > 0;
            }
        } finally {
            IoUtils.close(c);
        }
        return exist;
    }

    public ContentValues toContentValues(Video entity) {
        return buildValues(entity);
    }

    @Override
    public Collection<Video> getAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+"* FROM videos", null);
        List<Video> ret = null;
        try {
            // Returns null, not an empty list, when the table has no rows, so callers must check
            // for it.
            if (cursor != null && cursor.moveToNext()) {
                ret = new ArrayList<Video>(cursor.getCount());
                do {
                    Video video = fromCursor(cursor);
                    ret.add(video);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.close(cursor);
        }
        return ret;
    }

    @Override
    public void deleteAll(List<Video> videos) {
        if (CollectionUtils.isEmpty(videos)) {
            return;
        }

        // A single video goes through delete without a transaction; longer lists are deleted in
        // one transaction, so if any delete throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back.
        if (videos.size() == 1) {
            delete(videos.get(0));
            return;
        }

        String whereClause = null;
        // One argument array is reused for every statement, since each delete binds it before the
        // next loop pass overwrites it.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Video video : videos) {
                if (video.id > 0) {
                    whereClause = "_id=?";
                    whereArgs[0] = String.valueOf(video.id);
                } else {
                    whereClause = "key=?";
                    whereArgs[0] = video.getKey();
                }
                db.delete("videos", whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean update(SQLiteDatabase db, Video video) {
        ContentValues values = toContentValues(video);
        String whereClause = null;
        String[] whereArgs = null;
        // The matching identifier column is dropped from the values so it is not rewritten;
        // returns true only when at least one row changed.
        if (video.id > 0) {
            whereClause = "_id=?";
            whereArgs = new String[]{String.valueOf(video.id)};
            values.remove("_id");
        } else {
            whereClause = "key=?";
            whereArgs = new String[]{video.getKey()};
            values.remove("key");
        }
        int rv = db.update("videos", values, whereClause, whereArgs);
        return rv > 0;
    }

    @Override
    public Set<String> getKeys() {
        throw new RuntimeException("!stub");
    }

    /**
     * Table "videos" at schema version 1; the factory keeps its own context for reading the SQL
     * scripts, while createDao uses the context it is passed.
     */
    @DaoAnnotation(table = "videos", version = 1, model = Video.class, name = "Video basic info")
    public static class VideoDaoFactory implements DaoFactoryInterface<String, Video> {
        final Context context;

        public VideoDaoFactory(Context context) {
            this.context = context;
        }

        @Override
        public Dao<String, Video> createDao(Context context, DaoContext daoContext) {
            return new VideoDao(context);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.info("VideoModelDao", "create %s table", "videos");
            Context context = this.context;
            List<String> sqls = null;
            // The data script runs only after the create script was read and executed; an empty
            // create script leaves the database untouched.
            sqls = SqlScriptUtils.readCreateScript(context, "videos");
            if (FormatUtils.isEmpty(sqls)) {
                Logger.error("VideoModelDao", "cannot get the db create sqls");
                return;
            }
            for (String sql : sqls) {
                db.execSQL(sql);
            }
            sqls = SqlScriptUtils.readDataScript(context, "videos");
            if (FormatUtils.isEmpty(sqls)) {
                Logger.error("VideoModelDao", "cannot get the db data sqls");
                return;
            }
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.info("VideoModelDao", "upgrade %s table", "videos");
            Context context = this.context;
            List<String> sqls = null;
            // Scripts are chosen by the old and new version; when none are found the table is left
            // as it is.
            sqls = SqlScriptUtils.readUpgradeScript(context, "videos", oldVersion, newVersion);
            if (FormatUtils.isEmpty(sqls)) {
                Logger.error("VideoModelDao", "cannot get the db upgrade sqls, maybe no need upgrade it!");
                return;
            }
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }
    }
}
