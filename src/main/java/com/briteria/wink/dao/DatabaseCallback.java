/*
 * Hooks for an SQLite database's lifecycle: creation, version upgrade or downgrade, and each open
 * of the database.
 */
package com.briteria.wink.dao;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseCallback {
    void onCreate(SQLiteDatabase sqLiteDatabase);
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    void onOpen(SQLiteDatabase db);
    void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
