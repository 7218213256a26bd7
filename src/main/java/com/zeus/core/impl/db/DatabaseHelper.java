/*
 * Keeps one SQLite database file that holds account, pending-download, finished-download and
 * notification-message tables. A new database gets all four tables. A version change re-runs only
 * the download and notification creators. Every statement is CREATE TABLE IF NOT EXISTS, so
 * running a creator again on an existing database leaves its tables and rows as they are. The
 * model classes build ContentValues whose keys match the column names declared here.
 */
package com.zeus.core.impl.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @desc: SDK公共数据库，保存账号、下载和通知消息信息
 */

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Uses the default file name and schema version 3. Opening the file with a higher number
        // makes SQLiteOpenHelper call onUpgrade with the stored version and the new one.
        this(context, "zeus_core_common.db",  null, 3);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs on every open, after the base class has finished its own open handling, and turns
        // on write-ahead logging for this helper's database.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAccountTable(db);
        createDownloadTables(db);
        createNotificationTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read. Because of IF NOT EXISTS, this only adds a
        // download or notification table that is absent and never changes the columns of an
        // existing table.
        createDownloadTables(db);
        createNotificationTable(db);
    }



    private void createDownloadTables(SQLiteDatabase db) {
        // With AUTOINCREMENT on _id, SQLite does not hand out an id again after its row is
        // deleted.
        String pendingDownloadSql = "CREATE TABLE IF NOT EXISTS zeus_pending_download_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, appKey VARCHAR, appName VARCHAR, packageName VARCHAR, downloadUrl VARCHAR, iconUrl VARCHAR, apkMd5 VARCHAR, timestamp INTEGER )";
        db.execSQL(pendingDownloadSql);

        String downloadFinishSql = "CREATE TABLE IF NOT EXISTS zeus_download_finish_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, appName VARCHAR, packageName VARCHAR, downloadUrl VARCHAR, iconUrl VARCHAR, notificationId INTEGER, filePath VARCHAR, fileSize INTEGER, timestamp INTEGER )";
        db.execSQL(downloadFinishSql);
    }

    /**
     * 创建游戏账号信息存储表
     */
    private void createAccountTable(SQLiteDatabase db) {
        String accountTableSQL = "CREATE TABLE IF NOT EXISTS zeus_account_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_id VARCHAR, is_real_name INTEGER, real_name VARCHAR, id_card VARCHAR, timestamp INTEGER )";
        db.execSQL(accountTableSQL);
    }

    private void createNotificationTable(SQLiteDatabase db) {
        String notificationMessageSql = "CREATE TABLE IF NOT EXISTS zeus_notification_message_info( _id INTEGER PRIMARY KEY AUTOINCREMENT, messageId INTEGER, messageType INTEGER, messageShowTime INTEGER, messageShowCount INTEGER, timestamp INTEGER )";
        db.execSQL(notificationMessageSql);
    }
}
