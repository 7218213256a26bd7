/*
 * Runs a modal phone-number dialog that either logs the user in or, when updatePwd is set, changes
 * the session phone's password. The constructor flags choose the title, the enter label and which
 * other login entries show. pwdMode switches between SMS-code and password entry through
 * refreshMode. Requesting a code starts a countdown of DialogHandler messages, which the dismiss
 * listener and the retry path cancel. Requests go through PhoneLogin or UserServiceManager while
 * loadingDialog shows, and every path that closes the dialog, except a successful password update,
 * reports one result through LoginListener.
 */
package com.zeus.core.impl.login2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.auth.AuthResult;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.privacy.PrivacyDetailDialog;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.ui.dialog.LoadingDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import java.util.regex.Pattern;

/**
 * mContext and mLandscape come from BaseDialog; every view field below is assigned only in
 * onCreate, so they are null until the dialog has been created.
 */
public class PhoneLoginDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.login2.PhoneLoginDialog";
    private EditText phoneEdit;
    private View codeLayout;
    private EditText codeEdit;
    private TextView codeButton;
    private View pwdLayout;
    private EditText pwdEdit;
    private TextView enterButton;
    private TextView switchButton;
    /**
     * Drawable ids resolved by name in onCreate; the yellow one marks the code button as usable
     * and the gray one as counting down, and both the handler and the retry path use them to
     * restore the button.
     */
    private int yellowBgRes;
    private int grayBgRes;
    /**
     * Default label of the code button, kept so the end of the countdown and the retry path can
     * put it back in place of the seconds text.
     */
    private String codeButtonText;

    /**
     * Account to bind the phone to; 0 means no binding and also changes the title and the enter
     * label, while a positive value is compared with the user id returned by login to detect a
     * different account.
     */
    private long bindUid;
    private boolean guestDisabled;
    private boolean switchAccount;
    /**
     * Toggled by the switch button: false means SMS-code login, true means password login. When
     * updatePwd is set, refreshMode and the enter button take their own branch and this flag has
     * no effect.
     */
    private boolean pwdMode = false;
    /**
     * Starts false to match the masked password field; the eye icon flips it.
     */
    private boolean pwdVisible = false;
    private boolean reLogin;
    /**
     * When set, the dialog changes the password of the logged-in phone instead of logging in: the
     * phone is prefilled and locked, both inputs show, auto-submit is off and doLogin calls
     * updatePassword.
     */
    private boolean updatePwd;

    private PrivacyDetailDialog webDialog;
    private LoginListener listener;
    private LoadingDialog loadingDialog;
    private PhoneLoginTipsDialog tipDialog;
    /**
     * Built in the constructor with no Looper argument, so it posts to the constructing thread,
     * which must therefore have a Looper.
     */
    private DialogHandler handler;

    public PhoneLoginDialog(Context context, long bindUid, boolean guestDisabled,
                            boolean switchAccount, boolean reLogin, boolean updatePwd ) {
        super(context, false);
        this.webDialog = new PrivacyDetailDialog(context);
        this.bindUid = bindUid;
        this.guestDisabled = guestDisabled;
        this.switchAccount = switchAccount;
        this.reLogin = reLogin;
        this.updatePwd = updatePwd;

        // One loading dialog is shared by every request; each path shows it and dismisses it in
        // both callback branches, and the auto-submit watcher reads isShowing as an in-flight
        // flag.
        this.loadingDialog = new LoadingDialog(context, "\u6b63\u5728\u767b\u5f55...");
        this.tipDialog = new PhoneLoginTipsDialog(context);
        this.handler = new DialogHandler();

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d(TAG, "[PhoneLoginDialog onDismiss] ");
                // Dropping all pending messages stops the countdown from posting further ticks
                // once the dialog is gone.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            final boolean bLand = mLandscape;
            // Landscape width is the smaller of 1.08 times the screen height and 0.8 times the
            // screen width; for a 1920x1080 landscape screen that is min(1166.4, 1536), giving
            // 1166 pixels. Portrait uses 0.95 of the width, for example 1026 of 1080.
            if (bLand) {
                int height = mContext.getResources().getDisplayMetrics().heightPixels;
                int otherWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
                lp.width = (int) Math.min(height * 0.9 * 1.2, otherWidth);
            } else {
                lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            // The changed attributes only take effect once they are set back on the window.
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout, id, string and drawable here is found by name with getIdentifier in the
        // host package, so these exact names must exist; a missing name gives 0 and the lookup
        // that follows yields nothing usable.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_phone_login",
                        "layout",
                        mContext.getPackageName()),
                null, false);
        setContentView(layout);

        View checkItem = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_checkbox_item",
                        "id", mContext.getPackageName()));
        final CheckBox checkBox = (CheckBox) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_checkbox",
                        "id", mContext.getPackageName()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        checkItem.setVisibility(View.VISIBLE);
        // The agreement row is hidden and pre-checked when the stored flag exists and is false, or
        // in password-update mode, so every later isChecked gate passes. If the key is absent, the
        // row shows and the user must tick it.
        if((ZeusStorageManager.getInstance().containsKey("login_privacy_policy_check_box_show") &&
                !ZeusStorageManager.getInstance().getBoolean("login_privacy_policy_check_box_show")) ||
                updatePwd){
            checkItem.setVisibility(View.GONE);
            checkBox.setChecked(true);
        } else {
            checkItem.setVisibility(View.VISIBLE);
        }

        final String userProtocolTextName = mContext.getResources().getString(mContext.getResources()
                        .getIdentifier("zeus_privacy_policy_user", "string", mContext.getPackageName()));
        final String privacyPolicyTextName = mContext.getResources().getString(mContext.getResources()
                        .getIdentifier("zeus_privacy_policy", "string", mContext.getPackageName()));

        final int spanColor = Color.parseColor("#FFCC03");

        final TextView tips = (TextView) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_tips", "id", mContext.getPackageName()));
        String tipsText = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips2",
                "string", mContext.getPackageName()));
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // LinkMovementMethod is what makes the ClickableSpans react to taps, and the transparent
        // highlight hides the tap background over them.
        tips.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannableString =new SpannableStringBuilder(tipsText);
        // indexOf finds only the first occurrence; if the tips string doesn't contain the name,
        // start is -1 and that part stays plain text with no link.
        int start = tipsText.indexOf(userProtocolTextName);
        if(start >= 0) {
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + userProtocolTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(spanColor), start, start + userProtocolTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is read from the SDK on every tap and opened in the shared web
                    // dialog.
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showWebPage(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(spanColor);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, start + userProtocolTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int startSecond = tipsText.indexOf(privacyPolicyTextName);
        if(startSecond >= 0) {
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),startSecond, startSecond + privacyPolicyTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(spanColor), startSecond, startSecond + privacyPolicyTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showWebPage(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(spanColor);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(privacyPolicyClickableSpan, startSecond, startSecond + privacyPolicyTextName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tips.setText(spannableString);

        TextView title = (TextView) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_title",
                        "id", mContext.getPackageName()));
        // Title precedence is switchAccount, then a non-zero bindUid, then updatePwd, then
        // reLogin; with none set, the layout's own title stays.
        if (switchAccount) {
            title.setText(mContext.getResources()
                    .getString(mContext.getResources()
                            .getIdentifier("zeus_account_switch_title",
                                    "string", mContext.getPackageName())));
        } else if (bindUid != 0) {
            title.setText(mContext.getResources()
                    .getString(mContext.getResources()
                            .getIdentifier(
                                    "zeus_phone_bind_title",
                                    "string", mContext.getPackageName())));
        } else if(updatePwd) {
            title.setText(mContext.getResources()
                    .getString(mContext.getResources()
                            .getIdentifier("zeus_settings_update_pwd",
                                    "string", mContext.getPackageName())));
        } else if(reLogin){
            title.setText("\u91cd\u65b0\u767b\u5f55");
        }

        final View item = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_layout",
                        "id", mContext.getPackageName()));
        // The phone-login section starts hidden and shows only when phone login is enabled; the
        // header above the other login options switches between two labels with it.
        item.setVisibility(View.GONE);
        TextView itemOther = (TextView) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_other_title",
                        "id", mContext.getPackageName()));
        itemOther.setText("\u9009\u62e9\u767b\u5f55\u65b9\u5f0f");

        // The same flag later decides whether the mode switch button shows and counts toward
        // showing the other-login block.
        boolean phone = LoginHelper.isPhoneLogin();
        if (phone) {
            item.setVisibility(View.VISIBLE);
            itemOther.setText("\u5176\u4ed6\u767b\u5f55\u65b9\u5f0f");
        }

        phoneEdit = (EditText) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_number_et",
                        "id", mContext.getPackageName()));
        // In password-update mode the phone comes from the current session and the field is
        // locked; with no session or an empty phone, the field stays editable.
        if(updatePwd) {
            AuthResult result = LoginManager.getSession();
            if (result!=null) {
                String phoneNumber = result.getPhone();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneEdit.setText(phoneNumber);
                    phoneEdit.setEnabled(false);
                }
            }
        }
        // Accepts only runs of digits, strips +86 from pasted text and requires an empty field to
        // start with 1; pasting +8613812345678 into an empty field becomes 13812345678.
        phoneEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String src = source.toString();
                // An empty source is a deletion, and returning empty keeps it a deletion.
                if (TextUtils.isEmpty(src)) {
                    return "";
                }
                if (src.startsWith("+86")) {
                    src = src.replace("+86", "");
                }
                // The whole inserted text must be digits, so one letter in a paste drops the
                // entire paste.
                Pattern p = Pattern.compile("[0-9]+");
                if (!p.matcher(src).matches()) {
                    return "";
                }
                String dec = dest.toString();
                if (!TextUtils.isEmpty(dec)) {
                    int len = dec.length();
                    // Once the field has text, the total is capped at 11: with 138 typed, pasting
                    // 12345678 (8 chars, 11 - 3 = 8) is accepted while 123456789 is dropped.
                    if (src.length() > 11 - len) {
                        return "";
                    }
                } else if (!src.startsWith("1")) {
                    return "";
                }
                return src;
            }
        }});

        codeLayout = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_code_layout",
                        "id", mContext.getPackageName()));
        codeEdit = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_code_et",
                        "id", mContext.getPackageName()));
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String str = editable.toString();
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                Pattern p = Pattern.compile("[0-9]+");
                if (!p.matcher(str).matches()) {
                    return;
                }
                final boolean network = NetworkUtils.isNetworkAvailable(mContext);
                if (!network) {
                    return;
                }
                if (!checkBox.isChecked()) {
                    return;
                }
                // With loadingDialog used as an in-flight flag, typing up to six digits after a
                // 4-digit auto-submit doesn't start a second login.
                if (loadingDialog.isShowing()) {
                    return;
                }
                // Log in automatically once a complete SMS code has been typed
                if (str.length() == 4 || str.length() == 6) {
                    final String phone = phoneEdit.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        // In password-update mode the code is only collected here, since a new
                        // password is still needed; that request waits for the enter button. pwd
                        // is passed as null in the auto-submit path.
                        if(!updatePwd) {
                            doLogin(phone, str, null);
                        }
                        return;
                    }
                }
            }
        });
        // Returning null keeps the input unchanged; non-digits are dropped, and once there is text
        // the total is capped at 6, so with 1234 typed a 2-digit paste fits and a 3-digit one is
        // dropped.
        codeEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String src = source.toString();
                if (TextUtils.isEmpty(src)) {
                    return "";
                }
                final Pattern p = Pattern.compile("[0-9]+");
                if (!p.matcher(src).matches()) {
                    return "";
                }
                final String dec = dest.toString();
                if (!TextUtils.isEmpty(dec)) {
                    final int len = dec.length();
                    if (src.length() > 6 - len) {
                        return "";
                    }
                }
                return null;
            }
        }});

        yellowBgRes = mContext.getResources()
                .getIdentifier("zeus_shape_yellow_bg_4", "drawable", mContext.getPackageName());
        grayBgRes = mContext.getResources()
                .getIdentifier("zeus_shape_black_bg_4",
                        "drawable", mContext.getPackageName());
        codeButtonText = mContext.getResources()
                .getString(mContext.getResources()
                        .getIdentifier(
                                "zeus_phone_login_code_get",
                                "string", mContext.getPackageName()));
        codeButton = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_code_get",
                        "id", mContext.getPackageName()));
        // The code button starts usable, with its default label and the yellow background.
        codeButton.setBackgroundResource(yellowBgRes);
        codeButton.setText(codeButtonText);
        codeButton.setEnabled(true);
        codeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils
                            .showToast("请填写手机号码");
                    return;
                }
                final Pattern p = Pattern.compile("[0-9]+");
                // Same 11-digit check as the enter button, needed because the input filter doesn't
                // stop the user from requesting a code with a shorter number.
                if (!p.matcher(phone).matches() || phone.length() != 11) {
                    ToastUtils
                            .showToast("手机号码不正确");
                    return;
                }
                final boolean network = NetworkUtils.isNetworkAvailable(mContext);
                if (!network) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                    return;
                }
                // The button is disabled and shows 60s at once; the first handler tick arrives a
                // second later with 59, so the display steps 60, 59, ..., 0 and then resets, about
                // 60 seconds in all.
                codeButton.setBackgroundResource(grayBgRes);
                codeButton.setText(String.format("%1$ss", 60));
                codeButton.setEnabled(false);
                startCountdown(59);
                PhoneLogin.sendSmsCode(phone, new Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // On success focus moves to the code field so the user can type the code
                        // straight away.
                        if (codeEdit != null) {
                            codeEdit.setFocusable(true);
                            codeEdit.requestFocus();
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {

                    }
                });
            }
        });

        pwdLayout = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_pwd_layout",
                        "id", mContext.getPackageName()));
        pwdEdit = (EditText) layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_pwd_et",
                        "id", mContext.getPackageName()));
        // Allows letters, digits and a fixed set of ASCII symbols, drops anything else such as
        // spaces, and caps the length at 16 once there is text; isValidPassword applies the full
        // rule only at submit.
        pwdEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                final String src = source.toString();
                if (TextUtils.isEmpty(src)) {
                    return "";
                }
                final Pattern p = Pattern.compile("[A-Za-z0-9\\^`!@#\\$%&*\\(\\)_\\-+=\\{\\}\\[\\];':\",./\\\\<>?~|]+");
                if (!p.matcher(src).matches()) {
                    return "";
                }
                final String dec = dest.toString();
                if (!TextUtils.isEmpty(dec)) {
                    final int len = dec.length();
                    if (src.length() > 16 - len) {
                        return "";
                    }
                }
                return null;
            }
        }});
        final ImageView pwdShow = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_pwd_show",
                        "id", mContext.getPackageName()));
        final int pwdShowRes = mContext.getResources()
                .getIdentifier("zeus_login_pwd_show",
                        "drawable", mContext.getPackageName());
        final int pwdHideRes = mContext.getResources()
                .getIdentifier("zeus_login_pwd_hide",
                        "drawable", mContext.getPackageName());
        pwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the transformation method are switched together, so the eye image
                // always matches whether the text is masked.
                pwdVisible = !pwdVisible;
                if (pwdVisible) {
                    pwdShow.setImageResource(pwdShowRes);
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdShow.setImageResource(pwdHideRes);
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        enterButton = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_enter",
                        "id", mContext.getPackageName()));
        // Label precedence follows the title, except that reLogin keeps the layout's default
        // label.
        if (switchAccount) {
            enterButton.setText("\u767b\u5f55");
        } else if (bindUid != 0) {
            enterButton.setText("\u7ed1\u5b9a");
        } else if( updatePwd) {
            enterButton.setText("\u8bbe\u7f6e\u65b0\u5bc6\u7801");
        }

        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();

                // Checks run in this order and stop at the first failure: empty phone, then the
                // fields the current mode needs, then phone format, network and agreement, so only
                // one toast shows per tap.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils
                            .showToast("请填写手机号码");
                    return;
                }

                // Password update needs both the SMS code and a new password; otherwise only the
                // active mode's input is required.
                if( updatePwd) {
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast("请填写短信验证码");
                        return;
                    }
                    if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToast("请填写密码");
                        return;
                    }
                    if (!PhoneLogin.isValidPassword(pwd)) {
                        ToastUtils.showToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8981\u6c42\u5bc6\u7801\u957f\u5ea68~16\u4f4d\uff0c\u5fc5\u987b\u5305\u542b\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u7b26\u53f7");
                        return;
                    }
                } else {
                    if (pwdMode) {
                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtils.showToast("请填写密码");
                            return;
                        }
                        if (!PhoneLogin.isValidPassword(pwd)) {
                            ToastUtils.showToast(
                                    "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff0c\u8981\u6c42\u5bc6\u7801\u957f\u5ea68~16\u4f4d\uff0c\u5fc5\u987b\u5305\u542b\u6570\u5b57\u3001\u5b57\u6bcd\u548c\u7b26\u53f7");
                            return;
                        }
                    } else {
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.showToast("请填写短信验证码");
                            return;
                        }
                    }
                }

                final Pattern p = Pattern.compile("[0-9]+");
                if (!p.matcher(phone).matches() || phone.length() != 11) {
                    ToastUtils.showToast("手机号码不正确");
                    return;
                }
                final boolean network = NetworkUtils.isNetworkAvailable(mContext);
                if (!network) {
                    ToastUtils.showToast("网络异常，请检查网络连接");
                    return;
                }
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                doLogin(phone, code, pwd);
            }
        });

        // The other-login block stays hidden when guest login is disabled, in password-update mode
        // or on re-login; otherwise it shows if any of three holds, and since && binds tighter
        // than ||, auto-auth counts only when not switching accounts while the wx or phone flags
        // count on their own.
        final View layout2 = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_other_layout",
                        "id", mContext.getPackageName()));
        layout2.setVisibility(View.GONE);

        boolean wechat = LoginHelper.isWeChatConfigured();

        if (!guestDisabled && !updatePwd && !reLogin &&
                (ZeusSDK.getInstance().isSupportAutoAuth()
                        && !switchAccount
                        || wechat
                        || phone)) {
            layout2.setVisibility(View.VISIBLE);
        }

        switchButton = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_pwd",
                        "id", mContext.getPackageName()));
        switchButton.setVisibility(View.GONE);
        // refreshMode needs codeLayout, pwdLayout and switchButton already assigned, which is why
        // it runs here; it sets the initial layout for the current mode.
        refreshMode();
        if (phone) {
            switchButton.setVisibility(View.VISIBLE);
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode and rebuilds the inputs, which also clears anything
                // typed.
                pwdMode = !pwdMode;
                refreshMode();
            }
        });

        TextView wxLogin = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_wx",
                        "id", mContext.getPackageName()));
        wxLogin.setVisibility(View.GONE);
        if (wechat) {
            wxLogin.setVisibility(View.VISIBLE);
        }
        // Shows loadingDialog, sends an analytics event and hands off to UserServiceManager;
        // success closes this dialog before calling onChannelLogin, while failure only hides the
        // loading dialog and logs, leaving this dialog open.
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                loadingDialog.show();
                LogUtils.d(TAG, "[start wx login] ");
                AnalyticsManager.getInstance().onSdkEvent("wx_login");
                UserServiceManager.getInstance().login(new OnChannelLoginListener() {
                    @Override
                    public void onLoginFailed(int code, String message) {
                        loadingDialog.dismiss();
                        LogUtils.e(TAG, "[wx login failed] code="
                                + code + ",msg="
                                + message);
                    }

                    @Override
                    public void onLoginSuccess(ChannelUserInfo data) {
                        loadingDialog.dismiss();
                        AnalyticsManager.getInstance().onSdkEvent("wx_login_success");
                        LogUtils.d(TAG, "[wx login success] " + data);
                        dismiss();
                        if (listener != null) {
                            listener.onChannelLogin(data);
                        }
                    }
                });
            }
        });

        final TextView guestLogin = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_guest",
                        "id", mContext.getPackageName()));
        guestLogin.setVisibility(View.GONE);
        // Guest login shows only when auto-auth is supported and the dialog is not guest-disabled,
        // switching accounts or re-logging in.
        if (ZeusSDK.getInstance().isSupportAutoAuth()
                && !guestDisabled
                && !switchAccount
                && !reLogin) {
            guestLogin.setVisibility(View.VISIBLE);
        }
        guestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(mContext, "阅读并同意底部相关协议，即可登录游戏", Toast.LENGTH_LONG).show();
                    return;
                }
                // Dismissing first means the listener runs with this dialog already closed; the
                // same order is used on every success path.
                dismiss();
                if (listener != null) {
                    listener.onGuestLogin();
                }
            }
        });

        ImageView closeView = layout.findViewById(mContext.getResources()
                .getIdentifier("zeus_dialog_phone_login_close",
                        "id", mContext.getPackageName()));
        closeView.setVisibility(View.GONE);
        // The close button appears only in cases that have a way out other than logging in: guest
        // disabled, account switch or password update.
        if (guestDisabled || switchAccount || updatePwd) {
            closeView.setVisibility(View.VISIBLE);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    // Shows the code and/or password inputs for the current mode
    private void refreshMode() {
        // Both inputs are cleared on every call, so any typed code or password is discarded;
        // updatePwd takes precedence over pwdMode and leaves the switch button's label and icon
        // untouched.
        if(updatePwd) {
            pwdLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            codeEdit.setText("");
            pwdEdit.setText("");
        } else if (pwdMode) {
            pwdLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            codeEdit.setText("");
            pwdEdit.setText("");
            switchButton.setText("\u9a8c\u8bc1\u7801\u767b\u5f55");
            // The switch button always names the other mode, and its icon is looked up by name on
            // every switch.
            Drawable drawable = mContext.getResources()
                    .getDrawable(mContext.getResources()
                            .getIdentifier("zeus_login_code",
                                    "drawable", mContext.getPackageName()), null);
            switchButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            codeEdit.setText("");
            pwdEdit.setText("");
            switchButton.setText("\u5bc6\u7801\u767b\u5f55");
            Drawable drawable = mContext.getResources()
                    .getDrawable(mContext.getResources()
                            .getIdentifier("zeus_login_pwd",
                                    "drawable", mContext.getPackageName()), null);
            switchButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Shared by the enter button and the auto-submit watcher; loadingDialog stays up until a
     * callback arrives and is dismissed in each branch.
     */
    private void doLogin(String phone, String code, String pwd) {
        loadingDialog.show();
        if(updatePwd) {
            // A successful password update closes the dialog without calling the listener; a
            // failure keeps it open and shows the server message in a toast.
            PhoneLogin.updatePassword(phone, code, pwd, new Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    loadingDialog.dismiss();
                    dismiss();
                    ToastUtils.showToast("密码设置成功");
                }

                @Override
                public void onFailed(int code, String message) {
                    loadingDialog.dismiss();
                    ToastUtils.showToast("密码设置失败:"+message);
                }
            });
            return;
        }
        // bindUid and pwdMode are passed through, leaving PhoneLogin to pick code or password
        // login and whether to bind.
        PhoneLogin.phoneLogin(phone, code, bindUid, pwdMode, pwd, new Callback<AuthResult>() {

            @Override
            public void onSuccess(final AuthResult data) {
                loadingDialog.dismiss();
                // The phone belongs to another account than the one being bound
                if (bindUid > 0 && bindUid != data.getUserId()) {
                    // The user decides: onContinue accepts the returned account and reports it
                    // through onAccountLogin, while onRetry keeps this dialog, clears both fields,
                    // cancels the countdown and re-enables the code button. For example, bindUid
                    // 100 with a returned user id of 200 shows this prompt, and bindUid 0 never
                    // does.
                    tipDialog.setListener(new PhoneLoginTipsDialog.TipsListener() {

                        @Override
                        public void onContinue() {
                            tipDialog.dismiss();
                            dismiss();
                            if (listener != null) {
                                listener.onAccountLogin(data);
                            }
                        }

                        @Override
                        public void onRetry() {
                            tipDialog.dismiss();
                            phoneEdit.setText("");
                            phoneEdit.setFocusable(true);
                            phoneEdit.requestFocus();
                            codeEdit.setText("");
                            handler.removeCallbacksAndMessages(null);
                            codeButton.setBackgroundResource(yellowBgRes);
                            codeButton.setText(codeButtonText);
                            codeButton.setEnabled(true);
                        }

                    }).show();
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onAccountLogin(data);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // A failed login keeps the dialog open so the user can correct the input and try
                // again.
                loadingDialog.dismiss();
                ToastUtils.showToast("登陆失败:"+message);
            }

        });
    }

    protected void showWebPage(String url) {
        // One PrivacyDetailDialog is reused for both links: it is dismissed, pointed at the new
        // URL and shown again, so a second tap replaces the page instead of opening another
        // window.
        if (null != webDialog) {
            webDialog.dismiss();
            webDialog.showUrl(url);
            webDialog.show();
        }
    }

    /**
     * Posts one message a second ahead carrying the remaining seconds; the handler shows it and
     * posts the next. The code button is disabled while counting, so only one chain runs at a
     * time.
     */
    private void startCountdown(int second) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 101;
            // obj carries the seconds as a boxed Integer, which handleMessage unboxes with an int
            // cast.
            msg.obj = second;
            handler.sendMessageDelayed(msg, 1000L);
        }
    }

    // Ticks the resend countdown on the code button once per second
    public class DialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            int what = msg.what;
            if (what == 101) {
                int val = (int) msg.obj;
                if (codeButton != null) {
                    codeButton.setText(String.format("%1$ss", val));
                }
                // At 0 the text briefly reads 0s and is then replaced by the default label, the
                // yellow background and an enabled button.
                if (val > 0) {
                    startCountdown(val - 1);
                } else {
                    if (codeButton != null) {
                        codeButton.setBackgroundResource(yellowBgRes);
                        codeButton.setText(codeButtonText);
                        codeButton.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Returns this so the call can be chained after the constructor; with no listener set, every
     * path still dismisses the dialog but reports nothing.
     */
    public PhoneLoginDialog setListener(LoginListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each path that closes the dialog calls one of these, except a successful password update,
     * which calls none; the retry path of the bind prompt calls none because the dialog stays
     * open.
     */
    public interface LoginListener {
        void onGuestLogin();

        void onAccountLogin(AuthResult auth);

        void onChannelLogin(ChannelUserInfo data);

        void onClose();
    }
}
