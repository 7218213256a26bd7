/*
 * Keeps one translucent draggable debug button in static state and places it into an activity's
 * content frame, and tapping it opens the debug tool dialog. show2 builds a fresh button and marks
 * it visible, then calls attach to place it in that activity, so attach does nothing until show2
 * has run. hide only removes the button from the activity's content view and keeps the button and
 * flag, so attach can put it back later. release hides the button and clears both.
 */
package com.zeus.core.impl.debugtool;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.core.impl.ui.view.DragFloatActionButton;
import com.zeus.core.impl.utils.DimensUtils;
import com.zeus.log.api.LogUtils;

// 基于ViewRoot的悬浮按钮（Zeus离屏下不处理）
public abstract class DebugFloatManager {

    private final static String tag = "com.zeus.core.impl.debugtool.DebugFloatManager";

    /**
     * Set by show2 and cleared only by release, and attach and hide do nothing while it is false.
     */
    private static boolean visible;
    private static DragFloatActionButton button;

    public static void show2(final Activity activity) {
        if (activity != null) {
            visible = true;
            button = new DragFloatActionButton(activity);
            button.setAlpha(0.5f);
            button.setBackgroundColor(Color.TRANSPARENT);
            // The drawable is looked up by name in the host app's package at run time.
            button.setImageResource(activity.getResources().getIdentifier("zeus_ic_debug_float_btn", "drawable", activity.getPackageName()));
            LogUtils.d(tag, "[DragFloatActionButton] init");

            attach(activity);
        }
    }

    public static void hide(final Activity activity) {
        if (activity != null && visible && button != null) {
            View decorView = activity.getWindow().getDecorView();
            FrameLayout content = decorView.findViewById(android.R.id.content);

            content.removeView(button);
            LogUtils.d(tag, "[DragFloatActionButton] hide");
        }
    }

    public static void attach(final Activity activity) {
        if (activity != null && button != null && visible) {
            // The listener is replaced on every attach, so the dialog opens on the activity that
            // was passed most recently.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d(tag, "[DragFloatActionButton] onClick");

                    DebugToolDialog dialog = new DebugToolDialog(activity);
                    dialog.show();
                }
            });

            View decorView = activity.getWindow().getDecorView();
            FrameLayout content = decorView.findViewById(android.R.id.content);

            // A view can have only one parent, so the button is detached from any previous
            // activity before it is added here.
            ViewGroup parent = (ViewGroup) button.getParent();
            if (parent != null) {
                parent.removeView(button);
            }

            int size = DimensUtils.dip2px(activity, 40);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            // The button is a 40 dp square, placed a quarter of the window height down from the
            // top of the content frame.
            params.topMargin = DimensUtils.getWindowHeight(activity) / 4;
            content.addView(button, params);

            LogUtils.d(tag, "[DragFloatActionButton] show");
        }
    }

    public static void release(final Activity activity) {
        hide(activity);
        button = null;
        visible = false;
    }
}
