/*
 * Places one shared ImageView as a separate window over an activity and takes it down again, and a
 * tap on it opens an IndulgenceDialog for that activity. show and hide read the same two static
 * fields and return at once unless the activity and the button are non-null and visible is true.
 * show detaches the view before adding it, so calling it again re-adds the button with fresh
 * layout params.
 */
package com.zeus.core.impl.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zeus.log.api.LogUtils;

public abstract class DragFloatButton {

    private static final String TAG = "com.zeus.core.impl.overlay.DragFloatButton";
    /**
     * Shared by every activity; a view can sit in only one window at a time, hence the
     * remove-before-add in show.
     */
    private static ImageView floatButton;
    /**
     * Gates both show and hide; neither method changes it.
     */
    private static boolean visible = false;

    /**
     * 展示悬浮按钮
     *
     * @param activity the activity
     */
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        if (floatButton == null || !visible) {
            return;
        }
        // Set on every show, so the dialog opens on the activity most recently passed in.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d(TAG, "[DragFloatActionButton] onClick");
                IndulgenceDialog indulgenceDialog = new IndulgenceDialog(activity);
                indulgenceDialog.show();
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pins the button to the leading edge, vertically centred.
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // Not focusable, so key and focus input keep going to the activity beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            try {
                // WindowManager throws if a view that already has a parent is added again.
                if (floatButton.getParent() != null) {
                    windowManager.removeView(floatButton);
                }
                windowManager.addView(floatButton, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "[DragFloatActionButton] show");
    }

    /**
     * 隐藏悬浮按钮
     *
     * @param activity the activity
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!visible || floatButton == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            try {
                // Removing a view that is not attached would throw, so only an attached button is
                // removed.
                if (floatButton.getParent() != null) {
                    windowManager.removeView(floatButton);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtils.d(TAG, "[DragFloatActionButton] hide");
    }

}
