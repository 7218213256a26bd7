/*
 * Shows a long toast from any thread by posting it to the main looper.
 */
package com.zeus.ads.api.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * A long toast, shown on the main thread.
     */
    public static void showLong(final Context context, final String msg) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the pending toast does not keep an activity
                // alive.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
