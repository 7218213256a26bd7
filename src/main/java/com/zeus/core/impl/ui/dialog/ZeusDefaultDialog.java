/*
 * Builds a tip dialog from the values its Builder collects. The Builder only stores values, and
 * the dialog reads them in onCreate when it is first shown. Because the dialog keeps the Builder
 * object itself, changes made to the Builder before the first show still take effect. The title
 * and each button are hidden when their text is empty. The close view shows only after
 * isShowClose(true). All layout and view ids are looked up by resource name.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * A tip dialog with title, message, a confirm and an optional cancel button and close button, made
 * by its Builder. Each button closes the dialog, then calls its listener.
 */
public class ZeusDefaultDialog extends BaseDialog {

    /**
     * The Builder itself is kept, not copied, and onCreate reads its fields.
     */
    private final Builder builder;

    private ZeusDefaultDialog(Builder builder) {
        // cancelable goes to BaseDialog, which also stops touches outside the dialog from closing
        // it.
        super(builder.context, builder.cancelable);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(getId("zeus_dialog_default", "layout"), null, false);
        setContentView(view);

        TextView titleView = view.findViewById(getId("zeus_dialog_default_title", "id"));
        titleView.setText(builder.title);
        // An empty or null title hides the title view, so only the message remains.
        titleView.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        TextView messageView = view.findViewById(getId("zeus_dialog_default_message", "id"));
        messageView.setText(builder.message);

        TextView confirmView = view.findViewById(getId("zeus_dialog_default_confirm", "id"));
        // Listeners get the standard DialogInterface constants: positive for confirm, negative for
        // cancel and neutral for close, so one listener can tell the buttons apart.
        setButton(confirmView, builder.confirmText, builder.confirmListener, DialogInterface.BUTTON_POSITIVE);
        TextView cancelView = view.findViewById(getId("zeus_dialog_default_cancel", "id"));
        setButton(cancelView, builder.cancelText, builder.cancelListener, DialogInterface.BUTTON_NEGATIVE);

        View closeView = view.findViewById(getId("zeus_dialog_default_close", "id"));
        // The click listener is set either way, but a view set to GONE gets no clicks, so the
        // close listener only runs when the view is shown.
        closeView.setVisibility(builder.showClose ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the listener, so a listener that opens another dialog does
                // so after this one is closed.
                dismiss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(ZeusDefaultDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        });
    }

    /**
     * A button without text is hidden.
     */
    private void setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(ZeusDefaultDialog.this, which);
                }
            }
        });
    }

    private int getId(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public static class Builder {
        private final Context context;
        /**
         * Dialogs can be closed with back by default, and the close view is hidden by default.
         */
        private boolean cancelable = true;
        private boolean showClose;
        private String title;
        private String message;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder isShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCloseButtonListener(DialogInterface.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this Builder.
         */
        public ZeusDefaultDialog build() {
            return new ZeusDefaultDialog(this);
        }
    }
}
