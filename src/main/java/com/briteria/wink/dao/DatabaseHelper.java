/*
 * The one SQLiteOpenHelper for the library's database. init creates it and getInstance shares it,
 * and getInstance returns null until init has run. onCreate builds the models and downloads
 * tables. prepare lets each annotated DAO factory create or upgrade its own table, and records
 * that table's version in models so the work runs once per version.
 */
package com.briteria.wink.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.briteria.wink.db.DaoAnnotation;

/**
 * The wink database: the "models" table records each DAO factory's table and version, the
 * "downloads" table holds the download list; the factories create and upgrade their own tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DOWNLOADS_TABLE = "downloads";

    private static final String NAME = "wink_internal.db";

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        // The helper-level schema version stays at 1. Per-table versions are kept in the models
        // table and handled by prepare.
        super(context, NAME, null, 1);
        this.context = context;
    }

    public static synchronized DatabaseHelper init(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold on to an
            // activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS models (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "tableName TEXT UNIQUE, modelClass TEXT, name TEXT, version INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DOWNLOADS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "key TEXT UNIQUE, title TEXT, url TEXT, _data TEXT, _size INTEGER, current_bytes INTEGER, "
                + "state INTEGER, progress INTEGER, info_type INTEGER, mode INTEGER, res_class TEXT, "
                + "start_time INTEGER, end_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getPath() {
        return context.getDatabasePath(NAME).getPath();
    }

    public void handleException(SQLiteException e) {
        Log.e("DatabaseHelper", "database error", e);
    }

    /**
     * Creates or upgrades the table of a DAO factory, by the version in its @DaoAnnotation.
     */
    public synchronized void prepare(DaoFactoryInterface<?, ?> factory) {
        DaoAnnotation annotation = factory.getClass().getAnnotation(DaoAnnotation.class);
        // Factories without @DaoAnnotation get no table handling here.
        if (annotation == null) {
            return;
        }
        TableInfo.TableInfoDao dao = TableInfo.getDao();
        // The recorded table infos are loaded before this table's entry is looked up.
        dao.loadAll();
        TableInfo info = TableInfo.fromAnnotation(annotation);
        TableInfo old = dao.get(info.tableName);
        SQLiteDatabase db = getWritableDatabase();
        if (old == null) {
            factory.onCreate(db);
            dao.save(info);
        } else if (old.version < info.version) {
            factory.onUpgrade(db, old.version, info.version);
            // The existing models row id is kept on the info that is saved with the new version.
            info.id = old.id;
            dao.save(info);
        }
    }
}
