/*
 * Creates and shows the exit confirmation dialog for an activity held through a weak reference,
 * and pauses or resumes the dialog's countdown as lifecycle callbacks arrive. The dialog is built
 * lazily on the first show call and rebuilt when the stored type differs from the one
 * getDialogType returns. showDialog only constructs the dialog; show then displays it when some
 * activity is resumed.
 */
package com.zeus.core.impl.exit;

import android.app.Activity;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.lifecycle.ActivityTracker;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ExitDialogManager {

    private static final int DIALOG_TYPE_ORDINARY = 0; //普通退出弹窗
    private static final int DIALOG_TYPE_EXTEND = 1;

    /**
     * The type the current exitDialog was built for; show compares it with getDialogType to decide
     * whether to rebuild.
     */
    private int dialogType = DIALOG_TYPE_ORDINARY;

    /**
     * Weak, so the manager does not keep the activity alive; once it is cleared, show falls back
     * to its argument.
     */
    private WeakReference activityRef;
    private ExitGameDialog exitDialog ;

    public ExitDialogManager(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);

        //添加生命周期回调
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onPause() {
                if (null != exitDialog){
                    exitDialog.pauseCountDown();
                }
            }

            @Override
            public void onResume() {
                if (null != exitDialog){
                    exitDialog.resumeCountDown();
                }
            }
        });

    }

    private void showDialog(Activity activity,int type) {

        if (null != activity && !activity.isFinishing() && !activity.isDestroyed()){

            dialogType = type;

            switch (dialogType) {
                case DIALOG_TYPE_ORDINARY:
                default:
                    exitDialog = new ExitGameDialog(activity);
                    break;
                // Leaves exitDialog null, so show then has nothing to display.
                case DIALOG_TYPE_EXTEND:
                    //该类型不创建弹窗
                    break;
            }
        }
    }

    public void show(Activity activity) {

        Reference activityRef = this.activityRef;
        if (null != activityRef && null != activityRef.get()){
            // A live referenced activity wins over the argument; the argument is used only when
            // the reference is gone.
            activity = (Activity) this.activityRef.get();
        }

        if (null != activity && !activity.isDestroyed()){

            //首次显示
            if (null == exitDialog){
                showDialog(activity, getDialogType());
            }else{
                //类型发生变化，重新创建
                if (dialogType != getDialogType()){
                    // cancel on a showing ExitGameDialog goes through its close path, so its
                    // listener gets onCancel before the rebuild.
                    exitDialog.cancel();
                    exitDialog = null;
                    showDialog(activity, getDialogType());
                }
            }

            //保证只有在前台的Activity才会显示弹窗
            if (ActivityTracker.hasResumedActivities() && null != exitDialog && !exitDialog.isShowing()) {
                exitDialog.show();
            }
        }
    }

    private int getDialogType() {
        int dialogType = DIALOG_TYPE_ORDINARY;

        return dialogType;
    }
}
