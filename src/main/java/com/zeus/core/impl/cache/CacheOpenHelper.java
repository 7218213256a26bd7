/*
 * Defines the SQLite schema for the cache database at version 1: two tables with identical columns
 * (autoincrement _id, name, value, timestamp), one for plain entries and one for secure entries.
 * It also turns on write-ahead logging each time the database opens.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheOpenHelper extends SQLiteOpenHelper {
    public CacheOpenHelper(Context context) {
        // Default file name and version used by ConfigDao; raising the version would call the
        // empty onUpgrade and leave the existing tables unchanged.
        this(context, "zeus_core_cache.db", null, 1);
    }

    public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS default_config( _id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR, timestamp INTEGER )");
        db.execSQL("CREATE TABLE IF NOT EXISTS encryption_config( _id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, value VARCHAR, timestamp INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        setWriteAheadLoggingEnabled(true);
    }
}
