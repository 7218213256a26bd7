/*
 * Creates and opens the crash-log SQLite database "zeus_error_info.db" at version 1. The database
 * has one table, error_info, with an autoincrement _id, a text value and an integer timestamp.
 * There are no upgrade steps, and write-ahead logging is switched on every time the database
 * opens.
 */
package com.zeus.core.impl.errordb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ErrorDbHelper extends SQLiteOpenHelper {
    public ErrorDbHelper(Context context) {
        this(context, "zeus_error_info.db", null, 1);
    }

    public ErrorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public ErrorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this step harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS error_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, value VARCHAR, timestamp INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 未更新版本号,无需设置
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging lets a read of stored errors run alongside a write such as the crash
        // handler's insert.
        setWriteAheadLoggingEnabled(true);
    }
}
