/*
 * Shows a dialog where the user types an access passphrase and redeems it through
 * CdKeyHelper.useCdKey. onCreate inflates the layout by resource name, installs an input filter,
 * hides the close button and wires the commit button. onContentChanged then sizes the window from
 * the screen metrics. A committing flag, shared by the click handler and the request callback,
 * stops a second request from starting while one is in flight. A failure leaves the dialog open
 * with a toast, and a success dismisses it and passes the server result to the listener given to
 * setListener.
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

import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cdkeys.CdKeyHelper;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通行口令兑换
 *
 */
public class AccessKeyDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.cdkey.AccessKeyDialog";
    private EditText keyInput;
    private OnSuccessListener listener;
    /**
     * True from the moment a request is sent until either callback runs; commit clicks in between
     * are ignored.
     */
    private boolean committing;

    public AccessKeyDialog(Context context) {
        this(context, false);
    }

    public AccessKeyDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    /**
     * Runs once the content view is set, so the window attributes can be overridden here. In
     * landscape the height is 80% of screen height and the width is 1.5 times that, capped at 80%
     * of screen width: a 2340x1080 landscape screen gives height 864 and width min(1296, 1872) =
     * 1296. In portrait only the width is set, to 95% of screen width (1026 on a 1080-wide
     * screen).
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
        // The layout and view ids are looked up by name at runtime through getIdentifier, so the
        // host package must provide resources under exactly these names.
        final LinearLayout layout= (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_access_key", "layout", mContext.getPackageName()),null,false);
        setContentView(layout);
        keyInput = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_access_key_input", "id", mContext.getPackageName()));

        // Each inserted chunk is checked. An empty chunk yields an empty replacement, a chunk made
        // only of CJK ideographs in the listed ranges is dropped, and anything else, mixed text
        // included, is accepted unchanged by returning null.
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

        ImageView closeBtn=layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_access_key_close", "id", mContext.getPackageName()));
        // With the close button hidden, the layout offers no cancel button, and the dialog closes
        // itself only after a successful redemption.
        closeBtn.setVisibility(View.GONE);

        final View commitBtn = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_access_key_commit", "id", mContext.getPackageName()));
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cdKey = keyInput.getText().toString();
                // Empty input is rejected locally with a toast, and no request is made.
                if (TextUtils.isEmpty(cdKey)) {
                    Toast.makeText(view.getContext(), "请输入通行口令", Toast.LENGTH_LONG).show();
                } else {
                    // Only the length is logged, not the key itself.
                    LogUtils.d(TAG, "[input cd key] length=" + cdKey.length());
                    if (!committing) {
                        committing = true;
                        // The second argument is passed as null. Both callbacks clear committing
                        // first, so the user can submit again after a failure.
                        CdKeyHelper.useCdKey(cdKey,null, new RequestCallback() {
                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                // The server's code and message are not shown; every failure
                                // produces the same toast, and the dialog stays open.
                                committing = false;
                                ToastUtils.showToast("通行口令验证失败");
                            }

                            @Override
                            public void onSuccess(String result) {
                                committing = false;
                                // The dialog is dismissed before the listener runs, so the
                                // listener sees it already closed.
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
     * Returns this so the call can be chained after the constructor. A null listener just
     * suppresses the success notification.
     */
    public AccessKeyDialog setListener(OnSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSuccessListener {
        void onSuccess(String extra);
    }
}
