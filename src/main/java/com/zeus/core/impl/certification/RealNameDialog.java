/*
 * Collects a person's name and ID number in a dialog, checks them while typing and again on
 * submit, then reports them through a CertificationListener. The constructor prepares a loading
 * dialog and a policy viewer, and onCreate inflates a layout chosen by name for portrait or
 * landscape. onCreate also wires policy links, per-field input filters, change watchers, a close
 * button and a submit button. On submit the values are either reported straight away or sent to
 * RealNameCertification, whose callback closes the dialog or shows an error. The certifying flag,
 * the listener and the sensitive-word filter are shared between these handlers.
 */
package com.zeus.core.impl.certification;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.privacy.PrivacyDetailDialog;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.SensitiveWordUtils;
import com.zeus.log.api.LogUtils;

import java.util.regex.Pattern;

public class RealNameDialog extends BaseDialog {
    private static final String TAG = RealNameDialog.class.getName();

    /**
     * Callback for the outcome: onVerified carries the entered name and ID with an age, and
     * onClose fires when the user closes the dialog before any submission has started.
     */
    public interface CertificationListener {
        void onVerified(String name, String idCard, int age);

        void onClose();
    }

    private EditText nameInput;
    private EditText idInput;
    private TextView tipsView;
    private TextView enterButton;

    private SensitiveWordUtils sensitiveWordFilter;
    private LoadingDialog loadingDialog;
    private PrivacyDetailDialog protocolDialog;

    private CertificationListener listener;

    /**
     * Set to true once a submission begins and never cleared in this class, so any later close
     * stays silent.
     */
    private boolean certifying;

    public RealNameDialog(Context context) {
        this(context, false);
    }

    public RealNameDialog(Context context, boolean landscape) {
        super(context, landscape);

        // Both helper dialogs are created once here and reused for every submission and every
        // policy link click.
        loadingDialog = new LoadingDialog(context, "认证中...");
        protocolDialog = new PrivacyDetailDialog(context);
    }

    /**
     * Sizes the window each time content is set; in landscape the width is the smaller of twice
     * 90% of the screen height and 80% of the screen width.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mLandscape) {
                // Example: a 2340x1080 screen gives min(972*2=1944, 1872) = 1872 pixels; in
                // portrait a 1080 pixel wide screen gives 1026.
                params.width = Math.min((int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9) * 2,
                        (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
            } else {
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by resource name at runtime, so renaming a resource
        // fails only when the dialog is shown.
        ViewGroup container = (ViewGroup) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier(mLandscape ? "zeus_dialog_certification_landscape" : "zeus_dialog_certification", "layout",
                        mContext.getPackageName()), null, false);
        setContentView(container);

        // 添加隐私协议
        View protocolContainer = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox_item", "id",
                mContext.getPackageName()));
        CheckBox protocolCheckBox = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox", "id",
                mContext.getPackageName()));
        protocolCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 空实现
            }
        });

        // When isYunbu is true the agreement row is hidden and pre-checked, so the checkbox test
        // on submit always passes for that setup.
        if (!ZeusSDK.getInstance().isYunbu()) {
            protocolContainer.setVisibility(View.VISIBLE);
        } else {
            protocolContainer.setVisibility(View.GONE);
            protocolCheckBox.setChecked(true);
        }

        // 设置隐私协议
        String userPolicyText = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_user", "string",
                mContext.getPackageName()));
        String privacyPolicyText = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy", "string",
                mContext.getPackageName()));
        int policyLinkColor = Color.parseColor("#FFCC03");
        TextView privacyPolicyTextView = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_tips", "id",
                mContext.getPackageName()));
        String tips = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips", "string",
                mContext.getPackageName()));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 空实现
            }
        });
        // A transparent highlight stops the link text from flashing a background when tapped;
        // LinkMovementMethod is what routes taps to the ClickableSpans.
        privacyPolicyTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        // Each policy title is styled only if the tips string contains it; indexOf returns -1
        // otherwise and that block is skipped.
        int userPolicyIndex = tips.indexOf(userPolicyText);
        if (userPolicyIndex >= 0) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), userPolicyIndex,
                    userPolicyIndex + userPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(policyLinkColor),
                    userPolicyIndex, userPolicyIndex + userPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Tapping the user agreement title loads its URL from ZeusSDK into the shared policy
            // dialog.
            spannableStringBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showProtocol(url);
                }

                // Keeps the link in the same colour as the ForegroundColorSpan and removes the
                // default underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(policyLinkColor);
                    ds.setUnderlineText(false);
                }
            }, userPolicyIndex, userPolicyIndex + userPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int privacyPolicyIndex = tips.indexOf(privacyPolicyText);
        if (privacyPolicyIndex >= 0) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), privacyPolicyIndex,
                    privacyPolicyIndex + privacyPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(policyLinkColor),
                    privacyPolicyIndex, privacyPolicyIndex + privacyPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Same styling and click handling for the privacy policy title, opening the privacy
            // policy URL instead.
            spannableStringBuilder.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View view) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showProtocol(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(policyLinkColor);
                    ds.setUnderlineText(false);
                }
            }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        privacyPolicyTextView.setText(spannableStringBuilder);

        nameInput = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_certification_name", "id",
                mContext.getPackageName()));
        // Returning "" rejects the typed or pasted text and returning null accepts it unchanged,
        // so every rule below rejects the whole input chunk rather than trimming it.
        nameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String value = source.toString();
                // An empty source is a deletion; returning "" keeps the deletion.
                if (TextUtils.isEmpty(value)) {
                    return "";
                }

                // 只能输入中文以及"·"符号
                if (!Pattern.compile("[\u4E00-\u9FFF\u3400-\u4DBF\uF900-\uFAFF\\\u00b7]+").matcher(value).matches()) {
                    return "";
                }
                // Only applies when a filter object has been set; otherwise this check is skipped.
                if (sensitiveWordFilter != null && sensitiveWordFilter.isContainsSensitiveWord(value,
                        SensitiveWordUtils.maxMatchType)) {
                    return "";
                }

                // 最多不能超过15个汉字（包含"·"）
                String destValue = dest.toString();
                // Length and dot rules are measured against the whole current text, not the range
                // being replaced.
                int destLen;
                if (!TextUtils.isEmpty(destValue)) {
                    destLen = destValue.length();
                    // Example: with "张三" already entered (length 2), a 14-character paste is
                    // rejected because 14 > 15 - 2 = 13.
                    if (value.length() > 15 - destLen) {
                        return "";
                    }

                    // 包含多个"·"无效
                    if (Pattern.compile(".*[\\\u00b7].*").matcher(value).matches() && Pattern.compile(".*[\\\u00b7].*").matcher(destValue).matches()) {
                        return "";
                    }
                } else {
                    // With an empty field, only the rule that the name may not start with "·" is
                    // checked here.
                    if (Pattern.compile("[\\\u00b7].*").matcher(value).matches()) {
                        return "";
                    }
                }

                return null;
            }
        }});
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i0, int i1) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i0, int i1) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides the error tip and re-enables the submit button after a failed
                // submission. tipsView and enterButton are assigned later in onCreate, which works
                // because watchers only fire on edits made after onCreate finishes.
                tipsView.setVisibility(View.GONE);
                enterButton.setEnabled(true);

                String value = editable.toString();
                if (!TextUtils.isEmpty(value) && sensitiveWordFilter != null) {
                    // Sensitive words are stripped out after the edit; calling setText re-enters
                    // this watcher, and the second pass finds nothing to replace so the recursion
                    // stops.
                    String validValue = sensitiveWordFilter.replaceSensitiveWord(value, SensitiveWordUtils.maxMatchType, "");
                    if (!value.equals(validValue)) {
                        nameInput.setText(validValue);
                    }
                }
            }
        });

        idInput = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_certification_id", "id", mContext.getPackageName()));
        idInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String value = source.toString();
                if (TextUtils.isEmpty(value)) {
                    return "";
                }

                // 只能输入字母和数字
                if (!Pattern.compile("[A-Za-z0-9]+").matcher(value).matches()) {
                    return "";
                }

                // On devices whose manufacturer string contains "samsung", the length and digit
                // rules are skipped and only the alphanumeric rule applies.
                String manufacturer = DeviceUtils.getManufacture();
                if (TextUtils.isEmpty(manufacturer) || !manufacturer.contains("samsung")) {
                    // 最多不能超过18个字符
                    String destValue = dest.toString();
                    int destLen = 0;
                    if (!TextUtils.isEmpty(destValue)) {
                        destLen = destValue.length();
                    }
                    // Caps the field at 18 characters; an empty field counts as length 0.
                    if (value.length() > 18 - destLen) {
                        return "";
                    }

                    // 前17位是0-9的数字
                    if (destLen < 17) {
                        if (!Pattern.compile("[0-9]+").matcher(value).matches()) {
                            return "";
                        }
                    }
                }

                return null;
            }
        }});
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i0, int i1) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i0, int i1) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tipsView.setVisibility(View.GONE);
                enterButton.setEnabled(true);
            }
        });

        tipsView = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_certification_tips", "id", mContext.getPackageName()));
        tipsView.setVisibility(View.GONE);

        // The close button is shown only when the stored "real_name_certification_skip" flag is
        // true.
        boolean isSkip = ZeusStorageManager.getInstance().getBoolean("real_name_certification_skip");
        ImageView closeView = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_certification_close", "id",
                mContext.getPackageName()));
        closeView.setVisibility(View.GONE);
        if (isSkip)
            closeView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the sensitive-word filter along with dismissing, as the other exit paths
                // do.
                dismiss();
                sensitiveWordFilter = null;

                // 正在实名认证,不回调数据
                if (!certifying) {
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }
        });

        enterButton = container.findViewById(mContext.getResources().getIdentifier("zeus_dialog_certification_enter", "id", mContext.getPackageName()));
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is logged before any validation, so rejected attempts are counted too.
                AnalyticsManager.getInstance().onSdkEvent("real_name_certification_btn_click");

                // Checks run in a fixed order: agreement, empty name, empty ID, age parse,
                // network. Each failure shows a toast and returns without changing any state.
                if (!protocolCheckBox.isChecked()) {
                    Toast.makeText(mContext, "请您仔细阅读《用户协议》和《隐私政策》，并勾选，表示您已同意协议内容。",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String name = nameInput.getText().toString();
                String id = idInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(v.getContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    Toast.makeText(v.getContext(), "请输入身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // AgeParser signals an ID it cannot accept with a negative age.
                int age = AgeParser.parseAge(id);
                if (age < 0) {
                    Toast.makeText(v.getContext(), "您的身份信息校验不通过，请重新填写", Toast.LENGTH_SHORT).show();
                    return;
                }
                LogUtils.d(TAG, "[age] " + age);

                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    Toast.makeText(v.getContext(), "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Set before either submission path so that closing during the request does not
                // call onClose.
                certifying = true;

                boolean isNeedPackage = ZeusSDK.getInstance().isNeedPackage();
                // When isNeedPackage is true and LoginManager.isAuth() is false, no request is
                // sent and the age parsed locally from the ID is reported.
                if (isNeedPackage && !LoginManager.isAuth()) {
                    dismiss();
                    sensitiveWordFilter = null;

                    if (listener != null) {
                        listener.onVerified(name, id, age);
                    }
                    return;
                }

                loadingDialog.show();
                // The request is sent only after all local checks pass; the loading dialog stays
                // up until one of the callbacks dismisses it.
                RealNameCertification.submitCertification(name, id, new Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer data) {
                        loadingDialog.dismiss();
                        dismiss();
                        sensitiveWordFilter = null;

                        if (listener != null) {
                            // The age reported here is the value returned by the certification
                            // request, not the locally parsed one.
                            listener.onVerified(name, id, data);
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        loadingDialog.dismiss();
                        // A code of -1 shows the inline tip and disables submit until either field
                        // is edited again. Other codes show a toast with the returned message and
                        // leave the button enabled.
                        if (code == -1) {
                            tipsView.setVisibility(View.VISIBLE);
                            enterButton.setEnabled(false);
                        } else {
                            Toast.makeText(mContext, "实名认证失败：" + message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reuses the single policy dialog: it is dismissed first, then loads the new URL and is shown
     * again, so tapping a second link replaces the first.
     */
    protected void showProtocol(String url) {
        if (protocolDialog != null) {
            protocolDialog.dismiss();
            protocolDialog.showUrl(url);
            protocolDialog.show();
        }
    }

    /**
     * Returns the dialog so it can be chained. With no listener set, outcomes are silently
     * dropped.
     */
    public RealNameDialog setListener(CertificationListener listener) {
        this.listener = listener;
        return this;
    }
}
