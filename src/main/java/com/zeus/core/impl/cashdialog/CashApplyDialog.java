/*
 * Collects a real name and a payment account in a dialog and hands both to an ApplyListener on
 * submit. onCreate inflates the layout by resource name, wires the close and help buttons, and
 * installs input filters that drop disallowed characters as the user types. The help button opens
 * a CashInfoTipsDialog built once in the constructor. The submit button checks that both fields
 * are non-empty before calling the listener, and the dialog itself stays open after submitting.
 */
package com.zeus.core.impl.cashdialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashApplyDialog extends BaseDialog {
    private EditText nameInput;
    private EditText accountInput;
    private ApplyListener listener;
    /**
     * Created eagerly and reused; the isShowing check on the help click keeps repeated taps from
     * showing it again while it is already up.
     */
    private CashInfoTipsDialog infoDialog;

    public CashApplyDialog(Context context, ApplyListener listener) {
        super(context, false);
        this.listener = listener;
        infoDialog = new CashInfoTipsDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through getIdentifier, so renaming
        // a resource still compiles but fails here when the dialog is first shown.
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info", "layout", mContext.getPackageName()), null, false);
        setContentView(view);

        ImageView close = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View helpText = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_help", "id", mContext.getPackageName()));
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoDialog != null && !infoDialog.isShowing()) {
                    infoDialog.show();
                }
            }
        });
        // 姓名
        nameInput = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_name", "id", mContext.getPackageName()));
        // Each filter call sees only the inserted chunk (source) and the current text (dest);
        // returning null keeps the chunk and returning an empty string drops it whole.
        nameInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String patternString;
                        String str = source.toString();
                        // Deletions arrive as an empty source, so returning an empty string here
                        // still lets them through.
                        if (TextUtils.isEmpty(str)) {
                            return "";
                        }
                        // Accepts only characters from the CJK ideograph blocks and the middle
                        // dot; a single Latin letter or digit in a pasted chunk rejects the whole
                        // chunk.
                        patternString = "[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\·]+";
                        Pattern pattern = Pattern.compile(patternString);
                        Matcher matcher = pattern.matcher(str);
                        if (!matcher.matches()) {
                            return "";
                        } else {
                            String name = dest.toString();
                            if (!TextUtils.isEmpty(name)) {
                                int nameInputLength = name.length();
                                int strLength = str.length();
                                // Caps the name at 15 characters, counted against the whole
                                // current text: with 13 characters present a two-character
                                // insertion fits (leftCount 2) but three are dropped. An empty
                                // field skips this cap.
                                int leftCount = 15 - nameInputLength;
                                if (strLength > leftCount) {
                                    return "";
                                }
                                patternString = ".*[\\·].*";
                                pattern = Pattern.compile(patternString);
                                boolean strContains = pattern.matcher(str).matches();
                                boolean nameContains = pattern.matcher(name).matches();
                                // Allows at most one middle dot: a chunk containing a dot is
                                // dropped when the existing text already has one.
                                if (strContains && nameContains) {
                                    return "";
                                }
                            } else {
                                // For input into an empty field, a chunk that starts with a middle
                                // dot is dropped, so a dot cannot be the first character typed.
                                patternString = "[\\·].*";
                                pattern = Pattern.compile(patternString);
                                boolean strContains = pattern.matcher(str).matches();
                                if (strContains) {
                                    return "";
                                }
                            }
                        }
                        return null;
                    }
                }
        });
        accountInput = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_account", "id", mContext.getPackageName()));
        accountInput.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String str = source.toString();
                        if (TextUtils.isEmpty(str)) {
                            return "";
                        }
                        // Accounts are limited to ASCII letters, digits, underscore, @, dot and
                        // hyphen; for example, pasting "a b" is dropped whole because of the
                        // space.
                        String patternString = "[0-9a-zA-Z_\\@\\.\\-]+";
                        Pattern pattern = Pattern.compile(patternString);
                        Matcher matcher = pattern.matcher(str);
                        if (!matcher.matches()) {
                            return "";
                        }
                        return null;
                    }
                }
        });
        view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_info_btn", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String account = accountInput.getText().toString();
                // Validation checks the name first, then the account; only the first empty field
                // gets a toast, and the listener is not called until both are filled.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(v.getContext(), "请输入真实姓名", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(v.getContext(), "请输入支付宝账号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (listener != null) {
                    listener.onSubmit(name, account);
                }
            }
        });
    }

    /**
     * Receives the name and account exactly as they stand in the fields after filtering; no
     * trimming is done before the call.
     */
    public interface ApplyListener {
        void onSubmit(String name, String account);
    }
}
