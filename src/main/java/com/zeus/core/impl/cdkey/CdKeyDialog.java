/*
 * Presents a redemption-code entry dialog that submits the code through CdKeyHelper.useCdKey and
 * reports the outcome to an OnUseCdKeyListener. onCreate builds the view from named resources,
 * restricts input, and wires a close button and a commit button, while onContentChanged sizes the
 * window to the screen. Both buttons and the request callback share the committing flag, which
 * blocks repeat submissions and decides whether closing counts as a cancellation. Most outcomes
 * dismiss the dialog and notify the listener. The exception is a failure with code -1, which keeps
 * the dialog open for another try.
 */
package com.zeus.core.impl.cdkey;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cdkeys.CdKeyHelper;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手动输入兑换码
 *
 */
public class CdKeyDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.cdkey.CdKeyDialog";
    private EditText keyInput;
    private OnUseCdKeyListener listener;
    /**
     * Set when a request is sent and cleared in both callbacks. While it is set, extra commit
     * clicks are ignored and closing does not report a cancel.
     */
    private boolean committing;

    public CdKeyDialog(Context context) {
        this(context, false);
    }

    public CdKeyDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    /**
     * Landscape height is 80% of screen height and width is min(1.5 × height, 80% of screen
     * width), so a 2340x1080 landscape screen gives a 1296x864 window. Portrait sets only the
     * width, to 95% of screen width.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (mLandscape) {//横屏
                int customHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                layoutParams.width = (int) Math.min(customHeight * 1.5, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
                layoutParams.height = customHeight;
            } else {//竖屏
                layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are resolved by name through getIdentifier, so the host package must supply a
        // layout and ids with exactly these names.
        final LinearLayout layout= (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cd_key", "layout", mContext.getPackageName()),null,false);
        setContentView(layout);
        keyInput = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_input", "id", mContext.getPackageName()));
        // An inserted chunk is rejected only when every character falls in the listed CJK
        // ideograph ranges. Mixed or non-CJK input is kept (null means accept), and an empty chunk
        // maps to an empty replacement.
        keyInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                String input=charSequence.toString();
                if(TextUtils.isEmpty(input)){
                    return "";
                }
                String regEx = "[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF]+";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(input);
                if(matcher.matches()){
                    return "";
                }
                return null;
            }
        }});

        ImageView closeBtn=layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_close", "id", mContext.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every close click dismisses the dialog. The cancel code 1102 is reported only
                // when no request is pending; otherwise the pending request's callback later
                // delivers its own outcome to the listener instead.
                dismiss();
                if (!committing) {
                    if (listener != null) {
                        listener.onFailed(1102, "取消兑换");
                    }
                }
            }
        });

        final View commitBtn = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cd_key_commit", "id", mContext.getPackageName()));
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cdKey = keyInput.getText().toString();
                // Empty input only shows a toast; no request is sent and the listener is not
                // called.
                if (TextUtils.isEmpty(cdKey)) {
                    Toast.makeText(view.getContext(), "请输入兑换码", Toast.LENGTH_LONG).show();
                } else {
                    LogUtils.d(TAG, "[input cd key] length=" + cdKey.length());
                    // Guards against double taps: a click while a request is outstanding does
                    // nothing.
                    if (!committing) {
                        committing = true;
                        CdKeyHelper.useCdKey(cdKey,null, new RequestCallback() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                committing = false;
                                // Code -1 leaves the dialog open and the listener uninformed, with
                                // committing already cleared so the user can submit again. Any
                                // other code closes the dialog and forwards the code and message
                                // unchanged.
                                if (errorCode != -1) {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onFailed(errorCode, errorMessage);
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(String result) {
                                committing = false;
                                // Dismisses first, then hands the server's result string to the
                                // listener.
                                dismiss();
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns this for chaining. With no listener set, results and cancels are silently dropped.
     */
    public CdKeyDialog setListener(OnUseCdKeyListener listener) {
        this.listener = listener;
        return this;
    }
}
