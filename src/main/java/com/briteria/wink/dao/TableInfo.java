/*
 * Describes one row of the "models" table, which links a table name to a model class name, a name
 * and a version, and supplies the DAO that reads and writes those rows. TableInfoDao works in two
 * modes: until loadAll has run it queries the database on each read, and after that it answers
 * reads from its map keyed by table name. Writes go to the database and then update the map. Rows
 * are identified by tableName for equals and hashCode, while matches also compares id, model class
 * and version.
 */
package com.briteria.wink.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.db.DaoAnnotation;
import com.briteria.wink.util.FormatUtils;
import com.briteria.wink.util.IoUtils;
import com.briteria.wink.util.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableInfo {

    /**
     * Row id from the _id column; 0 means not yet stored, which saveRecord and saveAll treat as a
     * possible insert.
     */
    public int id;

    public final String tableName;

    public final String modelClass;

    public String name;

    public int version;

    /**
     * Reads and writes TableInfo rows; getDao hands out the shared instance.
     */
    public static class TableInfoDao implements Dao<String, TableInfo> {


        private DatabaseHelper helper;

        private Map<String, TableInfo> cache;

        /**
         * Set by loadAll and never cleared; from then on tableExists, get, exists, getByModelClass
         * and getAll trust the map alone.
         */
        private boolean loaded;

        private TableInfoDao() {
            // The database is fetched from the shared DatabaseHelper on each read or write rather
            // than held here.
            helper = DatabaseHelper.getInstance();
            cache = new HashMap<>();
        }

        private boolean tableExists(SQLiteDatabase db, String tn) {
            // Once loaded, membership in the map stands in for a query; before that the map may
            // already hold saved rows but is not consulted.
            if (loaded)
                return cache.containsKey(tn);
            boolean exists = false;
            String where = TableInfo.TABLE_NAME + "=?";
            Cursor c = db.query("models", null, where, new String[]{tn}, null,
                    null, null);
            try {
                if (c != null && c.moveToNext()) {
                    exists = c.getCount() > 0;
                }
            } finally {
                IoUtils.close(c);
            }
            return exists;
        }

        public TableInfo get(String s) {
            // Before loadAll the row is read straight from the database and not added to the map.
            if (loaded)
                return cache.get(s);
            String sql = "SELECT * FROM models where " + TABLE_NAME + "=?";
            SQLiteDatabase db = readDatabase();
            Cursor c = db.rawQuery(sql, new String[]{s});
            TableInfo tn = null;
            try {
                if (c != null && c.moveToNext()) {
                    tn = fromCursor(c);
                }
            } finally {
                IoUtils.close(c);
            }
            return tn;
        }

        @Override
        public void loadAll() {
            // Runs only once; afterwards the map changes only through this DAO's own saves and
            // deletes.
            if (loaded)
                return;
            Collection<TableInfo> infos = queryAll();
            // queryAll returns null, not an empty list, when the table has no rows.
            if (infos != null) {
                for (TableInfo t : infos) {
                    cache.put(t.tableName, t);
                }
            }
            loaded = true;
        }

        public void deleteRecord(TableInfo t) {
            SQLiteDatabase db = this.writeDatabase();
            String where = TableInfo.TABLE_NAME + "=?";
            // Both the row and the map entry are matched by tableName, not by id.
            db.delete("models", where, new String[]{t.tableName});
            cache.remove(t.tableName);
        }

        @Override
        public void delete(TableInfo record) {
            deleteRecord(record);
        }

        @Override
        public void saveAll(List<TableInfo> infos) {
            if (FormatUtils.isEmpty(infos))
                return;
            // A single record skips the transaction and goes through saveRecord.
            if (infos.size() == 1) {
                TableInfo ti = infos.get(0);
                saveRecord(ti);
                return;
            }
            SQLiteDatabase db = this.writeDatabase();
            db.beginTransaction();
            try {
                for (TableInfo ti : infos) {
                    // Insert only when the record has no id and no row with its table name exists;
                    // e.g. id 0 with an existing row for that name becomes an update by tableName.
                    if (ti.id == 0 && !tableExists(db, ti.tableName)) {
                        insertRecord(db, ti);
                    } else {
                        updateRecord(db, ti);
                    }
                }
                db.setTransactionSuccessful();
                // The map is touched only after every write succeeded, so a thrown exception
                // leaves it unchanged while endTransaction rolls the database back.
                for (TableInfo ti : infos) {
                    cache.put(ti.tableName, ti);
                }
            } finally {
                db.endTransaction();
            }

        }

        public boolean insertRecord(SQLiteDatabase db, TableInfo ti) {
            ContentValues cv = toValues(ti);
            long id = db.insert("models", null, cv);
            // insert returns -1 on failure, in which case id keeps its old value.
            if (id != -1)
                ti.id = (int) id;
            return id > 0;
        }

        public TableInfo getByModelClass(String cn) {
            TableInfo tn = null;
            if (loaded) {
                // Linear scan of cached rows; if several rows share a model class, which one is
                // returned depends on HashMap iteration order.
                if (cache.isEmpty())
                    return null;
                for (TableInfo ti : cache.values()) {
                    if (ti.modelClass.equals(cn))
                        return ti;
                }
                return null;
            }
            String sql = "SELECT * FROM models where " + MODEL_CLASS + "=?";
            SQLiteDatabase db = readDatabase();
            Cursor c = db.rawQuery(sql, new String[]{cn});
            try {
                if (c != null && c.moveToNext()) {
                    tn = fromCursor(c);
                }
            } finally {
                IoUtils.close(c);
            }
            return tn;
        }

        @Override
        public Collection<TableInfo> getAll() {
            if (loaded)
                return cache.values();
            // Before loadAll this returns null when the table is empty.
            return queryAll();
        }

        private Collection<TableInfo> queryAll() {
            String sql = "SELECT * FROM models";
            SQLiteDatabase db = readDatabase();
            Cursor c = db.rawQuery(sql, null);
            List<TableInfo> records = null;
            try {
                if (c != null && c.moveToNext()) {
                    // The list is created only once a first row is found, hence the null result
                    // for no rows.
                    records = new ArrayList<>(c.getCount());
                    do {
                        TableInfo tn = fromCursor(c);
                        records.add(tn);
                    } while (c.moveToNext());
                }
            } finally {
                IoUtils.close(c);
            }
            return records;
        }

        @Override
        public void save(TableInfo record) {
            saveRecord(record);
        }

        @Override
        public void deleteAll(List<TableInfo> infos) {
            if (FormatUtils.isEmpty(infos))
                return;
            if (infos.size() == 1) {
                deleteRecord(infos.get(0));
                return;
            }
            String where = TableInfo.TABLE_NAME + "=?";
            SQLiteDatabase db = this.writeDatabase();
            db.beginTransaction();
            try {
                for (TableInfo ti : infos) {
                    // Each delete is by tableName; the batch commits or rolls back as one.
                    db.delete("models", where, new String[]{ti.tableName});
                }
                db.setTransactionSuccessful();
                for (TableInfo ti : infos) {
                    cache.remove(ti.tableName);
                }
            } finally {
                db.endTransaction();
            }

        }

        public boolean updateRecord(SQLiteDatabase db, TableInfo ti) {
            String where;
            String[] whereArgs;

            // A stored id selects the row by _id; otherwise the table name is the key, as for a
            // fresh TableInfo with id 0.
            if (ti.id > 0) {
                where = TableInfo.ID + "=" + "?";
                whereArgs = new String[]{String.valueOf(ti.id)};
            } else {
                where = TABLE_NAME + "=?";
                whereArgs = new String[]{ti.tableName};
            }
            ContentValues cv = toValues(ti);
            // tableName is left out of the values so the column used as the lookup key is never
            // changed by an update.
            cv.remove(TABLE_NAME);
            int count = db.update("models", cv, where, whereArgs);
            return count > 0;
        }

        public boolean exists(TableInfo t) {
            if (loaded)
                return cache.containsKey(t.tableName);
            SQLiteDatabase db = readDatabase();
            boolean exists = false;
            String where = TABLE_NAME + "=?";
            Cursor cursor = db.query("models", null, where, new String[]{t.tableName}, null,
                    null, null);
            try {
                if (cursor != null && cursor.moveToNext()) {
                    exists = cursor.getCount() > 0;
                }
            } finally {
                IoUtils.close(cursor);
            }
            return exists;
        }

        protected SQLiteDatabase readDatabase() {
            return helper.getReadableDatabase();
        }

        public void saveRecord(TableInfo ti) {
            SQLiteDatabase db = this.writeDatabase();
            // Same insert-or-update choice as saveAll; the map entry is replaced even if the
            // insert or update affected no row.
            if (ti.id == 0 && !tableExists(db, ti.tableName)) {
                insertRecord(db, ti);
            } else {
                updateRecord(db, ti);
            }
            cache.put(ti.tableName, ti);
        }

        protected SQLiteDatabase writeDatabase() {
            return helper.getWritableDatabase();
        }
    }

    /**
     * Supplies the TableInfoDao returned by getDao; the instance is built by create().
     */
    private static final Singleton<TableInfoDao> daoSingleton = new Singleton<TableInfoDao>() {
        @Override
        protected TableInfoDao create() {
            return new TableInfoDao();
        }
    };



    public static TableInfoDao getDao() {
        return daoSingleton.get();
    }

    TableInfo(String tn, String cn) {
        tableName = tn;
        modelClass = cn;
    }

    /**
     * Reads columns by name, so column order in the query does not matter.
     */
    static TableInfo fromCursor(Cursor cursor) {
        String tableName = cursor.getString(cursor.getColumnIndex(TABLE_NAME));
        String modelClass = cursor.getString(cursor.getColumnIndex(MODEL_CLASS));
        TableInfo n = new TableInfo(tableName, modelClass);
        n.id = cursor.getInt(cursor.getColumnIndex(ID));
        n.version = cursor.getInt(cursor.getColumnIndex(VERSION));
        n.name = cursor.getString(cursor.getColumnIndex(NAME));
        return n;
    }

    /**
     * id stays 0, so saving this record inserts or updates by table name; the model is stored by
     * its canonical class name.
     */
    public static TableInfo fromAnnotation(DaoAnnotation t) {
        TableInfo n = new TableInfo(t.table(), t.model().getCanonicalName());
        n.name = t.name();
        n.version = t.version();
        return n;
    }


    /**
     * _id is not written, so inserts leave it to the database and updates keep it.
     */
    static ContentValues toValues(TableInfo n) {
        ContentValues cv = new ContentValues();
        cv.put(VERSION, n.version);
        cv.put(NAME, n.name);
        cv.put(TABLE_NAME, n.tableName);
        cv.put(MODEL_CLASS, n.modelClass);
        return cv;
    }

    public boolean matches(TableInfo n) {
        if (this == n) return true;
        // Ids are compared only when both sides have one; e.g. ids 0 and 7 with the same table,
        // class and version still match.
        if (id != 0 && n.id != 0 && id != n.id) return false;
        if (!tableName.equals(n.tableName)) return false;
        if (!modelClass.equals(n.modelClass)) return false;
        return version == n.version;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TableInfo.class != o.getClass()) return false;

        TableInfo tableInfo = (TableInfo) o;

        // Equality by table name only, consistent with hashCode and with the map keys of
        // TableInfoDao.
        return tableName.equals(tableInfo.tableName);

    }

    /**
     * Column names of the models table, shared by the queries, fromCursor and toValues.
     */
    static final String TABLE_NAME = "tableName";

    static final String MODEL_CLASS = "modelClass";

    static final String NAME = "name";

    static final String ID = "_id";

    static final String VERSION = "version";

    @Override
    public int hashCode() {
        return tableName.hashCode();
    }
}
