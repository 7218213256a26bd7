/*
 * Shows toasts from any thread by posting to ZeusSDK.runOnMainThread, where the SDK context is
 * read when the runnable runs; with no context the toast is dropped.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;

public abstract class ToastUtils {

    /**
     * A short toast on the main thread, from any thread.
     */
    public static void showToast(final String msg) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Read inside the runnable rather than at call time, so a context set between the
                // call and the run is still used.
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Like showToast, centred on the screen.
     */
    public static void showCustomToast(final String msg) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    // Zero x and y offsets put the toast in the middle of the screen.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }
}
