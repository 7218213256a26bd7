/*
 * SQLiteOpenHelper for the ad event cache. The one-argument constructor opens "zeus_ads_core.db"
 * at version 1, onCreate builds the single zeus_ads_event table, and each open turns on
 * write-ahead logging.
 */
package com.zeus.ads.impl.cache;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdEventDbHelper extends SQLiteOpenHelper {

    public AdEventDbHelper(Context context) {
        this(context, "zeus_ads_core.db", null, 1);
    }

    public AdEventDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, dbName, factory, version, null);
    }

    public AdEventDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * IF NOT EXISTS makes a repeated call harmless; SQLite assigns _id itself, while ad_type,
     * load_show_gap and timestamp hold integers that AdEventStore.readEvent reads back.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "zeus_ads_event"
                + "( "
                + "_id" + " INTEGER PRIMARY KEY" + " AUTOINCREMENT, "
                + "ad_event" + " VARCHAR" + ", "
                + "ad_platform" + " VARCHAR" + ", "
                + "ad_type" + " INTEGER" + ", "
                + "load_show_gap" + " INTEGER" + ", "
                + "timestamp" + " INTEGER "
                + ")"
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
