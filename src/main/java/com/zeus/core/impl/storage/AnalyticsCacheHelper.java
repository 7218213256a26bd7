/*
 * Creates and maintains the SQLite file that caches analytics data in four tables: user totals,
 * daily counters, level records and pending pay events. On first creation onCreate builds all four
 * tables. On a version change onUpgrade runs the same CREATE TABLE IF NOT EXISTS statements, which
 * leave existing tables untouched, and then adds five columns that files from earlier versions may
 * lack. The table and column name constants are package-visible so AnalyticsCacheManager can build
 * its queries and read cursors with the same names. Each time a connection opens, the helper is
 * asked to use write-ahead logging.
 */
package com.zeus.core.impl.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zeus.log.api.LogUtils;

public class AnalyticsCacheHelper extends SQLiteOpenHelper {

    /**
     * Shared with AnalyticsCacheManager for queries and cursor lookups. Some columns, such as
     * user_id, user_create_time, date and the today_* counters, have no constant and are spelled
     * out as literals in both classes.
     */
    static final String COLUMN_APP_VERSION_CODE = "app_version_code";
    static final String COLUMN_APP_VERSION_NAME = "app_version_name";
    static final String COLUMN_EVENT_INFO = "event_info";
    static final String COLUMN_FIRST_PAY_TIME = "first_pay_time";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_LEVEL_COUNT = "level_count";
    static final String COLUMN_LEVEL_ID = "level_id";
    static final String COLUMN_LEVEL_SCENE = "scene";
    static final String COLUMN_LEVEL_STATE = "level_state";
    static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    static final String COLUMN_QUERY_COUNT = "query_count";
    static final String COLUMN_TOTAL_LAUNCH_COUNT = "total_launch_count";
    static final String COLUMN_TOTAL_PLAY_DURATION = "total_play_duration";
    static final String COLUMN_TOTAL_RECHARGE_COUNT = "total_recharge_count";
    static final String COLUMN_TOTAL_RECHARGE_MONEY = "total_recharge_money";
    static final String COLUMN_TOTAL_SHOW_AD_COUNT = "total_show_ad_count";
    static final String COLUMN_TOTAL_SHOW_REWARD_AD_COUNT = "total_show_reward_ad_count";
    static final String COLUMN_USER_LV = "user_lv";
    static final String COLUMN_USER_MAX_ROUND = "user_max_round";
    static final String COLUMN_USER_SOURCE = "user_source";
    static final String COLUMN_USER_STAGE = "user_stage";
    static final String COLUMN_USER_TAG = "user_tag";
    static final String COLUMN_USER_VIP = "user_vip";
    /**
     * Fixed file name, so every helper built with the one-argument constructor opens the same file
     * in the app's database directory.
     */
    private static final String DATABASE_NAME = "zeus_analytics_cache.db";
    static final String TABLE_EVERYDAY_INFO = "zeus_everyday_info";
    static final String TABLE_LEVEL_INFO = "zeus_level_info";
    static final String TABLE_PAY_EVENT_INFO = "zeus_pay_event_info";
    static final String TABLE_USER_INFO = "zeus_user_info";
    private static final String TAG = "com.zeus.core.impl.storage.AnalyticsCacheHelper";

    public AnalyticsCacheHelper(Context context) {
        // Schema version 9. Raising it makes SQLiteOpenHelper call onUpgrade for any existing file
        // that has a lower stored version.
        this(context, DATABASE_NAME, null, 9);
    }

    public AnalyticsCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public AnalyticsCacheHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        LogUtils.d(TAG, "[zeus analytics db create] " + database.getVersion());
        // Runs before the tables are created and has an empty body, so it does not affect the
        // schema.
        noopSetup(database);
        createTables(database);
        createPayEventTable(database);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // Sets the helper's write-ahead logging flag on every open, which lets readers proceed
        // while a write is in progress.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        LogUtils.d(TAG, "[zeus analytics db upgrade] " + database.getVersion());
        LogUtils.d(TAG, "[zeus analytics db upgrade] oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
        // Tables come first so that the ALTER TABLE statements in addMissingColumns always find
        // their target table, even when an old file never had it.
        createTables(database);
        createPayEventTable(database);
        // Each column is checked before it is added, because ALTER TABLE ADD COLUMN fails if the
        // column already exists. This makes repeated upgrades harmless.
        addMissingColumns(database);
    }

    private void createTables(SQLiteDatabase database) {
        // The user table already lists every column that addMissingColumns adds, so files created
        // fresh at this version need no ALTER.
        String userTable = "zeus_user_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id VARCHAR, user_create_time INTEGER, user_source VARCHAR, user_tag VARCHAR, user_lv INTEGER, user_stage VARCHAR, user_max_round VARCHAR, user_vip INTEGER, first_pay_time INTEGER, total_recharge_count INTEGER, total_recharge_money INTEGER, total_launch_count INTEGER, total_play_duration INTEGER, total_show_reward_ad_count INTEGER, total_show_ad_count INTEGER, app_version_code INTEGER, app_version_name VARCHAR, timestamp INTEGER )";
        database.execSQL("CREATE TABLE IF NOT EXISTS " + userTable);

        String everydayTable = "zeus_everyday_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, today_recharge_count INTEGER, today_recharge_money INTEGER, today_show_reward_ad_count INTEGER, today_launch_count INTEGER, today_play_duration INTEGER, timestamp INTEGER )";
        database.execSQL("CREATE TABLE IF NOT EXISTS " + everydayTable);

        String levelTable = "zeus_level_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, level_id VARCHAR, scene VARCHAR, level_count INTEGER, level_state INTEGER, timestamp INTEGER )";
        database.execSQL("CREATE TABLE IF NOT EXISTS " + levelTable);
    }

    private void createPayEventTable(SQLiteDatabase database) {
        // Rows queue pay events. AnalyticsCacheManager reads them oldest first by timestamp and
        // matches updates and deletes by _id.
        String eventTable = "zeus_pay_event_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, event_info VARCHAR, query_count INTEGER, timestamp INTEGER )";
        database.execSQL("CREATE TABLE IF NOT EXISTS " + eventTable);
    }

    private void noopSetup(SQLiteDatabase database) {
    }

    /**
     * @param database  数据库
     * @description 检测和添加新的列字段
     */
    private void addMissingColumns(SQLiteDatabase database) {
        // DEFAULT 0 gives rows that already exist a value of 0 in the new column instead of NULL.
        if (!columnExists(database, TABLE_USER_INFO, COLUMN_TOTAL_PLAY_DURATION)) {
            database.execSQL("ALTER TABLE " + TABLE_USER_INFO + " ADD COLUMN total_play_duration INTEGER DEFAULT 0");
        }
        if (!columnExists(database, TABLE_USER_INFO, COLUMN_FIRST_PAY_TIME)) {
            database.execSQL("ALTER TABLE " + TABLE_USER_INFO + " ADD COLUMN first_pay_time INTEGER DEFAULT 0");
        }
        if (!columnExists(database, TABLE_USER_INFO, COLUMN_TOTAL_SHOW_AD_COUNT)) {
            database.execSQL("ALTER TABLE " + TABLE_USER_INFO + " ADD COLUMN total_show_ad_count INTEGER DEFAULT 0");
        }
        // The daily table has no constants for these columns, so the names are written out here
        // and must match the strings used in createEverydayInfoFromCursor.
        if (!columnExists(database, TABLE_EVERYDAY_INFO, "today_launch_count")) {
            database.execSQL("ALTER TABLE " + TABLE_EVERYDAY_INFO + " ADD COLUMN today_launch_count INTEGER DEFAULT 0");
        }
        if (!columnExists(database, TABLE_EVERYDAY_INFO, "today_play_duration")) {
            database.execSQL("ALTER TABLE " + TABLE_EVERYDAY_INFO + " ADD COLUMN today_play_duration INTEGER DEFAULT 0");
        }
    }

    /**
     * 检查表中是否包含指定的列
     *
     * @param database   数据库对象
     * @param tableName  表名
     * @param columnName 列名
     * @return true表示列存在，false表示列不存在
     */
    private boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
        // Looks for the sqlite_master row of the table whose stored CREATE text contains the
        // column name. For example, zeus_user_info with first_pay_time uses the pattern
        // "%first_pay_time%". SQLite rewrites that stored text on ADD COLUMN, so added columns are
        // found too.
        Cursor cursor = null;
        boolean exists = false;
        try {
            // 使用 SQLite 系统表来检查列是否存在
            cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE name = ? AND sql LIKE ?", new String[]{tableName, "%" + columnName + "%"});
            if (cursor != null && cursor.moveToFirst()) {
                exists = true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "[checkColumnExists Exception] " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }
}
