package com.zeus.core.impl.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Base of the SDK's dialogs: without a theme they use ZeusTransparentTheme (no title, transparent
 * window); mLandscape tells the subclasses whether the screen is in landscape.
 */
public class BaseDialog extends Dialog {
    protected static final String TAG = "com.zeus.core.impl.ui.dialog.BaseDialog";

    protected Context mContext;
    protected boolean mLandscape;

    public BaseDialog(Context context, boolean cancelable) {
        // getIdentifier gives 0 when the style is absent, and theme 0 makes Dialog use its default
        // theme.
        this(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), cancelable);
    }

    public BaseDialog(Context context, int theme, boolean cancelable) {
        super(context, theme);
        mContext = context;
        // Read once here; a later rotation does not update mLandscape.
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setCancelable(cancelable);
        // Even a cancelable dialog closes by back only, never by a tap outside.
        setCanceledOnTouchOutside(false);
    }
}
