/*
 * Singleton gateway to the zeus_ads_event table that inserts, queries and deletes AdEventModel
 * rows. init must run first: before it and after close, getDatabase returns null, and insertEvent
 * returns false, queryEvents returns null and deleteEvent returns without touching storage. Once
 * initialised, getDatabase reopens a writable database whenever the cached one has been closed.
 */
package com.zeus.ads.impl.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.ads.impl.model.AdEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdEventStore {

    private static AdEventStore instance;

    private static final Object LOCK = new Object();

    private AdEventDbHelper dbHelper;
    private SQLiteDatabase database;

    private AdEventStore() {
    }

    private SQLiteDatabase getDatabase() {
        if (dbHelper != null) {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            return database;
        }
        return null;
    }

    /**
     * 获取单例
     */
    public static AdEventStore getInstance() {
        // Double-checked creation under LOCK; the constructor does no work, so the instance stays
        // inert until init.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AdEventStore();
                }
            }
        }
        return instance;
    }

    /**
     * 相关初始化操作
     *
     * @param context 上下文 Application
     */
    public void init(Context context) {
        // A null context or an existing helper makes this a no-op, so only the first successful
        // call's context is used; close clears the helper so init can run again.
        if (context == null || dbHelper != null) {
            return;
        }
        dbHelper = new AdEventDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 释放资源
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public boolean insertEvent(AdEventModel model) {
        if (model == null) {
            return false;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }
        // toContentValues leaves out _id so SQLite assigns it; insert returns -1 on failure, which
        // maps to false.
        long rowId = db.insert("zeus_ads_event", null, model.toContentValues());
        return rowId != -1;
    }

    /**
     * 查询
     */
    public List<AdEventModel> queryEvents(int adType, String adEvent, int limit) {
        // Bad filters return null, the same value returned for a missing database or a failed
        // query.
        if (adType <= 0 || TextUtils.isEmpty(adEvent)) {
            return null;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Apart from constant names, only the limit is formatted into the SQL, and limit <= 0
            // becomes 1, so a limit of 0 yields at most the newest row; type and event are bound
            // as arguments, and rows come newest first by timestamp.
            String sql = String.format(Locale.ENGLISH,
                    "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT %s",
                    "zeus_ads_event",
                    "ad_type",
                    "ad_event",
                    "timestamp",
                    limit <= 0 ? 1 : limit);
            cursor = db.rawQuery(sql, new String[]{String.valueOf(adType), adEvent});
            List<AdEventModel> eventList = new ArrayList<>();
            while (cursor.moveToNext()) {
                eventList.add(readEvent(cursor));
            }
            // No matching rows give an empty list; any exception is printed, the cursor is closed
            // in finally, and the method returns null.
            return eventList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 删除
     */
    public void deleteEvent(AdEventModel model) {
        if (model == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        // Only the id is matched, so the model must come from queryEvents or have its id set.
        db.delete("zeus_ads_event",
                "_id" + " = ? ",
                new String[]{String.valueOf(model.getId())});
    }

    private AdEventModel readEvent(Cursor cursor) {
        AdEventModel model = new AdEventModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        model.setAdEvent(cursor.getString(cursor.getColumnIndex("ad_event")));
        model.setAdPlatform(cursor.getString(cursor.getColumnIndex("ad_platform")));
        model.setAdType(cursor.getInt(cursor.getColumnIndex("ad_type")));
        model.setLoadShowGap(cursor.getLong(cursor.getColumnIndex("load_show_gap")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return model;
    }

}
