/*
 * Posted to the main thread to show the comment dialog on the given activity, with its result
 * routed through CommentDialogResultListener.
 */
package com.zeus.core.impl.appstore;

import android.app.Activity;

import com.zeus.core.api.base.OnRewardCallback;
import com.zeus.core.impl.dialog.CommentDialog;

class CommentDialogTask implements Runnable {
    final CommentManager manager;
    final Activity activity;
    final OnRewardCallback callback;

    CommentDialogTask(CommentManager commentManager, Activity AppCompatActivity, OnRewardCallback OnRewardCallback) {
        manager = commentManager;
        activity = AppCompatActivity;
        callback = OnRewardCallback;
    }

    @Override
    public void run() {
        // The manager's shared flag stops a second post from stacking another dialog; the listener
        // resets it when the dialog reports a result.
        if (!manager.dialogShowing) {
            manager.dialogShowing = true;
            new CommentDialog(activity)
                    .setListener(new CommentDialogResultListener(this))
                    .show();
        }
    }
}
