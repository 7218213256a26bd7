/*
 * Opens error and exception tips UI in two ways. One starts the SDK dialog Activity with a type
 * extra, using whatever context the SDK holds. The other shows an ExceptionTipsDialog directly on
 * a given Activity.
 */
package com.zeus.ads.impl.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zeus.ads.impl.api.activity.ZeusAdsDialogActivity;
import com.zeus.ads.impl.dialog.ExceptionTipsDialog;
import com.zeus.core.impl.ZeusSDK;

public abstract class DialogLauncher {

    public static void launchErrorDialog() {
        // The launch is posted to the main thread so callers on any thread can use it; a null SDK
        // context at run time makes it a no-op.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusAdsDialogActivity.class);
                    intent.putExtra("DIALOG_TYPE", 101);
                    // Starting an Activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 显示异常提示弹窗
     */
    public static void showExceptionTips(Activity act) {
        // A null Activity is ignored; the caller must be on the UI thread because the dialog is
        // created and shown directly.
        if (act != null) {
            ExceptionTipsDialog dialog = new ExceptionTipsDialog(act);
            dialog.show();
        }
    }

}
