/*
 * Shows a registration form with an account field and two password fields, and reports to the
 * OnAccountRegisterListener given through setListener. Input filters reject characters as they are
 * typed. Confirm runs local checks, a network check and an SDK auth check, then asks ZeusPlatform
 * to vet the account name as a nickname. Only when that check passes while the dialog is still
 * showing does it set registerStarted and call AccountManager.register, whose callback dismisses
 * the dialog and returns an AccountInfo or a failure. The close button reports a cancel only while
 * registerStarted is false.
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

import com.zeus.account.api.OnAccountRegisterListener;
import com.zeus.account.api.entity.AccountInfo;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.api.base.ContentType;
import com.zeus.core.api.base.OnSensitiveWordsCheckListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRegisterDialog extends BaseDialog {

    private EditText idInput;
    private EditText passwordInput;
    private EditText password2Input;
    private OnAccountRegisterListener listener;
    private SensitiveWordUtils sensitiveWordUtils;
    /**
     * Stays false through the remote name check and is never reset once set; it decides whether
     * closing reports a cancel.
     */
    private boolean registerStarted;

    public AccountRegisterDialog(Context context) {
        this(context, false);
    }

    public AccountRegisterDialog(Context context, boolean landscape) {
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
                // Landscape example: on a 2340x1080 screen the height is 918 and the width is
                // min(1377, 1872) = 1377; portrait on a 1080-wide screen sets only the width, to
                // 1026.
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
        // Resources are found by name in the host package at run time; each of these names must
        // exist, otherwise getIdentifier yields 0.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_account_register", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);

        idInput = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_register_id", "id", mContext.getPackageName()));
        // Returning "" drops the whole insertion and null keeps it. An empty source is a deletion
        // and goes through, because the replacement is empty either way.
        idInput.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String strInput = source.toString();
                // 不允许：空格、回车、标点符号
                if (TextUtils.isEmpty(strInput)) {
                    return "";
                }
                // Unlike the login dialog, names here take only ASCII letters, digits and
                // underscore, so a CJK character or a space anywhere in a paste drops the whole
                // paste.
                Pattern pattern = Pattern.compile("[A-Za-z0-9_]+");
                Matcher matcher = pattern.matcher(strInput);
                if (!matcher.matches()) {
                    return "";
                }
                if (sensitiveWordUtils != null && sensitiveWordUtils.isContainsSensitiveWord(strInput, SensitiveWordUtils.maxMatchType)) {
                    return "";
                }
                String dstInput = dest.toString();
                if (!TextUtils.isEmpty(dstInput)) {
                    // Example: with 14 characters present the room left is 1, so a 2-character
                    // insert is dropped and a single character is kept.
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
                        // The text is written back only when a sensitive word was actually
                        // stripped. setText runs this watcher again, and the second pass finds
                        // nothing to change, which ends the cycle.
                        if (!input.equals(checked)) {
                            idInput.setText(checked);
                        }
                    }
                }
            }
        });
        passwordInput = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_register_password", "id", mContext.getPackageName()));
        // Passwords allow the same characters as names, are capped at 20 and skip the
        // sensitive-word check; with 18 characters present, a 3-character paste is dropped.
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
        password2Input = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_register_password2", "id", mContext.getPackageName()));
        // The confirmation field applies the same rules as the first password, so both fields can
        // hold the same values.
        password2Input.setFilters(new InputFilter[]{new InputFilter() {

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
                mContext.getResources().getIdentifier("zeus_dialog_account_register_close", "id", mContext.getPackageName()));
        // Reports 14001 only while no registration has been sent, including while the name check
        // is still pending; after that, the register callback reports instead.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                sensitiveWordUtils = null;
                if (!registerStarted && listener != null) {
                    listener.onAccountRegisterFailed(14001, "user cancel");
                }
            }
        });
        View ensure = contentView.findViewById(
                mContext.getResources().getIdentifier("zeus_dialog_account_register_ensure", "id", mContext.getPackageName()));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String idStr = idInput.getText().toString();
                final String passwordStr = passwordInput.getText().toString();
                String password2Str = password2Input.getText().toString();
                // Checks stop at the first failure with a toast and leave the dialog open: empty
                // account, empty password, length outside 6 to 20, empty confirmation, mismatch,
                // then no network. Length is judged on the first password only, since a mismatch
                // fails anyway.
                if (TextUtils.isEmpty(idStr)) {
                    Toast.makeText(v.getContext(), "请输入账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(passwordStr)) {
                    Toast.makeText(v.getContext(), "请输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                int passwordLength = passwordStr.length();
                if (passwordLength < 6 || passwordLength > 20) {
                    Toast.makeText(v.getContext(), "密码长度6~20个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(password2Str)) {
                    Toast.makeText(v.getContext(), "请再次输入密码", Toast.LENGTH_LONG).show();
                    return;
                }
                // Exact, case-sensitive comparison: "abc123" and "ABC123" count as different.
                if (!passwordStr.equals(password2Str)) {
                    Toast.makeText(v.getContext(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(v.getContext())) {
                    Toast.makeText(v.getContext(), "账号注册需要连接网络，请检查网络连接", Toast.LENGTH_LONG).show();
                    return;
                }
                // With isNeedPackage() true and LoginManager.isAuth() false, the dialog closes and
                // reports 14002 before any name check or request is made.
                if (ZeusSDK.getInstance().isNeedPackage() && !LoginManager.isAuth()) {
                    dismiss();
                    sensitiveWordUtils = null;
                    if (listener != null) {
                        listener.onAccountRegisterFailed(14002, "auto auth error");
                    }
                    return;
                }
                // The name check is asynchronous, so this handler returns at once, and the dialog
                // stays open and closable until one of the two callbacks runs.
                ZeusPlatform.getInstance().sensitiveWordsCheck(idStr, ContentType.NICKNAME, new OnSensitiveWordsCheckListener() {
                    @Override
                    public void onSuccess(String resourceName) {
                        // Set only after the name passes, so closing during the check still
                        // reports a user cancel, and then no account is registered.
                        if (!isShowing()) {
                            return;
                        }
                        registerStarted = true;
                        // Both outcomes dismiss the dialog first. A failure reaches the listener
                        // as 14002 with the server's message, and the server's code is ignored. A
                        // success returns the submitted id and password with real-name set to
                        // false.
                        AccountManager.register(idStr, passwordStr, new Callback<String>() {
                            @Override
                            public void onSuccess(String registerName) {
                                dismiss();
                                sensitiveWordUtils = null;
                                AccountInfo accountInfo = new AccountInfo();
                                accountInfo.setAccountId(idStr);
                                accountInfo.setPassword(passwordStr);
                                accountInfo.setRealName(false);
                                if (listener != null) {
                                    listener.onAccountRegisterSuccess(accountInfo);
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                dismiss();
                                sensitiveWordUtils = null;
                                if (listener != null) {
                                    listener.onAccountRegisterFailed(14002, msg);
                                }
                            }
                        });
                    }

                    // Any failure of the name check, whatever its code, shows the same
                    // sensitive-word toast. The dialog stays open with registerStarted false, so
                    // the user may edit the name and confirm again, or close to cancel.
                    @Override
                    public void onFailed(int code, String msg) {
                        Toast.makeText(v.getContext(), "账号名称包含敏感词，请重新输入", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Returns this for chaining; without a listener, outcomes are dropped.
     */
    public AccountRegisterDialog setListener(OnAccountRegisterListener listener) {
        this.listener = listener;
        return this;
    }

}
