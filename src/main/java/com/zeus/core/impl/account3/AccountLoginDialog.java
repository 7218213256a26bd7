/*
 * Shows a sign-in form with an account field and a password field, and reports the outcome to the
 * OnAccountLoginListener given through setListener. onCreate inflates the layout by resource name,
 * attaches input filters that reject characters as they are typed, and wires up the close and
 * confirm buttons. Confirm runs local checks, a network check and an SDK auth check, then sets
 * loginStarted and passes the credentials to AccountManager.login. That call's callback dismisses
 * the dialog and notifies the listener. loginStarted stops a later close from also reporting a
 * cancel.
 */
package com.zeus.core.impl.account3;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zeus.account.api.OnAccountLoginListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountLoginDialog extends BaseDialog {

    private EditText idInput;
    private EditText passwordInput;
    private OnAccountLoginListener listener;
    private SensitiveWordUtils sensitiveWordUtils;
    /**
     * Set once the request is sent and never reset; the close button reports a cancel only while
     * it is false.
     */
    private boolean loginStarted;

    public AccountLoginDialog(Context context) {
        this(context, false);
    }

    public AccountLoginDialog(Context context, boolean landscape) {
        super(context, landscape);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (mLandscape) {
                int maxHeight = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.85);
                int maxWidth = (int) (maxHeight * 1.5d);
                int maxWidth2 = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
                // Landscape example: on a 2340x1080 screen maxHeight is 918, maxWidth 1377 and
                // maxWidth2 1872, so the width is 1377; on a 1600x1080 screen maxWidth2 is 1280
                // and wins. In portrait a 1080-wide screen gets width 1026 and the height is left
                // as it was.
                layoutParams.width = (int) Math.min(maxWidth, maxWidth2);
                layoutParams.height = maxHeight;
            } else {
                layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at run time, so the host package must contain
        // resources with exactly these names; getIdentifier returns 0 for a name it cannot find.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_account_login", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);

        idInput = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_login_id", "id", mContext.getPackageName()));
        // Returning "" discards the inserted text and returning null accepts it as typed; this
        // runs on each edit, pastes included, before the text reaches the field.
        idInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strInput = source.toString();
                // 不允许：空格、回车、标点符号
                if (TextUtils.isEmpty(strInput)) {
                    return "";
                }
                // The whole insertion must match: CJK ideographs from the basic, Extension A and
                // compatibility blocks, ASCII letters, digits or underscore. Pasting "ab c" is
                // dropped entirely because of the space.
                Pattern pattern = Pattern.compile("[" + '\u4E00' + "-" + '\u9FFF' + "\u3400-\u4DBF\uF900-\uFAFFA-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(strInput);
                if (!matcher.matches()) {
                    return "";
                }
                // Only the new chunk is checked here; a sensitive word built up over several
                // keystrokes is removed afterwards by the text watcher.
                if (sensitiveWordUtils != null && sensitiveWordUtils.isContainsSensitiveWord(strInput, SensitiveWordUtils.maxMatchType)) {
                    return "";
                }
                String dstInput = dest.toString();
                if (!TextUtils.isEmpty(dstInput)) {
                    // Example: with 13 characters already present the room left is 2, so a
                    // 3-character paste is dropped and a 2-character one is kept.
                    int length = dstInput.length();
                    // 这里首先保证输入框可以清除文字, 然后限制的字符串不能超过15
                    if (strInput.length() > (15 - length)) {
                        return "";
                    }
                }
                return null;
            }
        }});
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                if (!TextUtils.isEmpty(input)) {
                    if (sensitiveWordUtils != null) {
                        String checked = sensitiveWordUtils.replaceSensitiveWord(input, SensitiveWordUtils.maxMatchType, "");
                        // Writing back only when the text changed is what ends the cycle: setText
                        // fires this watcher again, and on that second pass the cleaned text
                        // equals its own replacement.
                        if (!input.equals(checked)) {
                            idInput.setText(checked);
                        }
                    }
                }
            }
        });
        passwordInput = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_login_password", "id", mContext.getPackageName()));
        // The password filter uses the same scheme but allows only ASCII letters, digits and
        // underscore, caps the length at 20 and skips the sensitive-word check; with 18 characters
        // present, a 3-character paste is dropped.
        passwordInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strInput = source.toString();
                // 不允许：空格、回车、标点符号
                if (TextUtils.isEmpty(strInput)) {
                    return "";
                }
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(strInput);
                if (!matcher.matches()) {
                    return "";
                }
                String dstInput = dest.toString();
                if (!TextUtils.isEmpty(dstInput)) {
                    int length = dstInput.length();
                    // 这里首先保证输入框可以清除文字, 然后限制的字符串不能超过20
                    if (strInput.length() > (20 - length)) {
                        return "";
                    }
                }
                return null;
            }
        }});
        ImageView close = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_login_close", "id", mContext.getPackageName()));
        // Reports 14003 only before a request is sent; once loginStarted is true, the request's
        // callback supplies the outcome instead.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sensitiveWordUtils = null;
                if (!loginStarted && listener != null) {
                    listener.onAccountLoginFailed(14003, "user cancel");
                }
            }
        });
        View ensure = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_login_ensure", "id", mContext.getPackageName()));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String idStr = idInput.getText().toString();
                final String passwordStr = passwordInput.getText().toString();
                // Checks stop at the first failure, show a toast and leave the dialog open: empty
                // account, then empty password, then length outside 6 to 20, then no network.
                if (TextUtils.isEmpty(idStr)) {
                    Toast.makeText(v.getContext(), "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordStr)) {
                    Toast.makeText(v.getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                int passwordLength = passwordStr.length();
                // The filter caps the password at 20 but cannot enforce a minimum, so a
                // 5-character password is rejected here.
                if (passwordLength < 6 || passwordLength > 20) {
                    Toast.makeText(v.getContext(), "密码长度6~20个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    Toast.makeText(v.getContext(), "账号登录需要连接网络，请检查网络连接", Toast.LENGTH_LONG).show();
                    return;
                }
                // With isNeedPackage() true and LoginManager.isAuth() false, the dialog closes and
                // reports 14004 without any request, and loginStarted stays false.
                if (ZeusSDK.getInstance().isNeedPackage() && !LoginManager.isAuth()) {
                    dismiss();
                    sensitiveWordUtils = null;
                    if (listener != null) {
                        listener.onAccountLoginFailed(14004, "auto auth error");
                    }
                    return;
                }
                loginStarted = true;
                // Both outcomes dismiss the dialog first. A failure reaches the listener as 14004
                // with the server's message, whatever code came back. A success returns the id and
                // password exactly as they were submitted.
                AccountManager.login(idStr, passwordStr, new Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dismiss();
                        sensitiveWordUtils = null;
                        AccountInfo accountInfo = new AccountInfo();
                        accountInfo.setAccountId(idStr);
                        accountInfo.setPassword(passwordStr);
                        if (listener != null) {
                            listener.onAccountLoginSuccess(accountInfo);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        dismiss();
                        sensitiveWordUtils = null;
                        if (listener != null) {
                            listener.onAccountLoginFailed(14004, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns this for chaining; while no listener is set, outcomes are dropped.
     */
    public AccountLoginDialog setListener(OnAccountLoginListener listener) {
        this.listener = listener;
        return this;
    }

}
