package com.zeus.oaid.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * vivo's id provider, a content provider that answers the OAID in its "value" column.
 */
public class VivoDeviceHelper {

    private static final String OAID_URI = "content://com.vivo.vms.IdProvider/IdentifierId/OAID";

    private Context mContext;

    public VivoDeviceHelper(Context context) {
        if (context != null) {
            // Keeps the application context so a long-held helper does not pin an Activity. A null
            // context leaves mContext null, and getOaid then returns null.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Synchronous; null when the provider is absent or has no value.
     */
    public String getOaid() {
        if (mContext == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Uri.parse(OAID_URI), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. Any exception thrown while reading is caught below
                // and ends in null.
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Runs on every path, including the early return above.
                cursor.close();
            }
        }
        return null;
    }
}
