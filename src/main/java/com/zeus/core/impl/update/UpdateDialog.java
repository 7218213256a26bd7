/*
 * Shows the version-update prompt: title, version, size, user id, a description and up to three
 * actions, which are confirm, cancel and a close icon. The builder collects every setting, and the
 * private constructor copies them into fields. It then inflates the layout, sizes it for the
 * orientation and calls initView, which finds each view by resource name and wires its clicks to
 * the stored listeners. An empty title, description or button text hides its view. Listeners run
 * before any dismiss, with -1 for confirm and -2 for cancel and close.
 */
package com.zeus.core.impl.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.impl.panel.UserCenterHelper;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.ZeusUtils;

public class UpdateDialog extends BaseDialog {
    private CharSequence title;
    private CharSequence content;
    private CharSequence version;
    private CharSequence size;
    private CharSequence sureText;
    private boolean dismissOnSure;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener sureListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener closeListener;
    private boolean showClose;

    private void initView(Context context) {
        TextView titleView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_title"
                        , ""
                        , context.getPackageName()));
        // TextUtils.isEmpty treats null and zero length alike, so a title never set on the builder
        // also hides the header.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        TextView versionView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_version"
                        , ""
                        , context.getPackageName()));
        versionView.setText(version);
        TextView sizeView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_size"
                        , ""
                        , context.getPackageName()));
        sizeView.setText(size);
        TextView userIdText = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_user_id"
                        , ""
                        , context.getPackageName()));
        // The user id line comes from UserCenterHelper rather than the builder, so no builder
        // setting controls it.
        userIdText.setText(UserCenterHelper.getUserIdText());
        TextView contentView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_content"
                        , ""
                        , context.getPackageName()));
        if (TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            // The description goes through ZeusUtils.showClickableTextView instead of setText;
            // toString passes plain text, so spans already on the CharSequence are not carried
            // over.
            ZeusUtils.showClickableTextView(contentView, content.toString());
        }
        TextView sureView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_sure"
                        , ""
                        , context.getPackageName()));
        if (TextUtils.isEmpty(sureText)) {
            sureView.setVisibility(View.GONE);
        } else {
            sureView.setVisibility(View.VISIBLE);
            sureView.setText(sureText);
        }
        // The handler is attached even when the button is GONE; a GONE view receives no taps, so
        // it fires only when sureText is non-empty.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureListener != null) {
                    // -1 equals DialogInterface.BUTTON_POSITIVE, which lets a listener tell
                    // confirm apart from cancel and close, both of which send -2
                    // (BUTTON_NEGATIVE).
                    sureListener.onClick(UpdateDialog.this, -1);
                }
                // With dismissOnSure false the dialog stays open after confirm and the listener
                // must close it itself, as UpdateManager does once a download ends or the store
                // opens.
                if (dismissOnSure) {
                    dismiss();
                    cancel();
                }
            }
        });
        TextView cancelView = (TextView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_cancel"
                        , ""
                        , context.getPackageName()));
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setText(cancelText);
        }
        // Unlike confirm, cancel always closes the dialog after notifying its listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(UpdateDialog.this, -2);
                }
                dismiss();
                cancel();
            }
        });

        ImageView closeView = (ImageView) findViewById(
                context.getResources().getIdentifier(
                        "zeus_dialog_update_close"
                        , ""
                        , context.getPackageName()));
        // Only showClose decides whether the icon appears, since it has no text. Its tap also
        // reports -2, so a listener shared with cancel cannot tell the two apart by the which
        // argument.
        closeView.setVisibility(showClose ? View.VISIBLE : View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(UpdateDialog.this, -2);
                }
                dismiss();
                cancel();
            }
        });
    }

    private UpdateDialog(Context context, UpdateDialogBuilder builder) {
        // Builder values are copied before inflation because initView, called below, reads these
        // fields.
        super(context, builder.cancelable);
        this.title = builder.title;
        this.content = builder.content;
        this.version = builder.version;
        this.size = builder.size;
        this.sureText = builder.sureText;
        this.dismissOnSure = builder.dismissOnSure;
        this.cancelText = builder.cancelText;
        this.sureListener = builder.sureListener;
        this.cancelListener = builder.cancelListener;
        this.closeListener = builder.closeListener;
        this.showClose = builder.showClose;
        View dialogView = View.inflate(context,
                context.getResources().getIdentifier(
                        "zeus_dialog_update_layout"
                        , "layout"
                        , context.getPackageName()),
                null);
        // When mLandscape is set, height is 80 percent of screen height and width is 1.5 times
        // that, capped at 90 percent of screen width; otherwise the rule is mirrored. Portrait
        // 1080x2340 gives width 972 and height min(1458, 1872) = 1458. Landscape 2340x1080 gives
        // height 864 and width min(1296, 2106) = 1296.
        int dWidth = 0;
        int dHeight = 0;
        if (mLandscape) {
            dHeight = (int) ((double) mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
            dWidth = (int) Math.min((double) dHeight * 1.5, (double) mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
        } else {
            dWidth = (int) ((double) mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            dHeight = (int) Math.min((double) dWidth * 1.5, (double) mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
        }
        addContentView(dialogView, new ViewGroup.LayoutParams(dWidth, dHeight));
        // initView must follow addContentView, because findViewById only finds views already in
        // the dialog's content.
        initView(context);
        Window dwindow = getWindow();
        if (dwindow != null) {
            WindowManager.LayoutParams params = dwindow.getAttributes();
            if (params != null) {
                // The window wraps its content and is centred, so the visible size comes from the
                // layout params computed above.
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                dwindow.setAttributes(params);
            }
        }
    }

    /**
     * Every setting stays false or null until its setter runs. A dialog built with nothing set
     * therefore shows no title, description, buttons or close icon, and passes false as
     * cancelable.
     */
    public static class UpdateDialogBuilder {
        private boolean showClose;
        private boolean cancelable;
        private CharSequence title;
        private CharSequence content;
        private CharSequence version;
        private CharSequence size;
        private CharSequence sureText;
        private DialogInterface.OnClickListener sureListener;
        private CharSequence cancelText;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener closeListener;
        private Context context;
        private boolean dismissOnSure;

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public UpdateDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public UpdateDialogBuilder setSize(String size) {
            this.size = size;
            return this;
        }

        public UpdateDialogBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Text, dismiss-on-confirm and listener are set together, so each call replaces all three.
         */
        public UpdateDialogBuilder setSureButton(CharSequence sureText, boolean dismissOnSure, DialogInterface.OnClickListener listener) {
            this.sureText = sureText;
            this.dismissOnSure = dismissOnSure;
            sureListener = listener;
            return this;
        }

        public UpdateDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Empty text hides the cancel button even when a listener is given, because initView
         * decides visibility by the text alone.
         */
        public UpdateDialogBuilder setCancelButton(CharSequence cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            cancelListener = listener;
            return this;
        }

        /**
         * The close icon appears only if setShowClose(true) is also called.
         */
        public UpdateDialogBuilder setCloseListener(DialogInterface.OnClickListener listener) {
            closeListener = listener;
            return this;
        }

        public UpdateDialogBuilder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        public UpdateDialog build() {
            return new UpdateDialog(context, this);
        }
    }
}
