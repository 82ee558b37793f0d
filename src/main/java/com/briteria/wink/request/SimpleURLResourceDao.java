/*
 * Stores SimpleURLResource rows in the SQLite table "simples", one row per unique key. Fields
 * reach the columns through resourceToValues() and come back through cursorToResource(). get(),
 * getAll() and getKeys() open their own readable database, while insert(), update() and exists()
 * work on the database the caller passes in. getAll() removes rows that fail verify() after its
 * cursor is closed. The read methods return null, not an empty result, when nothing matches.
 */
package com.briteria.wink.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briteria.wink.dao.BaseDao;
import com.briteria.wink.dao.Dao;
import com.briteria.wink.dao.DaoContext;
import com.briteria.wink.dao.DaoFactoryInterface;
import com.briteria.wink.db.DaoAnnotation;
import com.briteria.wink.util.FormatUtils;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleURLResourceDao extends BaseDao<SimpleURLResource> {

	public static final String SIMPLES_TABLE = "simples";
	public static final String SIMPLES_COL_KEY = "key";
	public static final String SIMPLES_COL_TITLE = "title";
	public static final String SIMPLES_COL_URL = "url";
	public static final String SIMPLES_COL_MIME_TYPE = "mime";
	public static final String SIMPLES_COL_EXT_NAME = "ext";
	@DaoAnnotation(model = SimpleURLResource.class, name = "Simple URL Resource", table = SIMPLES_TABLE)
	public static class DaoFactory implements DaoFactoryInterface<String, SimpleURLResource> {

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE key column makes a second insert with the same key fail, so insert() then
			// returns false.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SIMPLES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SIMPLES_COL_KEY + " TEXT UNIQUE, " + SIMPLES_COL_TITLE + " TEXT, " + SIMPLES_COL_URL + " TEXT, "
					+ SIMPLES_COL_MIME_TYPE + " TEXT, " + SIMPLES_COL_EXT_NAME + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public Dao<String, SimpleURLResource> createDao(Context context, DaoContext resolver) {
			return new SimpleURLResourceDao(context);
		}
	}

	private SimpleURLResourceDao(Context context) {
		super(context);
	}

	@Override
	public SimpleURLResource get(String key) {
		Cursor cursor = null;
		try {
			// The key is bound as a parameter, and only the first matching row is returned.
			cursor = getReadableDatabase().rawQuery("SELECT * FROM simples where " + SIMPLES_COL_KEY + "=?", new String[]{key});
			if (cursor != null && cursor.moveToNext()) {
				return cursorToResource(cursor);
			}
			return null;
		} finally {
			IoUtils.closeQuietly(cursor);
		}
	}

	@Override
	public void delete(SimpleURLResource resource) {
		SQLiteDatabase writableDatabase = getWritableDatabase();
		writableDatabase.delete(SIMPLES_TABLE, SIMPLES_COL_KEY + "=?", new String[]{resource.getKey()});
	}

	@Override
	public boolean insert(SQLiteDatabase sdb, SimpleURLResource entity) {
		long insert = sdb.insert(SIMPLES_TABLE, null, resourceToValues(entity));
		// SQLiteDatabase.insert returns -1 on failure, and any other value is the new row id,
		// which is stored on the entity.
		if (insert != -1)
			entity.setId((int) insert);
		return insert != -1;
	}

	public SimpleURLResource cursorToResource(Cursor cursor) {
		SimpleURLResource resource = new SimpleURLResource();
		// Column 0 is _id because SELECT * returns the columns in table order and _id is declared
		// first.
		resource.setId(cursor.getInt(0));
		resource.mKey = cursor.getString(cursor.getColumnIndex(SIMPLES_COL_KEY));
		resource.mTitle = cursor.getString(cursor.getColumnIndex(SIMPLES_COL_TITLE));
		resource.mURL = cursor.getString(cursor.getColumnIndex(SIMPLES_COL_URL));
		resource.mMimeType = cursor.getString(cursor.getColumnIndex(SIMPLES_COL_MIME_TYPE));
		resource.mExt = cursor.getString(cursor.getColumnIndex(SIMPLES_COL_EXT_NAME));
		return resource;
	}

	@Override
	public boolean exists(SQLiteDatabase db, String key) {
		Cursor cursor = null;
		try {
			cursor = db.query(SIMPLES_TABLE, null, SIMPLES_COL_KEY + "=?", new String[]{key}, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				// Reaching this line already means one row matched, so the count test always
				// holds.
				return cursor.getCount() > 0;
			}
			return false;
		} finally {
			IoUtils.closeQuietly(cursor);
		}
	}

	public ContentValues resourceToValues(SimpleURLResource res) {
		ContentValues values = new ContentValues();
		values.put(SIMPLES_COL_KEY, res.mKey);
		values.put(SIMPLES_COL_TITLE, res.mTitle);
		values.put(SIMPLES_COL_URL, res.mURL);
		values.put(SIMPLES_COL_MIME_TYPE, res.mMimeType);
		values.put(SIMPLES_COL_EXT_NAME, res.mExt);
		return values;
	}

	@Override
	public Collection<SimpleURLResource> getAll() {
		Cursor cursor = null;
		List<SimpleURLResource> res = null;
		List<SimpleURLResource> deleted = null;
		try {
			cursor = getReadableDatabase().rawQuery("SELECT * FROM simples", null);
			// An empty table leaves res null, so callers get null rather than an empty list.
			if (cursor != null && cursor.moveToNext()) {
				res = new ArrayList<>(cursor.getCount());
				do {
					SimpleURLResource item = cursorToResource(cursor);
					try {
						verify(item);
						res.add(item);
					} catch (Exception ex) {
						// A row that fails verification is logged and kept out of the result, then
						// deleted once the cursor is closed.
						Logger.error(ex);
						if (deleted == null) {
							deleted = new ArrayList<>();
						}
						deleted.add(item);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			IoUtils.closeQuietly(cursor);
		}
		if (deleted != null) {
			deleteAll(deleted);
		}
		return res;
	}

	@Override
	public void deleteAll(List<SimpleURLResource> deleted) {
		if(FormatUtils.isEmpty(deleted)) return;

		// A single row goes through delete() without a transaction. Larger lists share one
		// transaction, so a failure partway commits none of the deletes.
		if (deleted.size() == 1) {
			delete(deleted.get(0));
			return;
		}

		// One argument array is reused, and its key is replaced before each delete.
		final String[] args = new String[1];
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (SimpleURLResource res : deleted) {
				args[0] = res.getKey();
				db.delete(SIMPLES_TABLE, SIMPLES_COL_KEY + "=?", args);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean update(SQLiteDatabase sdb, SimpleURLResource entity) {

		String whereClause;
		String[] whereArgs;

		// A positive id matches the row by _id and anything else matches by key. The key is
		// removed from the values so an update never changes it.
		if (entity.getId() > 0) {
			whereClause = "_id=?";
			whereArgs = new String[]{String.valueOf(entity.getId())};
		} else {
			whereClause = SIMPLES_COL_KEY + "=?";
			whereArgs = new String[]{entity.getKey()};
		}

		ContentValues contentValues = resourceToValues(entity);
		contentValues.remove(SIMPLES_COL_KEY);
		int update = sdb.update(SIMPLES_TABLE, contentValues, whereClause, whereArgs);
		return update > 0;
	}

	@Override
	public Set<String> getKeys() {
		Set<String> keys = null;

		Cursor cursor = null;

		try {
			String[] columns = new String[]{SIMPLES_COL_KEY};
			cursor = getReadableDatabase().query(SIMPLES_TABLE, columns, null, null, null, null, null);
			// Returns null when the table has no rows, otherwise a set built from the key column
			// alone.
			if (cursor != null && cursor.getCount() > 0) {
				keys = new HashSet<>(cursor.getCount());
				while (cursor.moveToNext()) {
					keys.add(cursor.getString(0));
				}
			}

		} finally {
			IoUtils.closeQuietly(cursor);
		}
		return keys;
	}

}
