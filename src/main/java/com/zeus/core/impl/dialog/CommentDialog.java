/*
 * Shows a modal dialog inflated from a layout looked up by name in the host package, and reports
 * one boolean result to an optional ResultCallback. Once content is attached, it sets the window
 * width from the screen size, using a different rule for landscape and portrait. The gift and
 * comment buttons both dismiss and report true, while the close button dismisses and reports
 * false. The click handlers read the listener field when clicked, so setListener may be called
 * before or after the dialog is shown.
 */
package com.zeus.core.impl.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zeus.core.impl.appstore.ResultCallback;
import com.zeus.core.impl.ui.dialog.BaseDialog;

/**
 * @Desc 评论弹窗
 */
public class CommentDialog extends BaseDialog {

    /**
     * Delegates with landscape set to false, so the portrait width rule applies.
     */
    public CommentDialog(Context context) {
        this(context, false);
    }

    @Override
    public void onContentChanged() {
        // Runs when setContentView in onCreate attaches the layout, so the width below applies to
        // the inflated content.
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mLandscape) {
                int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // Landscape width is 1.5 times 80% of the height, capped at 80% of the width. For
                // example, at 2340x1080 the height gives 864*1.5=1296 and the width gives 1872, so
                // the dialog is 1296 px wide.
                int width = (int) Math.min((int) (0.8 * screenHeight) * (1.5), (int) (0.8 * screenWidth));
                params.width = width;
            } else {
                int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                // Portrait width is 90% of the screen width, so a 1080 px screen gives 972 px.
                params.width = (int) (0.9 * screenWidth);
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by resource name from the context's package, so those
        // names must exist there. The cast requires the layout's root to be a LinearLayout.
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(mContext.getResources().getIdentifier("zeus_dialog_comment", "layout",
                        mContext.getPackageName()), null, false);
        setContentView(v);
        // 礼物
        v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_comment_gift", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses before notifying, so the listener runs with the dialog
                // already closing.
                dismiss();
                if (listener != null) listener.onResult(true);
            }
        });
        // 去评论
        v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_comment_action", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onResult(true);
            }
        });
        // 关闭
        v.findViewById(mContext.getResources().getIdentifier("zeus_dialog_comment_close", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Close is the only button that reports false.
                if (listener != null) listener.onResult(false);
            }
        });
    }

    public CommentDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private ResultCallback listener;

    public CommentDialog setListener(ResultCallback listener) {
        this.listener = listener;
        return this;
    }

}
