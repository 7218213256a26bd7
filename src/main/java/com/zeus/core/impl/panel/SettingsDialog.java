/*
 * Builds a full-screen settings panel whose rows are shown or hidden based on login state, SDK
 * flags and stored switches, and where each tap opens another dialog or manager screen. onCreate
 * works top to bottom: it hides each row first and reveals it only if its check passes, so a
 * failed or false check always leaves the row hidden. The account section header is shown for
 * isYunbu and hidden again when none of its four sub-rows is enabled. Common questions are fetched
 * in the background into the questions field, which the question row passes to
 * CommonQuestionDialog when tapped.
 */
package com.zeus.core.impl.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account.AccountHelper;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.faq.CommonQuestionDialog;
import com.zeus.core.impl.feedback.SubmitQuestionDialog;
import com.zeus.core.impl.login.LoginHelper;
import com.zeus.core.impl.login2.PhoneLoginDialog;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.user.api.OnLoginListener;
import com.zeus.user.api.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingsDialog extends BaseDialog {

    /**
     * Uses the given context when it is an Activity, otherwise ZeusPlatform's current Activity.
     * Every sub-dialog and manager call below receives this Activity.
     */
    private final Activity activity;
    /**
     * Raw list, filled only by the loadCommonQuestions callback. It is refilled in place with
     * clear and addAll, so the same object is always the one passed to CommonQuestionDialog.
     */
    private List questions = new ArrayList<>();

    public SettingsDialog(Context context) {
        // The theme is resolved by name at runtime. If the style is missing, getIdentifier returns
        // 0.
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_settings", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);
        Window window = this.getWindow();
        if (window != null) {
            // Removing the decor padding and setting both dimensions to -1 (MATCH_PARENT) makes
            // the content fill the whole screen.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(-1, -1);
        }

        // 关闭
        View closeBtn = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_close", "id", mContext.getPackageName()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel after dismiss still delivers the cancel event, so any OnCancelListener
                // set on this dialog runs as well as the dismiss listener.
                dismiss();
                cancel();
            }
        });

        // 用户协议
        View userPolicyItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_policy_user", "id", mContext.getPackageName()));
        // Hidden here and not revealed anywhere in onCreate. A tap would open the user protocol
        // for the resolved activity.
        userPolicyItem.setVisibility(View.GONE);
        userPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyManager.showUserProtocol(activity);
            }
        });

        // 隐私政策
        View policyItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_policy", "id", mContext.getPackageName()));
        // Hidden the same way as the user protocol row. Its listener opens the privacy policy.
        policyItem.setVisibility(View.GONE);
        policyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyManager.showPrivacyPolicy(activity);
            }
        });

        // 三方SDK
        View thirdSdkItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_third_sdk", "id", mContext.getPackageName()));
        // Also hidden from the start. Its listener opens the third-party SDK details screen.
        thirdSdkItem.setVisibility(View.GONE);
        thirdSdkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyManager.showThirdSdkDetail(activity);
            }
        });

        // 个性化推荐
        View personalizedItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized", "id", mContext.getPackageName()));
        // Hidden only when the key exists and is false. A missing key leaves the row as the layout
        // declares it.
        if (ZeusStorageManager.getInstance().containsKey("personalized_switch") && !ZeusStorageManager.getInstance().getBoolean("personalized_switch")) {
            personalizedItem.setVisibility(View.GONE);
        }
        TextView personalizedText = (TextView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized_text", "id", mContext.getPackageName()));
        personalizedText.setText(ZeusStorageManager.getInstance().getString("personalized_text"));
        final ImageView personalizedSwitch = (ImageView) contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_personalized_switch", "id", mContext.getPackageName()));
        UserCenterHelper.updatePersonalizedIcon(personalizedSwitch);
        personalizedSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then refresh, so the icon shows the new state. Reversing the order
                // would leave the icon one step behind.
                UserCenterHelper.togglePersonalized();
                UserCenterHelper.updatePersonalizedIcon(personalizedSwitch);
            }
        });

        // 账号管理
        View accountItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_item", "id", mContext.getPackageName()));
        accountItem.setVisibility(View.GONE);
        // The header is revealed here for isYunbu, but it can be hidden again below if all four
        // account sub-rows turn out disabled.
        if (ZeusSDK.getInstance().isYunbu()) {
            accountItem.setVisibility(View.VISIBLE);
        }
        // 账号绑定
        final View bindAccountItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_bind_account", "id", mContext.getPackageName()));
        bindAccountItem.setVisibility(View.GONE);
        boolean bindEnable = LoginHelper.isAutoLoginAvailable();
        if (bindEnable) {
            bindAccountItem.setVisibility(View.VISIBLE);
        }
        bindAccountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks are empty, so the bind result is ignored and this dialog stays
                // open either way.
                LoginHelper.bindAccount(activity, new OnLoginListener() {
                    @Override
                    public void onLoginSuccess(UserInfo info) {
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                    }
                });
            }
        });
        // 修改密码
        final View updatePwdItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_update_pwd", "id", mContext.getPackageName()));
        updatePwdItem.setVisibility(View.GONE);
        // The && chain short-circuits, so getSession is checked for null before getPhone is called
        // on it. Moving the phone check earlier could throw when there is no session.
        boolean updatePwdEnable = LoginHelper.isPhoneLogin() && LoginManager.isAuth() && LoginManager.isDependableUserId() && LoginManager.getSession() != null && !TextUtils.isEmpty(LoginManager.getSession().getPhone());
        if (updatePwdEnable) {
            updatePwdItem.setVisibility(View.VISIBLE);
        }
        updatePwdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the phone login dialog with fixed arguments; this dialog stays open
                // beneath it.
                new PhoneLoginDialog(activity, 0L, false, false, false, true).show();
            }
        });
        // 账号切换
        View switchAccountItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_switch", "id", mContext.getPackageName()));
        switchAccountItem.setVisibility(View.GONE);
        // Needs an authenticated login and switch support from LoginHelper. Both are read once
        // here, so the row does not update if the state changes while open.
        boolean accountSwitchEnable = LoginManager.isAuth() && LoginHelper.isSwitchAccountSupported();
        if (accountSwitchEnable) {
            switchAccountItem.setVisibility(View.VISIBLE);
        }
        switchAccountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.showAccountSwitch(activity, true, new OnLoginListener() {
                    @Override
                    public void onLoginSuccess(UserInfo info) {
                        // A successful switch closes settings so stale account rows are not left
                        // on screen. A failure leaves it open.
                        dismiss();
                    }

                    @Override
                    public void onLoginFailed(int code, String msg) {
                    }
                });
            }
        });
        // 账号销毁
        View destroyItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_account_destroy", "id", mContext.getPackageName()));
        destroyItem.setVisibility(View.GONE);
        // All three must hold: logged in, isYunbu, and the stored "show_account_destroy" flag. A
        // missing flag reads as false here.
        boolean destroyEnable = LoginManager.isAuth() && ZeusSDK.getInstance().isYunbu() && ZeusStorageManager.getInstance().getBoolean("show_account_destroy");
        if (destroyEnable) {
            destroyItem.setVisibility(View.VISIBLE);
        }
        destroyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.showAccountDestroy(activity);
            }
        });
        // Runs after the isYunbu reveal, so it wins. For example, with isYunbu true but no login
        // and no bind option, the header ends up hidden.
        if (!bindEnable && !accountSwitchEnable && !destroyEnable && !updatePwdEnable) {
            accountItem.setVisibility(View.GONE);
        }

        // 客服
        View kefuItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_kefu_item", "id", mContext.getPackageName()));
        // Support section header, shown only for isYunbu. It has no click handler of its own.
        kefuItem.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            kefuItem.setVisibility(View.VISIBLE);
        }
        // 常见问题
        final View questionItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_common_question", "id", mContext.getPackageName()));
        questionItem.setVisibility(View.GONE);
        if (ZeusSDK.getInstance().isYunbu()) {
            questionItem.setVisibility(View.VISIBLE);
            // The request is made only for isYunbu. A null or empty result, or a failure, keeps
            // the list as it was (empty at first), so the earlier contents are never wiped.
            ServerApi.loadCommonQuestions(new Callback<List>() {
                @Override
                public void onSuccess(List list) {
                    if (list != null && list.size() > 0) {
                        questions.clear();
                        questions.addAll(list);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            });
        }
        // Attached even when the row is hidden. A tap before loading finishes passes the list in
        // whatever state it is at that moment, possibly empty.
        questionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the dialog opens, so it is recorded on every
                // tap.
                AnalyticsManager.getInstance().onSdkEvent("click_common_question_item");
                new CommonQuestionDialog(activity, questions).show();
            }
        });
        // 问题提交
        final View submitItem = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_submit_question", "id", mContext.getPackageName()));
        submitItem.setVisibility(View.GONE);
        // Needs both isYunbu and the stored "kefu_submit_question" flag. A missing flag keeps the
        // row hidden.
        if (ZeusSDK.getInstance().isYunbu() && ZeusStorageManager.getInstance().getBoolean("kefu_submit_question")) {
            submitItem.setVisibility(View.VISIBLE);
        }
        submitItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onSdkEvent("click_submit_question_item");
                new SubmitQuestionDialog(activity).show();
            }
        });

        // 隐藏QQ频道按钮
        contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_settings_qq_channel", "id", mContext.getPackageName())).setVisibility(View.GONE);
    }

}
