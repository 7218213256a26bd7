/*
 * Dialog built from the layout named zeus_dialog_phone_login_tips, resolved by name at runtime,
 * whose continue and retry views forward taps to a TipsListener. The listener comes from the
 * chainable setListener, and each click reads the field when it happens, so it may be set before
 * or after the dialog is shown. onContentChanged fits the window width to the screen and
 * orientation.
 */
package com.zeus.core.impl.login2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class PhoneLoginTipsDialog extends BaseDialog {

    /**
     * Read at click time; while it is null, taps on either button do nothing.
     */
    private TipsListener listener;

    public PhoneLoginTipsDialog(Context context) {
        super(context, false);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Without a window there is nothing to size, so the method returns early.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Landscape uses the smaller of 1.5 times 90% of screen height and 90% of width: on a
        // 2400×1080 screen that is min(1458, 2160) = 1458 px. Portrait uses 95% of width, so 1080
        // gives 1026 px.
        if (mLandscape) {
            params.width = (int) Math.min((mContext.getResources().getDisplayMetrics().heightPixels * 0.9) * 1.5,
                    (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9));
        } else {
            params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
        }
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through getIdentifier against the app's
        // package name; getIdentifier returns 0 for a name it cannot find.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);
        TextView textView = (TextView) contentView.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_tips_continue", "id", mContext.getPackageName()));
        // Both buttons are made visible regardless of what the layout declares.
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });
        TextView textView2 = (TextView) contentView.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_tips_retry", "id", mContext.getPackageName()));
        textView2.setVisibility(View.VISIBLE);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * Returns this so it can be chained right after construction.
     */
    public PhoneLoginTipsDialog setListener(TipsListener listener) {
        this.listener = listener;
        return this;
    }

    public interface TipsListener {
        void onContinue();
        void onRetry();
    }
}
