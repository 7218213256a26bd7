/*
 * Builds and shows the user-center dialog. onCreate inflates a layout looked up by name in the
 * host package and fills in the user ID, the app version, the contact rows, the account-binding
 * hint, the policy links, a settings link, a redemption-code link and the close button. Most rows
 * take their text and on/off flags from ZeusStorageManager and are set to GONE when a flag is off
 * or a value is empty. Clickable text is a SpannableStringBuilder carrying a colored
 * ClickableSpan, and it only receives taps because each TextView is given LinkMovementMethod.
 * setContentView triggers onContentChanged, which sizes the window from the display metrics. The
 * activity resolved in the constructor is the one passed to the binding, policy, settings and
 * redemption actions.
 */
package com.zeus.core.impl.panel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.cdkey.api.OnUseCdKeyListener;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.cdkeys.CdKeyHelper;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.core.impl.utils.ZeusUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

/**
 * Dialog whose whole content is wired once in onCreate. It keeps no state beyond the activity used
 * to launch follow-up screens.
 */
public class UserCenterDialog extends BaseDialog {

    /**
     * Activity handed to every follow-up screen opened from this dialog. It may differ from
     * mContext when the dialog was built from a non-Activity context.
     */
    private Activity activity;

    public UserCenterDialog(Context context, boolean landscape) {
        super(context, landscape);
        // A plain Context cannot host the screens opened from the links, so the platform's current
        // activity is used instead. That activity may be null if the platform has none.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The window is null before the dialog is attached, so resizing is skipped in that case.
        // Only the width is changed, and the height stays as the layout and theme define it.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Landscape width is 1.5 times 80% of the screen height, capped at 80% of the screen
            // width. For a 2340x1080 screen: height = 864, 864*1.5 = 1296, cap = 1872, so the
            // width is 1296. In portrait on a screen 1080 wide the width is 1080*0.95 = 1026.
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                params.width = Math.min((int) (height * 1.5), (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
            } else {
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.95);
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout root must be a LinearLayout or the cast throws. It is inflated with no parent
        // and then passed to setContentView, so the window supplies the layout params.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(mContext.getResources().getIdentifier("zeus_dialog_user_center", "layout", mContext.getPackageName()), null, false);
        setContentView(layout);

        // One color shared by every ForegroundColorSpan and every updateDrawState below. Each
        // anonymous span captures it, which is why it is final.
        final int color = Color.parseColor("#FFCC03");
        // A single stored flag gates the group, chat, phone, link and email rows. The channel row
        // has its own switch.
        final boolean needkefu = ZeusStorageManager.getInstance().getBoolean("kefu");

        TextView idText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_id", "id", mContext.getPackageName()));
        // Shows the user ID, plus the channel name in parentheses when the channelsign flag is set
        // (see UserCenterHelper.getUserIdText).
        idText.setText(UserCenterHelper.getUserIdText());
        int resId = mContext.getResources().getIdentifier("zeus_ic_copy", "drawable", mContext.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and then the row just shows no
        // icon.
        if (resId != 0) {
            Drawable drawable = mContext.getResources().getDrawable(resId);
            if (drawable != null) {
                // setCompoundDrawables uses the drawable's bounds as given, so they are set first:
                // 24dp converted to pixels, for example 72px at density 3.0.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, mContext.getResources().getDisplayMetrics());
                drawable.setBounds(0, 0, size, size);
                idText.setCompoundDrawables(null, null, drawable, null);
            }
        }
        idText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the raw app user ID, without the channel suffix that may be
                // displayed. The toast appears only when copyText reports success.
                if (ZeusUtils.copyText("用户ID", ZeusSDK.getInstance().getAppUserId() + "")) {
                    ToastUtils.showToast("复制成功");
                }
            }
        });

        TextView versionText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_version", "id", mContext.getPackageName()));
        versionText.setText(AppUtils.getAppVersionName(getContext()));

        View qqGroupItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group_item", "id", mContext.getPackageName()));
        // Each contact row is forced visible first, then set to GONE in its else branch when it
        // has nothing to show. Its visibility therefore never depends on the layout file.
        qqGroupItem.setVisibility(View.VISIBLE);

        TextView qqGroupText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_group", "id", mContext.getPackageName()));
        // A transparent highlight stops LinkMovementMethod from painting a colored block over the
        // link while it is pressed.
        qqGroupText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the TextView never routes touches to the ClickableSpan, and
        // taps would do nothing.
        qqGroupText.setMovementMethod(LinkMovementMethod.getInstance());
        qqGroupText.setVisibility(View.VISIBLE);

        final String qqGroupNumber = ZeusStorageManager.getInstance().getString("qqgroup_number");
        if (!TextUtils.isEmpty(qqGroupNumber) && needkefu) {
            // A string's indexOf of itself is 0, so both spans run from 0 to the full length and
            // the whole number is colored and clickable.
            int index = qqGroupNumber.indexOf(qqGroupNumber);
            SpannableStringBuilder spannable = new SpannableStringBuilder(qqGroupNumber);
            // SPAN_INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but not at
            // its end. It only matters if the text is edited later.
            spannable.setSpan(new ForegroundColorSpan(color), index, index + qqGroupNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The group key is read when the user taps, not when the dialog is built, so a
                    // value stored after opening is still used. An empty key makes the tap do
                    // nothing.
                    String key = ZeusStorageManager.getInstance().getString("qqgroup_key");
                    if (!TextUtils.isEmpty(key)) {
                        ZeusPlatform.getInstance().joinQQGroup(key);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // ClickableSpan would otherwise draw in the theme's link color. Setting the
                    // color here keeps the link the same shared color as the ForegroundColorSpan.
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, index, index + qqGroupNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            qqGroupText.setText(spannable);
        } else {
            qqGroupItem.setVisibility(View.GONE);
        }

        View qqChannelItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_channel_item", "id", mContext.getPackageName()));
        qqChannelItem.setVisibility(View.VISIBLE);

        TextView qqChannelText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_channel", "id", mContext.getPackageName()));
        qqChannelText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        qqChannelText.setMovementMethod(LinkMovementMethod.getInstance());
        qqChannelText.setVisibility(View.VISIBLE);

        // This row is shown only when qq_channel_switch is true and qq_channel_url is non-empty.
        // needkefu plays no part here.
        boolean qqChannelSwitch = ZeusStorageManager.getInstance().getBoolean("qq_channel_switch");
        // Fixed label. The stored URL is never displayed, only opened on tap.
        String qqChannelNumber = "加入频道";
        final String qqChannelUrl = ZeusStorageManager.getInstance().getString("qq_channel_url");
        if (!TextUtils.isEmpty(qqChannelUrl) && qqChannelSwitch) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(qqChannelNumber);
            spannable.setSpan(new ForegroundColorSpan(color), 0, qqChannelNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZeusUtils.openURL(qqChannelUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, 0, qqChannelNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            qqChannelText.setText(spannable);
        } else {
            qqChannelItem.setVisibility(View.GONE);
        }

        View qqKefuItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu_item", "id", mContext.getPackageName()));
        qqKefuItem.setVisibility(View.VISIBLE);

        // Same visible-then-GONE pattern as the group row.
        TextView qqKefuText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_qq_kefu", "id", mContext.getPackageName()));
        qqKefuText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        qqKefuText.setMovementMethod(LinkMovementMethod.getInstance());
        qqKefuText.setVisibility(View.VISIBLE);

        final String qqNumber = ZeusStorageManager.getInstance().getString("kefuqq");
        // The stored number is both the displayed text and the argument given to skipQQChat when
        // tapped.
        if (!TextUtils.isEmpty(qqNumber) && needkefu) {
            int index = qqNumber.indexOf(qqNumber);
            SpannableStringBuilder spannable = new SpannableStringBuilder(qqNumber);
            spannable.setSpan(new ForegroundColorSpan(color), index, index + qqNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZeusPlatform.getInstance().skipQQChat(qqNumber);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, index, index + qqNumber.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            qqKefuText.setText(spannable);
        } else {
            qqKefuItem.setVisibility(View.GONE);
        }

        View phoneKefuItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu_item", "id", mContext.getPackageName()));
        phoneKefuItem.setVisibility(View.VISIBLE);

        TextView phoneKefuText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_phone_kefu", "id", mContext.getPackageName()));
        phoneKefuText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        phoneKefuText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneKefuText.setVisibility(View.VISIBLE);

        String tel = ZeusStorageManager.getInstance().getString("kefutel");
        // An empty kefutel value is replaced with a built-in default. The emptiness check below
        // therefore always passes, and the row's visibility depends only on needkefu.
        if (TextUtils.isEmpty(tel)) {
            tel = "010000000000";
        }
        if (!TextUtils.isEmpty(tel) && needkefu) {
            int index = tel.indexOf(tel);
            SpannableStringBuilder spannable = new SpannableStringBuilder(tel);
            spannable.setSpan(new ForegroundColorSpan(color), index, index + tel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // tel is reassigned above, so it is not effectively final. The anonymous span needs
            // this final copy to capture the number.
            final String finalTel = tel;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZeusPlatform.getInstance().callPhone(finalTel);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, index, index + tel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            phoneKefuText.setText(spannable);
        } else {
            phoneKefuItem.setVisibility(View.GONE);
        }

        // Unlike the other contact rows, this row is not forced visible here. It keeps its layout
        // visibility unless the else branch hides it.
        View wxKefuItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_wx_kefu_item", "id", mContext.getPackageName()));

        TextView wxKefuText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_wx_kefu", "id", mContext.getPackageName()));
        wxKefuText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        wxKefuText.setMovementMethod(LinkMovementMethod.getInstance());
        wxKefuText.setVisibility(View.VISIBLE);

        final String wechatLink = ZeusStorageManager.getInstance().getString("kefuwx");
        // The literal string "false" stored under kefuwx counts as off, the same as an empty
        // value.
        if (!TextUtils.isEmpty(wechatLink) && !"false".equals(wechatLink) && needkefu) {
            String textTitle = "联系客服";
            SpannableStringBuilder spannable = new SpannableStringBuilder(textTitle);
            spannable.setSpan(new ForegroundColorSpan(color), 0, textTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    // NEW_TASK lets the view intent start from a widget context that may not be an
                    // Activity. A link that no installed app can handle opens nothing.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(wechatLink));
                    try {
                        // The intent is started from the tapped widget's context. A link that no
                        // installed app can handle is logged at warning level and the tap does
                        // nothing else.
                        widget.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.w(TAG, "[open kefu link failed] " + e);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, 0, textTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            wxKefuText.setText(spannable);
        } else {
            wxKefuItem.setVisibility(View.GONE);
        }

        View emailKefuItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu_item", "id", mContext.getPackageName()));
        emailKefuItem.setVisibility(View.VISIBLE);

        TextView emailKefuText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_email_kefu", "id", mContext.getPackageName()));
        String mail = ZeusStorageManager.getInstance().getString("kefumail");
        if (TextUtils.isEmpty(mail)) {
            // An empty kefumail value falls back to a built-in address.
            mail = "kefu@support.example";
        }
        // The text is set whether or not the row ends up hidden. needkefu alone decides between
        // showing the text and hiding the whole row.
        emailKefuText.setText(mail);
        if (needkefu) {
            emailKefuText.setVisibility(View.VISIBLE);
        } else {
            emailKefuItem.setVisibility(View.GONE);
        }

        View accountItem = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_account_item", "id", mContext.getPackageName()));
        // Hidden by default. It becomes visible only when auto-login is available, and only then
        // is its text built.
        accountItem.setVisibility(View.GONE);
        if (LoginHelper.isAutoLoginAvailable()) {
            accountItem.setVisibility(View.VISIBLE);
            TextView accountText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_account_bind", "id", mContext.getPackageName()));
            accountText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
            accountText.setMovementMethod(LinkMovementMethod.getInstance());
            accountText.setVisibility(View.VISIBLE);

            String title1 = "建议尽快绑定";
            SpannableStringBuilder spannable = new SpannableStringBuilder(title1);
            // The title is six characters, and the span [4, 6) colors and links only its last two.
            // Changing the title means recomputing these offsets, or the span may overrun the text
            // and throw.
            spannable.setSpan(new ForegroundColorSpan(color), 4, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Binding runs against the resolved activity, not mContext.
                    LoginHelper.bindAccount(activity, new OnLoginListener() {
                        @Override
                        public void onLoginSuccess(UserInfo userInfo) {

                        }

                        @Override
                        public void onLoginFailed(int i, String s) {

                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(true);
                }
            }, 4, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            accountText.setText(spannable);
        }

        TextView userDocText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_protocol", "id", mContext.getPackageName()));
        userDocText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        userDocText.setMovementMethod(LinkMovementMethod.getInstance());
        // Policy link labels come from string resources found by name. A name that does not
        // resolve makes getString fail.
        String userDocTemp = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_settings_policy_user", "string", mContext.getPackageName()));
        // As with the contact rows, the index is 0 and the link covers the whole label.
        int index1 = userDocTemp.indexOf(userDocTemp);
        SpannableStringBuilder spannable1 = new SpannableStringBuilder(userDocTemp);
        spannable1.setSpan(new ForegroundColorSpan(color), index1, index1 + userDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping opens the user protocol on the resolved activity and leaves this dialog
                // open.
                PrivacyPolicyManager.showUserProtocol(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, index1, index1 + userDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        userDocText.setText(spannable1);

        TextView privacyDocText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_policy", "id", mContext.getPackageName()));
        privacyDocText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        privacyDocText.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyDocTemp = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_settings_policy", "string", mContext.getPackageName()));
        int index2 = privacyDocTemp.indexOf(privacyDocTemp);
        SpannableStringBuilder spannable2 = new SpannableStringBuilder(privacyDocTemp);
        spannable2.setSpan(new ForegroundColorSpan(color), index2, index2 + privacyDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicyManager.showPrivacyPolicy(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, index2, index2 + privacyDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyDocText.setText(spannable2);

        TextView thirdPartyDocText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_third_party", "id", mContext.getPackageName()));
        // Hidden unless isYunbu is true. The span is built either way, so it is ready if the view
        // is shown later.
        thirdPartyDocText.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            thirdPartyDocText.setVisibility(View.VISIBLE);
        }
        thirdPartyDocText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        thirdPartyDocText.setMovementMethod(LinkMovementMethod.getInstance());
        String thirdPartyDocTemp = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_settings_third_sdk", "string", mContext.getPackageName()));
        int index3 = thirdPartyDocTemp.indexOf(thirdPartyDocTemp);
        SpannableStringBuilder spannable3 = new SpannableStringBuilder(thirdPartyDocTemp);
        spannable3.setSpan(new ForegroundColorSpan(color), index3, index3 + thirdPartyDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicyManager.showThirdSdkDetail(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, index3, index3 + thirdPartyDocTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        thirdPartyDocText.setText(spannable3);

        TextView infoListText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_info_list", "id", mContext.getPackageName()));
        // Same isYunbu gating as the third-party link above.
        infoListText.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            infoListText.setVisibility(View.VISIBLE);
        }
        infoListText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        infoListText.setMovementMethod(LinkMovementMethod.getInstance());
        String infoListTemp = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_settings_user_info_list", "string", mContext.getPackageName()));
        int index4 = infoListTemp.indexOf(infoListTemp);
        SpannableStringBuilder spannable4 = new SpannableStringBuilder(infoListTemp);
        spannable4.setSpan(new ForegroundColorSpan(color), index4, index4 + infoListTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyPolicyManager.showUserInfoListPolicy(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, index4, index4 + infoListTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        infoListText.setText(spannable4);

        TextView settingsText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_settings", "id", mContext.getPackageName()));
        settingsText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        settingsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Label for the link that swaps this dialog for the settings dialog.
        String settingsTemp = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_user_center_more_settings", "string", mContext.getPackageName()));
        int index5 = settingsTemp.indexOf(settingsTemp);
        SpannableStringBuilder spannable5 = new SpannableStringBuilder(settingsTemp);
        spannable5.setSpan(new ForegroundColorSpan(color), index5, index5 + settingsTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Order on tap: log the click, close this dialog, show SettingsDialog on the same
                // activity, then log that it was shown.
                AnalyticsManager.getInstance().onSdkEvent("click_settings");
                dismiss();
                new SettingsDialog(activity).show();
                AnalyticsManager.getInstance().onSdkEvent("show_settings");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, index5, index5 + settingsTemp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        settingsText.setText(spannable5);

        TextView cdKeyText = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_cdkey", "id", mContext.getPackageName()));
        cdKeyText.setVisibility(View.GONE);
        cdKeyText.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        cdKeyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The redemption link stays GONE unless userCenterCdKey is stored as true. Its span is
        // still built either way.
        if (ZeusStorageManager.getInstance().getBoolean("userCenterCdKey")) {
            cdKeyText.setVisibility(View.VISIBLE);
        }
        String cdKeyTitle = "兑换码";
        SpannableStringBuilder spannable6 = new SpannableStringBuilder(cdKeyTitle);
        spannable6.setSpan(new ForegroundColorSpan(color), 0, cdKeyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable6.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Redemption opens its own dialog on the resolved activity. This dialog stays open
                // behind it.
                CdKeyHelper.useCdKeyInDialog(activity, new OnUseCdKeyListener() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(int i, String s) {

                    }
                });
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, cdKeyTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        cdKeyText.setText(spannable6);

        ImageView closeImg = layout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_user_center_close", "id", mContext.getPackageName()));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does nothing else; no result is reported to a caller.
                dismiss();
            }
        });
    }
}
