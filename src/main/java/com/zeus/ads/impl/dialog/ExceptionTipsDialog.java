/*
 * Shows a centered modal tips dialog with a single confirm button that closes it and, when it was
 * opened on an Activity, also finishes that Activity. The constructor sets wrap-content size and
 * center gravity on the window. onCreate inflates the layout and wires the button by looking up
 * resources by name at runtime. onContentChanged runs once setContentView has installed the
 * layout, and then overrides the width with a fraction of the screen size.
 */
package com.zeus.ads.impl.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class ExceptionTipsDialog extends BaseDialog {

    public ExceptionTipsDialog(Context context) {
        super(context, false);
        // getWindow and its attributes are null-checked so construction does not fail when no
        // window is available.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            if (attr != null) {
                attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
                attr.width = WindowManager.LayoutParams.WRAP_CONTENT;
                attr.gravity = Gravity.CENTER;
                window.setAttributes(attr);
            }
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            // Landscape width is 0.8 × 1.2 = 0.96 of the screen height, so a 1080 px height gives
            // (int) 1036.8 = 1036 px. Portrait uses 0.8 of the width, so a 1080 px width gives 864
            // px.
            if (mLandscape) {
                attr.width = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8 * 1.2);
            } else {
                attr.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
            }
            window.setAttributes(attr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        String layoutName = "zeus_ads_dialog_exception_tips";
        // The layout and button ids are resolved by name against the host package, so both must
        // exist in its resources, and the cast requires the layout root to be a LinearLayout.
        LinearLayout content = (LinearLayout) inflater.inflate(mContext.getResources()
                .getIdentifier(layoutName, "layout", mContext.getPackageName()), null, false);
        // 设置弹框布局
        setContentView(content);
        // 确认按钮
        TextView tipsBtn = (TextView) findViewById(mContext.getResources()
                .getIdentifier("zeus_ads_tips_btn", "id", mContext.getPackageName()));
        tipsBtn.setText("确  定");
        tipsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
                // Only an Activity context can be finished; with any other context the button just
                // closes the dialog.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

}
