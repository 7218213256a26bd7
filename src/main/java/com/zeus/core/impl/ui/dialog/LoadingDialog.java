/*
 * Shows a loading dialog that cannot be cancelled. The message given to the constructor is stored
 * and only put into the text view in onCreate, when the dialog is first created.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A spinner with a message ("正在登录..."), not cancelable, shown while a request runs.
 */
public class LoadingDialog extends BaseDialog {

    private final String message;

    public LoadingDialog(Context context, String message) {
        super(context, false);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the text view id are looked up by name in the app's package, so the host
        // app's resources must contain them under exactly these names.
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_loading", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        TextView messageView = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_loading_msg", "id", mContext.getPackageName()));
        messageView.setText(message);
    }
}
