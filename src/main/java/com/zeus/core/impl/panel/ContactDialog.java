/*
 * Shows a contact panel with up to three rows, filled from values held by ZeusStorageManager: a
 * tappable link row, a tappable phone row and a plain email row. Each row starts hidden and is
 * shown only when the stored "kefu" boolean is true; the link row also needs a non-empty "kefuwx"
 * value. onContentChanged sizes the window from the screen metrics, and onCreate builds the rows.
 * Layouts and ids are looked up by name with getIdentifier, so a renamed resource yields id 0 and
 * the view calls that follow fail.
 */
package com.zeus.core.impl.panel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

public class ContactDialog extends BaseDialog {

    /**
     * Set once in the constructor to the given context when it is an Activity, otherwise to
     * ZeusPlatform's current Activity.
     */
    private Activity activity;

    public ContactDialog(Context context) {
        this(context, false);
    }

    public ContactDialog(Context context, boolean fullScreen) {
        super(context, fullScreen);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    /**
     * Runs after the content view is set and replaces the window width on each call. The height is
     * left as the window had it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Landscape example on a 2340x1080 screen: height = 1080*0.8 = 864, and width =
            // min(864*1.2 = 1036.8, 2340*0.8 = 1872), which gives 1036 px. Portrait on 1080x2340
            // gives 1080*0.85 = 918 px.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                layoutParams.width = (int) Math.min(height * 1.2, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
            } else {
                layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_contacts", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);

        final int highlightColor = Color.parseColor("#FFCC03");
        // This single switch gates all three rows below. When it is false, or the key is missing,
        // the panel shows only the close button.
        boolean switchOpen = ZeusStorageManager.getInstance().getBoolean("kefu");

        // 微信客服
        final View wxItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_wx_kefu_item", "id", mContext.getPackageName()));
        // Hidden first, so the row stays hidden unless both the stored link and the switch are
        // present.
        wxItem.setVisibility(View.GONE);
        TextView wxText = (TextView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_wx_kefu", "id", mContext.getPackageName()));
        // ClickableSpan only receives taps when LinkMovementMethod is set. The transparent
        // highlight stops the tapped text from flashing a background.
        wxText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        wxText.setMovementMethod(LinkMovementMethod.getInstance());
        wxText.setVisibility(View.VISIBLE);
        final String wxId = ZeusStorageManager.getInstance().getString("kefuwx");
        if (!TextUtils.isEmpty(wxId) && switchOpen) {
            wxItem.setVisibility(View.VISIBLE);
            // Both spans cover offsets 0 to 4, which is the whole four-character label, so the
            // entire label is coloured and tappable.
            SpannableStringBuilder builder = new SpannableStringBuilder("联系客服");
            builder.setSpan(new ForegroundColorSpan(highlightColor), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // NEW_TASK is added because the view's context may not be an Activity. If no
                    // app can handle the parsed URI, ActivityNotFoundException is caught and
                    // logged as a warning, and the dialog stays open.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(wxId);
                    intent.setData(content_url);
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.w(TAG, "[open kefu link failed] " + e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }
            }, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            wxText.setText(builder);
        }

        // 电话客服
        final View phoneItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_phone_kefu_item", "id", mContext.getPackageName()));
        phoneItem.setVisibility(View.GONE);
        TextView phoneText = (TextView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_phone_kefu", "id", mContext.getPackageName()));
        phoneText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        phoneText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneText.setVisibility(View.VISIBLE);
        String phone = ZeusStorageManager.getInstance().getString("kefutel");
        // With this fallback the number is never empty, so the phone row's visibility depends only
        // on switchOpen.
        if (TextUtils.isEmpty(phone)) {
            phone = "012345678900";
        }
        if (!TextUtils.isEmpty(phone) && switchOpen) {
            phoneItem.setVisibility(View.VISIBLE);
            // A string's indexOf itself is 0, so both spans run over the full number, for example
            // 0 to 12 for a twelve-digit value.
            int start = phone.indexOf(phone);
            SpannableStringBuilder builder = new SpannableStringBuilder(phone);
            builder.setSpan(new ForegroundColorSpan(highlightColor), start, start + phone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Effectively final copy, because phone is reassigned above and the anonymous span
            // must capture a final value.
            final String dialNumber = phone;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Dialling is left to ZeusPlatform.callPhone with the exact stored or fallback
                    // string.
                    ZeusPlatform.getInstance().callPhone(dialNumber);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(highlightColor);
                    ds.setUnderlineText(true);
                }
            }, start, start + phone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneText.setText(builder);
        }

        // 邮箱客服
        View emailItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_email_kefu_item", "id", mContext.getPackageName()));
        emailItem.setVisibility(View.GONE);
        TextView emailText = (TextView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_email_kefu", "id", mContext.getPackageName()));
        final String emailValue = ZeusStorageManager.getInstance().getString("kefumail");
        // The text is set even when the row stays hidden. Unlike the other rows it has no span, so
        // it is display-only.
        emailText.setText(TextUtils.isEmpty(emailValue) ? "service@support.example" : emailValue);
        if (switchOpen) {
            emailItem.setVisibility(View.VISIBLE);
        }

        // 关闭
        ImageView closeBtn = (ImageView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_contacts_close", "id", mContext.getPackageName()));
        // Closing only dismisses the dialog; no stored value is changed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
