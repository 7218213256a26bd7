/*
 * Persists pending downloads, finished downloads, account records and notification messages in
 * four SQLite tables behind one process-wide instance. Callers get the instance from getInstance
 * and call init once with a Context, which creates the DatabaseHelper and opens a writable
 * connection; after that they use the insert, update, delete and query methods. Every operation
 * gets its connection through getDatabase. It reopens the connection if it has been closed, and
 * returns null until init has run, so calls made before init return false, null or nothing.
 * Private read helpers, one per table, map query rows back to model objects column by column.
 */
package com.zeus.core.impl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.core.impl.model.AccountInfoModel;
import com.zeus.core.impl.model.DownloadFinishModel;
import com.zeus.core.impl.model.NotificationMessageModel;
import com.zeus.core.impl.model.PendingDownloadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZeusDatabase {

    /**
     * Created lazily by getInstance and not replaced after that.
     */
    private static ZeusDatabase instance;

    /**
     * Set once by init and cleared by close. Its presence is what getDatabase checks to decide
     * whether the store can be used at all.
     */
    private DatabaseHelper dbHelper;

    /**
     * Cached writable connection shared by all methods. It may be null or closed, in which case
     * getDatabase opens a fresh one from dbHelper.
     */
    private SQLiteDatabase database;

    /**
     * Monitor that guards only the creation step in getInstance. The data operations in this class
     * take no lock here.
     */
    private static final Object LOCK = new Object();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private ZeusDatabase() {
    }

    public static ZeusDatabase getInstance() {
        // The unsynchronized null check skips locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ZeusDatabase();
                }
            }
        }

        return instance;
    }

    /**
     * Only the first call with a non-null context has any effect. Later calls keep the existing
     * helper, and a null context leaves the store uninitialised.
     */
    public void init(Context context) {
        if (context != null) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);

                // Opened eagerly so the first data call finds a connection ready. Without it,
                // getDatabase would open one on demand.
                database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Writes the model's ContentValues as a new row in zeus_pending_download_info. It returns true
     * when SQLiteDatabase.insert gives a row id rather than -1, its error value. A null model or
     * an uninitialised store gives false.
     */
    public boolean insertPendingDownload(PendingDownloadModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();

                long insert = database.insert(
                        "zeus_pending_download_info", null, values);

                return insert != -1;
            }
        }

        return false;
    }

    /**
     * Same flow as insertPendingDownload, writing to zeus_download_finish_info.
     */
    public boolean insertFinishedDownload(DownloadFinishModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();

                long insert = database.insert(
                        "zeus_download_finish_info", null, values);

                return insert != -1;
            }
        }

        return false;
    }

    /**
     * Same insert flow, writing to zeus_account_info. queryAccount returns the row with the
     * largest timestamp for an account_id, so repeated inserts for one account behave like newer
     * versions.
     */
    public boolean insertAccount(AccountInfoModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();

                long insert = database.insert(
                        "zeus_account_info", null, values);
                return insert != -1;
            }
        }
        return false;
    }

    /**
     * Same insert flow, writing to zeus_notification_message_info.
     */
    public boolean insertNotification(NotificationMessageModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                ContentValues values = model.toContentValues();

                long insert = database.insert(
                        "zeus_notification_message_info", null, values);

                return insert != -1;
            }
        }

        return false;
    }

    /**
     * Removes the row whose _id equals the model's record id, which readFinishedDownload fills
     * when a model is loaded from this table. The count of deleted rows is discarded, so a row
     * that does not exist produces no signal.
     */
    public void deleteFinishedDownload(DownloadFinishModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.delete(
                        "zeus_download_finish_info",
                        "_id = ? ",
                        new String[]{String.valueOf(model.getRecordId())});
            }
        }
    }

    /**
     * Overwrites the row matched by record id with every column that toContentValues produces. If
     * no row matches, nothing is reported.
     */
    public void updateFinishedDownload(DownloadFinishModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update("zeus_download_finish_info",
                        model.toContentValues(),
                        "_id = ? ",
                        new String[]{String.valueOf(model.getRecordId())});
            }
        }
    }

    /**
     * Same id-matched overwrite, applied to zeus_pending_download_info.
     */
    public void updatePendingDownload(PendingDownloadModel model) {
        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update("zeus_pending_download_info",
                        model.toContentValues(),
                        "_id = ? ",
                        new String[]{String.valueOf(model.getRecordId())});
            }
        }
    }

    /**
     * Same id-matched overwrite, applied to zeus_notification_message_info.
     */
    public void updateNotification(NotificationMessageModel model) {

        if (model != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update("zeus_notification_message_info",
                        model.toContentValues(),
                        "_id = ? ",
                        new String[]{String.valueOf(model.getRecordId())});
            }
        }
    }

    /**
     * Returns the newest row (highest timestamp) for the given account_id. It returns null when
     * userId is null or empty, when no row matches, when the store is uninitialised, or when the
     * query throws.
     */
    public AccountInfoModel queryAccount(String userId) {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            if (!TextUtils.isEmpty(userId)) {
                try {
                    // Table and column names are formatted into the SQL with Locale.ENGLISH, so
                    // the text does not depend on the device locale. The user value is bound
                    // through the ? placeholder instead.
                    cursor = database.rawQuery(
                            String.format(
                                    Locale.ENGLISH,
                                    "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                                    "zeus_account_info",
                                    "account_id",
                                    "timestamp"),
                            new String[]{userId});

                    // A fresh cursor sits before the first row, so this single moveToNext lands on
                    // the newest match. Any further matching rows are ignored.
                    if (cursor.moveToNext()) {
                        return readAccount(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both the return path and the exception path, so the cursor is
                    // released even after readAccount has produced the result.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Both packageName and downloadUrl must be non-empty. The newest row matching both is
     * returned; otherwise the result is null.
     */
    public DownloadFinishModel queryFinishedDownload(String packageName, String downloadUrl) {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            if (!TextUtils.isEmpty(packageName)
                    && !TextUtils.isEmpty(downloadUrl)) {
                try {
                    cursor = database.rawQuery(
                            String.format(
                                    Locale.ENGLISH,
                                    "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
                                    "zeus_download_finish_info",
                                    "packageName",
                                    "downloadUrl",
                                    "timestamp"),
                            new String[]{
                                    packageName,
                                    downloadUrl
                            });

                    if (cursor.moveToNext()) {
                        return readFinishedDownload(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike queryFinishedDownload, the arguments go to rawQuery without an emptiness check. The
     * newest matching pending row is returned, or null when there is none or an exception is
     * caught.
     */
    public PendingDownloadModel queryPendingDownload(String packageName, String downloadUrl) {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(
                        String.format(
                                Locale.ENGLISH,
                                "SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC",
                                "zeus_pending_download_info",
                                "packageName",
                                "downloadUrl",
                                "timestamp"),
                        new String[]{
                                packageName,
                                downloadUrl
                        });

                if (cursor.moveToNext()) {
                    return readPendingDownload(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * The int id is bound as its decimal text, so 42 becomes "42". The newest row with that
     * messageId is returned.
     */
    public NotificationMessageModel queryNotification(int messageId) {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(
                        String.format(
                                Locale.ENGLISH,
                                "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                                "zeus_notification_message_info",
                                "messageId",
                                "timestamp"),
                        new String[]{
                                "" + messageId
                        });

                if (cursor.moveToNext()) {
                    return readNotification(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Returns every finished download, newest timestamp first. An empty table gives an empty list,
     * while an uninitialised store or a failed query gives null, so callers must handle both.
     */
    public List<DownloadFinishModel> getAllFinishedDownloads() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(
                        String.format(
                                Locale.ENGLISH,
                                "SELECT * FROM %s ORDER BY %s DESC",
                                "zeus_download_finish_info",
                                "timestamp"),
                        new String[]{});

                // The list is built and returned inside try, so the finally block still closes the
                // cursor after the return value is computed.
                List<DownloadFinishModel> downloadInfos = new ArrayList<>();

                while (cursor.moveToNext()) {
                    DownloadFinishModel model =
                            readFinishedDownload(cursor);
                    downloadInfos.add(model);
                }

                return downloadInfos;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return null;
    }

    /**
     * Same contract for pending downloads: an empty list for no rows, and null when there is no
     * store or an exception is caught.
     */
    public List<PendingDownloadModel> getAllPendingDownloads() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(
                        String.format(
                                Locale.ENGLISH,
                                "SELECT * FROM %s ORDER BY %s DESC",
                                "zeus_pending_download_info",
                                "timestamp"),
                        new String[]{});

                List<PendingDownloadModel> downloadInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    PendingDownloadModel model =
                            readPendingDownload(cursor);
                    downloadInfos.add(model);
                }
                return downloadInfos;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * A null where clause makes delete remove every row of zeus_pending_download_info.
     */
    public void clearPendingDownloads() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            database.delete(
                    "zeus_pending_download_info",
                    null,
                    null);
        }
    }

    /**
     * Closes the connection and the helper and clears both fields. Afterwards getDatabase returns
     * null because dbHelper is gone, so the store stays unusable until init is called again.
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

    // Reopens the database when it was closed; null before init or after close.
    private SQLiteDatabase getDatabase() {
        // A null helper means init never ran or close has been called.
        if (dbHelper != null) {
            // Also covers a connection that was closed through another reference: it is reopened
            // rather than a closed handle being returned.
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            return database;
        }

        return null;
    }

    /**
     * Maps the cursor's current row to an AccountInfoModel by column name, so the column order of
     * SELECT * does not matter. The cursor must already be positioned on a row.
     */
    private AccountInfoModel readAccount(Cursor cursor) {
        AccountInfoModel model = new AccountInfoModel();
        model.setRecordId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "_id")));
        model.setAccountId(
                cursor.getString(
                        cursor.getColumnIndex(
                                "account_id")));
        // is_real_name is stored as an integer flag. Only the value 1 reads as true; any other
        // value reads as false.
        model.setIsRealName(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "is_real_name")) == 1);
        model.setRealName(
                cursor.getString(
                        cursor.getColumnIndex(
                                "real_name")));
        model.setIdCard(
                cursor.getString(
                        cursor.getColumnIndex(
                                "id_card")));
        model.setTimestamp(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "timestamp")));

        return model;
    }

    /**
     * Maps the current row of zeus_download_finish_info. fileSize and timestamp are read as long
     * so values beyond int range survive.
     */
    private DownloadFinishModel readFinishedDownload(Cursor cursor) {
        DownloadFinishModel model = new DownloadFinishModel();
        model.setRecordId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "_id")));
        model.setAppName(
                cursor.getString(
                        cursor.getColumnIndex(
                                "appName")));
        model.setPackageName(
                cursor.getString(
                        cursor.getColumnIndex(
                                "packageName")));
        model.setDownloadUrl(
                cursor.getString(
                        cursor.getColumnIndex(
                                "downloadUrl")));
        model.setIconUrl(
                cursor.getString(
                        cursor.getColumnIndex(
                                "iconUrl")));
        model.setNotificationId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "notificationId")));
        model.setFilePath(
                cursor.getString(
                        cursor.getColumnIndex(
                                "filePath")));
        model.setFileSize(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "fileSize")));
        model.setTimestamp(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "timestamp")));

        return model;
    }

    /**
     * Maps a notification row. messageShowTime and timestamp are read as long; messageId,
     * messageType and messageShowCount are read as int.
     */
    private NotificationMessageModel readNotification(Cursor cursor) {
        NotificationMessageModel model = new NotificationMessageModel();
        model.setRecordId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "_id")));
        model.setMessageId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "messageId")));
        model.setMessageType(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "messageType")));
        model.setMessageShowTime(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "messageShowTime")));
        model.setMessageShowCount(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "messageShowCount")));
        model.setTimestamp(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "timestamp")));

        return model;
    }

    /**
     * Maps a pending-download row, including the appKey and apkMd5 columns that
     * readFinishedDownload does not read.
     */
    private PendingDownloadModel readPendingDownload(Cursor cursor) {
        PendingDownloadModel model = new PendingDownloadModel();
        model.setRecordId(
                cursor.getInt(
                        cursor.getColumnIndex(
                                "_id")));
        model.setAppKey(
                cursor.getString(
                        cursor.getColumnIndex(
                                "appKey")));
        model.setAppName(
                cursor.getString(
                        cursor.getColumnIndex(
                                "appName")));
        model.setPackageName(
                cursor.getString(
                        cursor.getColumnIndex(
                                "packageName")));
        model.setDownloadUrl(
                cursor.getString(
                        cursor.getColumnIndex(
                                "downloadUrl")));
        model.setIconUrl(
                cursor.getString(
                        cursor.getColumnIndex(
                                "iconUrl")));
        model.setApkMd5(
                cursor.getString(
                        cursor.getColumnIndex(
                                "apkMd5")));
        model.setTimestamp(
                cursor.getLong(
                        cursor.getColumnIndex(
                                "timestamp")));

        return model;
    }
}
