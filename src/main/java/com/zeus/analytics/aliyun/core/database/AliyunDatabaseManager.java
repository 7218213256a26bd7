/*
 * Stores events in a local SQLite table: insertEventCacheModel adds one row per event,
 * queryEventCacheModelList reads every row back, and deleteEventCacheModelList removes the rows a
 * caller has handled. All three share one SQLiteOpenHelper that init creates and destroy closes,
 * and while it is null each method returns without touching the database. Because deletion goes by
 * id, a caller that deletes exactly the list it queried leaves any row inserted in between for the
 * next round.
 */
package com.zeus.analytics.aliyun.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zeus.analytics.aliyun.core.database.model.AliyunEventCacheModel;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Aliyun events cached before the privacy policy is agreed (zeus_aliyun_cache.db). Inserts come
 * from the SDK's thread, the query and delete from the upload timer's thread, so every access is
 * synchronized. Does nothing before init and after destroy.
 */
public class AliyunDatabaseManager {

    private static final String TAG = AliyunDatabaseManager.class.getName();

    private static final String DATABASE_NAME = "zeus_aliyun_cache.db";
    private static final String TABLE_EVENT_CACHE = "aliyun_event_cache";
    /**
     * Declared AUTOINCREMENT, so SQLite never hands out an id of a deleted row again and ids grow
     * with insertion order, which the query's sort relies on.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT_CATEGORY = "event_category";
    private static final String COLUMN_EVENT_NAME = "event_name";
    private static final String COLUMN_EVENT_INFO = "event_info";

    /**
     * Null before init and after destroy; every public method checks it before use.
     */
    private SQLiteOpenHelper dbHelper;

    public synchronized void init(Context context) {
        // A null context is ignored, and a second init while a helper exists keeps the first one.
        if (context != null && dbHelper == null) {
            // Version 1; the helper opens the file lazily on the first getWritableDatabase, and
            // onCreate runs only when the file is new.
            dbHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    // IF NOT EXISTS keeps a repeated create from failing when the table is already
                    // there.
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_CACHE + "( " + COLUMN_ID
                            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_EVENT_CATEGORY + " VARCHAR, "
                            + COLUMN_EVENT_NAME + " VARCHAR, " + COLUMN_EVENT_INFO + " VARCHAR )");
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public synchronized void destroy() {
        if (dbHelper != null) {
            dbHelper.close();
            // Cleared after close so later calls see an uninitialized manager instead of a closed
            // helper.
            dbHelper = null;
        }
    }

    public synchronized void insertEventCacheModel(AliyunEventCacheModel model) {
        if (model != null && dbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_EVENT_CATEGORY, model.getEventCategory());
            values.put(COLUMN_EVENT_NAME, model.getEventName());
            values.put(COLUMN_EVENT_INFO, model.getEventInfo());
            // SQLiteDatabase.insert returns -1 instead of an id when the row cannot be written, so
            // a logged id of -1 means nothing was stored.
            long id = dbHelper.getWritableDatabase().insert(TABLE_EVENT_CACHE, null, values);
            LogUtils.d(TAG, "[insert aliyun event cache] " + model.getEventCategory() + "," + model.getEventName() + ",id=" + id);
        }
    }

    /**
     * Every cached event, oldest first; empty when none or before init.
     */
    public synchronized List<AliyunEventCacheModel> queryEventCacheModelList() {
        List<AliyunEventCacheModel> list = new ArrayList<>();
        if (dbHelper != null) {
            Cursor cursor = null;
            try {
                // The writable database is opened even for reading, so the file and table are
                // created on demand; null columns select every column.
                cursor = dbHelper.getWritableDatabase().query(TABLE_EVENT_CACHE, null, null, null, null, null, COLUMN_ID + " ASC");
                while (cursor.moveToNext()) {
                    AliyunEventCacheModel model = new AliyunEventCacheModel();
                    // The INTEGER id is read into an int through getInt.
                    model.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    model.setEventCategory(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_CATEGORY)));
                    model.setEventName(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_NAME)));
                    model.setEventInfo(cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_INFO)));
                    list.add(model);
                }
            } catch (Exception e) {
                // Rows read before the failure stay in the list, so the caller can get a partial
                // result rather than an empty one.
                LogUtils.e(TAG, "[query aliyun event cache failed] " + e.getMessage());
            } finally {
                // The cursor is still null if the query itself threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Deletes the given rows by their id.
     */
    public synchronized void deleteEventCacheModelList(List<AliyunEventCacheModel> list) {
        if (list != null && dbHelper != null) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // All deletes commit together; if one throws, endTransaction runs without
            // setTransactionSuccessful, every delete in the loop is rolled back, and the exception
            // reaches the caller.
            database.beginTransaction();
            try {
                for (AliyunEventCacheModel model : list) {
                    // An id no longer in the table deletes nothing and raises no error.
                    database.delete(TABLE_EVENT_CACHE, COLUMN_ID + " = ?", new String[]{String.valueOf(model.getId())});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }
}
