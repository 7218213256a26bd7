/*
 * Reports whether the device currently has an active network that is marked available.
 */
package com.zeus.ads.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /**
     * Whether there is an active network that is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing connectivity service or no active network all give false
        // rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
