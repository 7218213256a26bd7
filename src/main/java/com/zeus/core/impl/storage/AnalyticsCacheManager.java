/*
 * Keeps one writable connection to the analytics cache and provides reads, inserts and updates for
 * the user, daily, level and pay-event tables, plus deletion of pay events. open(Context) must be
 * called first. Until then, and after close(), each data method finds no database and returns null
 * or false, or does nothing. Each read returns a single row mapped to a model by a matching
 * create...FromCursor method: the newest user row, the newest daily row for a date, the newest
 * level row for an id, or the oldest pay event. Updates and deletes match on the model's id, so
 * that id must belong to an existing row, such as one returned by a read.
 */
package com.zeus.core.impl.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.core.impl.model2.EveryDayInfo;
import com.zeus.core.impl.model2.LevelInfo;
import com.zeus.core.impl.model2.PayEvent2;
import com.zeus.core.impl.model2.UserInfo2;
import com.zeus.log.api.LogUtils;

import java.util.Locale;

public class AnalyticsCacheManager {
    private static final String TAG = "com.zeus.core.impl.storage.AnalyticsCacheManager";
    /**
     * Non-null only between open and close. getDatabase treats null as "not opened".
     */
    private AnalyticsCacheHelper dbHelper;
    /**
     * Cached connection. getDatabase reopens it through the helper if it is null or has been
     * closed.
     */
    private SQLiteDatabase database;

    public AnalyticsCacheManager() {
    }

    /**
     * Returns null before open or after close. Otherwise it reuses the cached connection or gets a
     * new writable one. Errors from getWritableDatabase reach the caller, because every read
     * method calls this outside its try block.
     */
    private SQLiteDatabase getDatabase() {
        if (this.dbHelper == null) {
            return null;
        }
        if (this.database == null || !this.database.isOpen()) {
            this.database = this.dbHelper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * Ignores a null context and any call made while a helper already exists. A second call with
     * another context keeps the first helper, and the connection is opened here so the file is
     * created or upgraded right away.
     */
    public void open(Context context) {
        if (context != null && this.dbHelper == null) {
            this.dbHelper = new AnalyticsCacheHelper(context);
            this.database = this.dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the connection first, then the helper, and clears both fields. Later calls become
     * no-ops until open creates a new helper.
     */
    public void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
        if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
        }
    }

    /**
     * Sorts every user row by timestamp, newest first, and maps only the first. An empty table, a
     * query error or a mapping error gives null.
     */
    public UserInfo2 getLatestUserInfo() {
        UserInfo2 userInfoModel = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s DESC", AnalyticsCacheHelper.TABLE_USER_INFO, AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP), null);
                // The break limits mapping to at most one row. Ties in timestamp fall to whatever
                // order SQLite returns.
                while (cursor.moveToNext()) {
                    userInfoModel = createUserInfoFromCursor(cursor);
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return userInfoModel;
    }

    /**
     * Returns false for a null model, a missing database or a failed insert. SQLiteDatabase.insert
     * reports failure as -1 rather than throwing.
     */
    public boolean insertUserInfo(UserInfo2 userInfoModel) {
        boolean result = false;
        if (userInfoModel != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // The new row id is only compared with -1 and is not stored in the model. A later
                // updateUserInfo on the same object needs an id taken from a read.
                long id = database.insert(AnalyticsCacheHelper.TABLE_USER_INFO, null, userInfoModel.toContentValues());
                if (id != -1) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Replaces the columns in toContentValues for the row whose _id equals the model id. If no row
     * matches, nothing changes and the returned count is ignored.
     */
    public void updateUserInfo(UserInfo2 userInfoModel) {
        if (userInfoModel != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update(AnalyticsCacheHelper.TABLE_USER_INFO, userInfoModel.toContentValues(), "_id = ? ", new String[]{String.valueOf(userInfoModel.getId())});
            }
        }
    }

    /**
     * A null or empty date returns null without running a query. If several rows share the same
     * date string, the one with the largest timestamp is returned.
     */
    public EveryDayInfo getEverydayInfo(String str) {
        EveryDayInfo EveryDayInfo = null;
        SQLiteDatabase database = getDatabase();
        if (!(database == null || TextUtils.isEmpty(str))) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", AnalyticsCacheHelper.TABLE_EVERYDAY_INFO, "date", AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP), new String[]{str});
                while (cursor.moveToNext()) {
                    EveryDayInfo = createEverydayInfoFromCursor(cursor);
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return EveryDayInfo;
    }

    public boolean insertEverydayInfo(EveryDayInfo EveryDayInfo) {
        boolean result = false;
        if (EveryDayInfo != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // As with user rows, the generated id is not written back to the model.
                long id = database.insert(AnalyticsCacheHelper.TABLE_EVERYDAY_INFO, null, EveryDayInfo.toContentValues());
                if (id != -1) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void updateEverydayInfo(EveryDayInfo EveryDayInfo) {
        if (EveryDayInfo != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Matches on the model id, not on the date, so two rows for one date are updated
                // separately.
                database.update(AnalyticsCacheHelper.TABLE_EVERYDAY_INFO, EveryDayInfo.toContentValues(), "_id = ? ", new String[]{String.valueOf(EveryDayInfo.getId())});
            }
        }
    }

    /**
     * Returns the newest row whose level_id equals the given string, or null if none matches or
     * the query fails. Unlike getEverydayInfo, an empty string is still queried.
     */
    public LevelInfo getLevelInfo(String str) {
        LevelInfo LevelInfo = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC", AnalyticsCacheHelper.TABLE_LEVEL_INFO, AnalyticsCacheHelper.COLUMN_LEVEL_ID, AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP), new String[]{str});
                while (cursor.moveToNext()) {
                    LevelInfo = createLevelInfoFromCursor(cursor);
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return LevelInfo;
    }

    public boolean insertLevelInfo(LevelInfo LevelInfo) {
        boolean result = false;
        if (LevelInfo != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id = database.insert(AnalyticsCacheHelper.TABLE_LEVEL_INFO, null, LevelInfo.toContentValues());
                if (id != -1) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void updateLevelInfo(LevelInfo LevelInfo) {
        if (LevelInfo != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update(AnalyticsCacheHelper.TABLE_LEVEL_INFO, LevelInfo.toContentValues(), "_id = ? ", new String[]{String.valueOf(LevelInfo.getId())});
            }
        }
    }

    /**
     * Reads the pay-event table in queue order: the row with the smallest timestamp comes first,
     * so events are handled in the order they were stored.
     */
    public PayEvent2 getOldestPayEvent() {
        PayEvent2 PayEvent2 = null;
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                // Formatting the integer 1 with %s produces "LIMIT 1", so SQLite returns at most
                // one row.
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s ASC LIMIT %s", AnalyticsCacheHelper.TABLE_PAY_EVENT_INFO, AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP, 1), null);
                while (cursor.moveToNext()) {
                    PayEvent2 = createPayEventFromCursor(cursor);
                    break;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
        }
        return PayEvent2;
    }

    public boolean insertPayEvent(PayEvent2 PayEvent2) {
        boolean result = false;
        if (PayEvent2 != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Each call adds a new row even when the same event content is already queued.
                // Duplicates are told apart only by their _id.
                long id = database.insert(AnalyticsCacheHelper.TABLE_PAY_EVENT_INFO, null, PayEvent2.toContentValues());
                if (id != -1) {
                    result = true;
                }
            }
        }
        return result;
    }

    public void updatePayEvent(PayEvent2 PayEvent2) {
        if (PayEvent2 != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Matches on _id. Used to write back a changed model, for example one whose
                // query_count has been raised.
                database.update(AnalyticsCacheHelper.TABLE_PAY_EVENT_INFO, PayEvent2.toContentValues(), "_id = ? ", new String[]{String.valueOf(PayEvent2.getId())});
            }
        }
    }

    public void deletePayEvent(PayEvent2 PayEvent2) {
        if (PayEvent2 != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Deleting by _id removes the row from the queue, so the next getOldestPayEvent
                // returns the following event.
                database.delete(AnalyticsCacheHelper.TABLE_PAY_EVENT_INFO, "_id = ? ", new String[]{String.valueOf(PayEvent2.getId())});
            }
        }
    }

    /**
     * Maps columns by name, so column order in the table does not matter. getColumnIndex returns
     * -1 for a missing column, and reading index -1 throws, which the calling read method turns
     * into a null result. SQL NULL values come back as 0 for numbers and null for strings.
     */
    private UserInfo2 createUserInfoFromCursor(Cursor cursor) {
        UserInfo2 userInfoModel = new UserInfo2();
        userInfoModel.setId(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_ID)));
        userInfoModel.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        // Times, durations and version codes are read with getLong. Counts, levels and the VIP
        // flag use getInt.
        userInfoModel.setUserCreateTime(cursor.getLong(cursor.getColumnIndex("user_create_time")));
        userInfoModel.setUserSource(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_SOURCE)));
        userInfoModel.setUserTag(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_TAG)));
        userInfoModel.setUserLv(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_LV)));
        userInfoModel.setUserStage(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_STAGE)));
        userInfoModel.setUserMaxRound(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_MAX_ROUND)));
        userInfoModel.setUserVip(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_USER_VIP)));
        userInfoModel.setFirstPayTime(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_FIRST_PAY_TIME)));
        userInfoModel.setTotalRechargeCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_RECHARGE_COUNT)));
        userInfoModel.setTotalRechargeMoney(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_RECHARGE_MONEY)));
        userInfoModel.setTotalLaunchCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_LAUNCH_COUNT)));
        userInfoModel.setTotalPlayDuration(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_PLAY_DURATION)));
        userInfoModel.setTotalShowRewardAdCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_SHOW_REWARD_AD_COUNT)));
        userInfoModel.setTotalShowAdCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_TOTAL_SHOW_AD_COUNT)));
        userInfoModel.setAppVersionCode(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_APP_VERSION_CODE)));
        userInfoModel.setAppVersionName(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_APP_VERSION_NAME)));
        userInfoModel.setTimestamp(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP)));
        LogUtils.d(TAG, "[createUserInfoModelFromCursor] " + userInfoModel);
        return userInfoModel;
    }

    /**
     * The today_* column names must match those in AnalyticsCacheHelper.createTables and
     * addMissingColumns. A misspelling yields -1 and makes getEverydayInfo return null.
     */
    private EveryDayInfo createEverydayInfoFromCursor(Cursor cursor) {
        EveryDayInfo EveryDayInfo = new EveryDayInfo();
        EveryDayInfo.setId(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_ID)));
        EveryDayInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
        EveryDayInfo.setRechargeCount(cursor.getInt(cursor.getColumnIndex("today_recharge_count")));
        EveryDayInfo.setRechargeMoney(cursor.getInt(cursor.getColumnIndex("today_recharge_money")));
        EveryDayInfo.setShowRewardAdCount(cursor.getInt(cursor.getColumnIndex("today_show_reward_ad_count")));
        EveryDayInfo.setLaunchCount(cursor.getInt(cursor.getColumnIndex("today_launch_count")));
        EveryDayInfo.setPlayDuration(cursor.getLong(cursor.getColumnIndex("today_play_duration")));
        EveryDayInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP)));
        LogUtils.d(TAG, "[createEveryDayInfoModelFromCursor] " + EveryDayInfo);
        return EveryDayInfo;
    }

    /**
     * Reads the scene column through COLUMN_LEVEL_SCENE, whose value is "scene".
     */
    private LevelInfo createLevelInfoFromCursor(Cursor cursor) {
        LevelInfo LevelInfo = new LevelInfo();
        LevelInfo.setId(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_ID)));
        LevelInfo.setLevelId(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_LEVEL_ID)));
        LevelInfo.setScene(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_LEVEL_SCENE)));
        LevelInfo.setLevelCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_LEVEL_COUNT)));
        LevelInfo.setLevelState(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_LEVEL_STATE)));
        LevelInfo.setTimestamp(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP)));
        LogUtils.d(TAG, "[createLevelModelFromCursor] " + LevelInfo);
        return LevelInfo;
    }

    /**
     * Maps the queued event text, its query counter and the timestamp that getOldestPayEvent
     * orders by. The id is kept so updatePayEvent and deletePayEvent can target the same row.
     */
    private PayEvent2 createPayEventFromCursor(Cursor cursor) {
        PayEvent2 PayEvent2 = new PayEvent2();
        PayEvent2.setId(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_ID)));
        PayEvent2.setEventInfo(cursor.getString(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_EVENT_INFO)));
        PayEvent2.setQueryCount(cursor.getInt(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_QUERY_COUNT)));
        PayEvent2.setTimestamp(cursor.getLong(cursor.getColumnIndex(AnalyticsCacheHelper.COLUMN_NAME_TIMESTAMP)));
        LogUtils.d(TAG, "[createPayEventModelFromCursor] " + PayEvent2);
        return PayEvent2;
    }
}
