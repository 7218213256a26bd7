/*
 * Passes the comment dialog's result back to the manager: a positive result starts the store jump
 * with the task's callback, and every result clears the showing flag.
 */
package com.zeus.core.impl.appstore;

class CommentDialogResultListener implements ResultCallback {
    final CommentDialogTask task;

    CommentDialogResultListener(CommentDialogTask task) {
        this.task = task;
    }

    @Override
    public void onResult(boolean isLaunchAppStore) {
        if (isLaunchAppStore) {
            task.manager.jumpToMarket(task.callback);
        }
        task.manager.dialogShowing = false;
    }
}
