/*
 * Wraps the cache database with insert, query, update and delete helpers for its two tables,
 * mapping rows to StorageRecord (default_config) or StorageItem (encryption_config). init creates
 * the helper and opens a writable connection. Every other call goes through getDatabase, which
 * reopens a closed connection and returns null once close has cleared the helper, so each
 * operation does nothing in that state. Updates and deletes match a single row by the _id that the
 * read helpers store with setType, so the records passed in are expected to come from a query.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zeus.core.impl.dbrecord.StorageItem;
import com.zeus.core.impl.dbrecord.StorageRecord;

import java.util.Locale;

public class ConfigDao {

    private CacheOpenHelper helper;
    private SQLiteDatabase database;

    /**
     * Reopens lazily: if the cached handle is null or has been closed, a fresh writable database
     * is fetched from the helper.
     */
    private SQLiteDatabase getDatabase() {
        if (helper != null) {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        }
        return null;
    }

    public void init(Context context) {
        if (context != null) {
            if (helper == null) {
                helper = new CacheOpenHelper(context);
                // Opening eagerly means the tables from CacheOpenHelper.onCreate are created
                // during init rather than on first use.
                database = helper.getWritableDatabase();
            }
        }
    }

    public void updateDefaultConfig(StorageRecord storageRecord) {
        if (storageRecord != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // The count of affected rows is discarded; if no row has that _id, nothing changes
                // and no error is reported.
                database.update("default_config", storageRecord.toContentValues(), "_id = ? ", new String[]{String.valueOf(storageRecord.getType())});
            }
        }
    }

    public StorageRecord queryDefaultConfig(String name) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                // The name is bound as a parameter, while table and column names are fixed
                // literals formatted into the SQL; Locale.ENGLISH keeps that formatting
                // independent of the device locale.
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                        "default_config",
                        "name",
                        "timestamp"
                ), new String[]{name});
                // Only the first row is read, which under the DESC ordering is the most recent one
                // for that name.
                if (cursor.moveToNext()) {
                    return readDefaultConfig(cursor);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing column or a closed database, is logged and becomes a
            // null result that callers cannot tell apart from "not found".
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public void updateEncryptionConfig(StorageItem storageItem) {
        if (storageItem != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update("encryption_config", storageItem.toContentValues(), "_id = ? ", new String[]{String.valueOf(storageItem.getType())});
            }
        }
    }


    public boolean insertDefaultConfig(StorageRecord storageRecord) {
        if (storageRecord != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long result = database.insert("default_config", null, storageRecord.toContentValues());
                // SQLiteDatabase.insert returns -1 on error, so true means a row was written; the
                // callers shown here ignore this result.
                return result != -1;
            }
        }
        return false;
    }

    public boolean insertEncryptionConfig(StorageItem storageItem) {
        if (storageItem != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long result = database.insert("encryption_config", null, storageItem.toContentValues());
                return result != -1;
            }
        }
        return false;
    }

    public StorageItem queryEncryptionConfig(String name) {
        SQLiteDatabase database = getDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC",
                        "encryption_config",
                        "name",
                        "timestamp"
                ), new String[]{name});
                if (cursor.moveToNext()) {
                    return readEncryptionConfig(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public void deleteDefaultConfig(StorageRecord storageRecord) {
        if (storageRecord != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.delete("default_config", "_id = ? ", new String[]{String.valueOf(storageRecord.getType())});
            }
        }
    }

    public void deleteEncryptionConfig(StorageItem storageItem) {
        if (storageItem != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.delete("encryption_config", "_id = ? ", new String[]{String.valueOf(storageItem.getType())});
            }
        }
    }

    private StorageRecord readDefaultConfig(Cursor cursor) {
        StorageRecord storageRecord = new StorageRecord();
        // getColumnIndex looks each column up by name, so the column order of SELECT * does not
        // matter.
        storageRecord.setType(cursor.getInt(cursor.getColumnIndex("_id")));
        storageRecord.setName(cursor.getString(cursor.getColumnIndex("name")));
        storageRecord.setValue(cursor.getString(cursor.getColumnIndex("value")));
        storageRecord.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return storageRecord;
    }

    private StorageItem readEncryptionConfig(Cursor cursor) {
        StorageItem storageItem = new StorageItem();
        storageItem.setType(cursor.getInt(cursor.getColumnIndex("_id")));
        storageItem.setName(cursor.getString(cursor.getColumnIndex("name")));
        storageItem.setValue(cursor.getString(cursor.getColumnIndex("value")));
        storageItem.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return storageItem;
    }


    /**
     * Closes the connection before the helper; afterwards getDatabase returns null until init runs
     * again.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
