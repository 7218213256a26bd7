/*
 * Reads the OAID from Meizu's content provider in one synchronous query that passes "oaid" as the
 * selection argument. At most one callback is made: onSuccess with the value column, or onFailed
 * for a missing context, an empty cursor or any error during the query.
 */
package com.zeus.oaid.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zeus.oaid.OnOaidCallback;

/**
 * Meizu's open id provider (Flyme), a content provider asked for "oaid" that answers in its
 * "value" column.
 */
public class MeizuDeviceHelper {

    private static final String OAID_URI = "content://com.meizu.flyme.openidsdk/";

    private Context mContext;

    public MeizuDeviceHelper(Context context) {
        if (context != null) {
            // The application context is kept, so the helper holds no Activity.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Synchronous: the callback is called before this returns.
     */
    public void getMeizuID(OnOaidCallback callBack) {
        if (mContext == null) {
            if (callBack != null)
                callBack.onFailed(-1, "context is null");
            return;
        }
        Cursor cursor = null;
        try {
            // The URI, the null selection and the single selection argument are all the provider
            // needs; no projection is asked for.
            cursor = mContext.getContentResolver().query(Uri.parse(OAID_URI), null, null, new String[]{"oaid"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // If there is no value column, getColumnIndex gives -1 and getString throws; the
                // catch then leads to onFailed below.
                String oaid = cursor.getString(cursor.getColumnIndex("value"));
                if (callBack != null)
                    callBack.onSuccess(oaid);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached for a null or empty cursor and after any caught error, since success has already
        // returned above.
        if (callBack != null)
            callBack.onFailed(-1, "get meizu oaid failed");
    }
}
