/*
 * Base class for the resource DAOs. save and saveAll pick insert or update for each entity by
 * asking the subclass whether its key already exists, and saveAll runs the whole list in one
 * transaction. Both database getters go through the DatabaseHelper singleton, so
 * DatabaseHelper.init must have run before any DAO call.
 */
package com.briteria.wink.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.briteria.wink.Resource;

import java.util.List;
import java.util.Set;

/**
 * Base of the resource DAOs over the wink database: save is insert or update by key.
 */
public abstract class BaseDao<E extends Resource> implements Dao<String, E> {

    protected final Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return DatabaseHelper.getInstance().getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    public abstract boolean insert(SQLiteDatabase db, E entity);

    public abstract boolean update(SQLiteDatabase db, E entity);

    public abstract boolean exists(SQLiteDatabase db, String key);

    public abstract Set<String> getKeys();

    protected void verify(E entity) {
        // A null or empty key is rejected, because the upsert in saveIn finds rows by key.
        if (TextUtils.isEmpty(entity.getKey())) {
            throw new IllegalStateException("resource without key");
        }
    }

    public void clear() {
    }

    @Override
    public void loadAll() {
    }

    @Override
    public void save(E entity) {
        saveIn(getWritableDatabase(), entity);
    }

    private void saveIn(SQLiteDatabase db, E entity) {
        if (exists(db, entity.getKey())) {
            update(db, entity);
        } else {
            insert(db, entity);
        }
    }

    @Override
    public void saveAll(List<E> list) {
        // A null or empty list returns before a database is opened or a transaction is begun.
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (E entity : list) {
                saveIn(db, entity);
            }
            // The transaction is marked successful only after every entity is saved. If any save
            // throws, endTransaction rolls all of them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
