/*
 * Builds a Dao for a context and takes part in creating and upgrading the database schema.
 */
package com.briteria.wink.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public interface DaoFactoryInterface<K, E> {

    Dao<K, E> createDao(Context context, DaoContext daoContext);

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
