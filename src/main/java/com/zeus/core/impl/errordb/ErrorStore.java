/*
 * Provides one shared object per process that owns the crash-log database and maps its rows to and
 * from ErrorInfoModel. open must be called with a non-null context before anything else. Until
 * then, and after close, queries return null, saves return false and deletes do nothing.
 * getDatabase reopens the writable database when it has been closed but the helper still exists.
 * Rows are read newest timestamp first and removed by _id.
 */
package com.zeus.core.impl.errordb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zeus.core.impl.error.ErrorInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description：错误信息队列处理
 */
public class ErrorStore {

    private static ErrorStore instance;
    private static final Object lock = new Object();
    private SQLiteDatabase database;
    private ErrorDbHelper helper;

    private ErrorStore() {
    }

    public static ErrorStore getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ErrorStore();
                }
            }
        }
        return instance;
    }

    public void open(Context context) {
        // A second call is ignored while a helper exists, so the database from the first context
        // stays in use.
        if (context != null && helper == null) {
            helper = new ErrorDbHelper(context);
            database = helper.getWritableDatabase();
        }
    }

    public List<ErrorInfoModel> queryErrors() {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        List<ErrorInfoModel> errors = null;
        try {
            // Selects every row, newest timestamp first. The selection arguments are empty because
            // the query has no placeholders.
            cursor = database.rawQuery(String.format(Locale.ENGLISH, "SELECT * FROM %s ORDER BY %s DESC", "error_info", "timestamp"), new String[]{});
            errors = new ArrayList<>();
            while (cursor.moveToNext()) {
                errors.add(readError(cursor));
            }
            // An empty table gives null rather than an empty list, the same result as a failed
            // query, so callers must check for null.
            if (errors.size() > 0) {
                return errors;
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

    public void deleteErrors(List<ErrorInfoModel> errorInfoModels) {
        if (errorInfoModels != null) {
            for (ErrorInfoModel errorInfoModel : errorInfoModels) {
                deleteError(errorInfoModel);
            }
        }
    }

    public void deleteError(ErrorInfoModel errorInfoModel) {
        if (errorInfoModel != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Each row is removed by the _id that readError copies into the model.
                database.delete("error_info",
                        "_id = ? ",
                        new String[]{String.valueOf(errorInfoModel.getId())});
            }
        }
    }

    public boolean saveError(ErrorInfoModel errorInfoModel) {
        boolean isSuccess = false;
        if (errorInfoModel != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                long id = database.insert("error_info", null, errorInfoModel.toContentValues());
                // insert returns -1 when it fails, and that is reported as false.
                if (id != -1) {
                    isSuccess = true;
                }
            }
        }
        return isSuccess;
    }

    private ErrorInfoModel readError(Cursor cursor) {
        ErrorInfoModel errorInfoModel = new ErrorInfoModel();
        // Columns are found by name, so the column order of SELECT * does not matter.
        errorInfoModel.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        errorInfoModel.setValue(cursor.getString(cursor.getColumnIndex("value")));
        errorInfoModel.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return errorInfoModel;
    }

    private SQLiteDatabase getDatabase() {
        if (helper != null) {
            // A database that was closed while the helper still exists is opened again here rather
            // than used closed.
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        }
        return null;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Both the database and the helper are cleared, so a later open builds a new helper.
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
