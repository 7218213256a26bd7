/*
 * Builds the consent dialog shown before play. In its agreement text and bottom tip, the
 * user-agreement and privacy-policy names become bold, colored links that open the detail dialog;
 * the dialog also has a consent checkbox that may be hidden, plus cancel and start buttons. Start
 * reports onAgree only when the checkbox is checked. Cancel either counts refusals or opens an
 * exit prompt, depending on ZeusSDK.isYunbu. The window is sized from the screen's short and long
 * sides according to the game's orientation, and analytics events record checkbox display, clicks
 * and cancels.
 */
package com.zeus.core.impl.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.exit.ExitTipsDialog;
import com.zeus.core.impl.policy2.PrivacyPolicyInfo;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

public class PrivacyPolicyDialog extends BasePrivacyDialog {


    /**
     * Exit prompt opened by this dialog's cancel button; it is separate from the base class's
     * exitDialog.
     */
    private final ExitTipsDialog exitDialog2;
    /**
     * Number of cancel presses since construction; only the isYunbu branch reads it.
     */
    private int cancelCount;

    public PrivacyPolicyDialog(@NonNull Context context, @NonNull PrivacyPolicyInfo privacyInfo) {
        super(context, privacyInfo);

        exitDialog2 = new ExitTipsDialog(context);
        // Confirming exit closes this dialog and reports onReject. Backing out does nothing, so
        // the consent dialog stays open.
        exitDialog2.setExitListener(new ExitTipsDialog.ExitTipsListener() {
            @Override
            public void onExit() {
                PrivacyPolicyDialog.this.dismiss();
                PrivacyPolicyDialog.this.cancel();
                if (null != listener) {
                    listener.onReject();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * w and h start as the screen's short and long sides and are swapped for a landscape game, so
     * sizing follows the game's orientation rather than whichever way the display metrics report.
     * In landscape, height is 80% of the short side and width is 1.5 times that, capped at 80% of
     * the long side: a 2340 x 1080 screen gives 864 x 1296, under the 1872 cap. In portrait, width
     * is 95% of the short side (1080 gives 1026), and the height keeps the value the window
     * already had.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int w1 = mContext.getResources().getDisplayMetrics().widthPixels;
            int h1 = mContext.getResources().getDisplayMetrics().heightPixels;
            int w = Math.min(w1, h1);
            int h = Math.max(w1, h1);
            if (ZeusSDK.getInstance().isLandscapeGame()) {
                w = Math.max(w1, h1);
                h = Math.min(w1, h1);
            }
            LogUtils.d(TAG, "[PrivacyPolicyDialog] width=" + w + ",height=" + h);
            if (ZeusSDK.getInstance().isLandscapeGame()) { /* 横屏游戏 */
                //高
                lp.height = (int)(h * 0.8);
                //宽根据比例绘制
                lp.width = (int)(lp.height * 1.5);
                //设置最大值不超过屏幕
                lp.width = (int)Math.min(lp.width, w * 0.8);
            } else { /* 竖屏游戏 */
                //宽
                lp.width = (int)(w * 0.95);
            }
            LogUtils.d(TAG, "[PrivacyPolicyDialog] lp.width=" + lp.width + ",lp.height=" + lp.height);
            window.setAttributes(lp);
        }
    }

    /**
     * The layout is built here rather than in the constructor, so the views exist only once the
     * dialog is created, normally on its first show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* ---------------------------------------------- */
        // 1. 设置界面
        /* ---------------------------------------------- */
        LinearLayout privacyLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy", "layout", mContext.getPackageName()), null, false);
        setContentView(privacyLayout);

        /* 是否显示复选框 */
        // 同意选择框容器
        View itemLayout = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox_item", "id", mContext.getPackageName()));
        // 同意选择框
        CheckBox checkBox = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_checkbox", "id", mContext.getPackageName()));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onSdkEvent("privacy_policy_check_box_click");
            }
        });

        // 判断是否显示
        if ((ZeusStorageManager.getInstance().containsKey("privacy_policy_check_box_show")
                && (ZeusStorageManager.getInstance().getBoolean("privacy_policy_check_box_show")))
                || !ZeusSDK.getInstance().isYunbu()) {
            // The checkbox is shown when isYunbu is false, or when the stored
            // privacy_policy_check_box_show flag exists and is true. Otherwise it is hidden and
            // pre-checked, so the start button accepts without any tick.
            itemLayout.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().onSdkEvent("privacy_policy_check_box_show");
        } else {
            // hide
            itemLayout.setVisibility(View.GONE);
            // checked
            checkBox.setChecked(true);
        }

        // 用户协议名称
        String userProtocolName =mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_user", "string", mContext.getPackageName()));
        // 隐私协议名称
        String privacyPolicyName = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy", "string", mContext.getPackageName()));

        // 协议内容
        TextView contentTextView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_content", "id", mContext.getPackageName()));
        // Each agreement name is located by its first occurrence only. A name missing from the
        // text gets no link, and any later mention stays plain.
        String content = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_content", "string", mContext.getPackageName()));
        contentTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod makes the ClickableSpans respond to taps, and the transparent
        // highlight color removes the pressed tint.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder htmlText = new SpannableStringBuilder(content);
        final int color = Color.parseColor("#FFCC03");
        // 设置《用户协议》
        int userIndex = content.indexOf(userProtocolName);
        // The bold, color and click spans cover [index, index + name length): a 6-character name
        // at index 10 covers characters 10 to 15.
        if (userIndex >= 0) {
            // 设置字体粗细、字体颜色和跳转
            htmlText.setSpan(new StyleSpan(Typeface.BOLD), userIndex, userIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            htmlText.setSpan(new ForegroundColorSpan(color), userIndex, userIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            htmlText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    // The URL is read at tap time, so it reflects the SDK's current value. An
                    // empty URL loads nothing, but the detail dialog still opens.
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showDetails(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the link drawn in the same color and removes the default underline.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, userIndex, userIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // 设置《隐私政策》
        int privacyIndex = content.indexOf(privacyPolicyName);
        // Same three spans as above, here for the privacy-policy name.
        if (privacyIndex >= 0) {
            // 设置字体粗细、字体颜色和跳转
            htmlText.setSpan(new StyleSpan(Typeface.BOLD), privacyIndex, privacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            htmlText.setSpan(new ForegroundColorSpan(color), privacyIndex, privacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            htmlText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showDetails(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, privacyIndex, privacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        contentTextView.setText(htmlText);

        // 协议提示
        TextView bottomTipsTextView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_tips", "id", mContext.getPackageName()));
        String bottomTipsContent = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_privacy_policy_tips", "string", mContext.getPackageName()));
        // Tapping the tip text logs the same analytics event as the checkbox click.
        bottomTipsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onSdkEvent("privacy_policy_check_box_click");
            }
        });
        bottomTipsTextView.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        bottomTipsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder bottomTipsText = new SpannableStringBuilder(bottomTipsContent);
        // 设置《用户协议》
        int bottomTipsUserIndex = bottomTipsContent.indexOf(userProtocolName);
        // The bottom tip follows the same first-occurrence rule and spans as the main text.
        if (bottomTipsUserIndex >= 0) {
            // 设置字体粗细、字体颜色和跳转
            bottomTipsText.setSpan(new StyleSpan(Typeface.BOLD), bottomTipsUserIndex, bottomTipsUserIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomTipsText.setSpan(new ForegroundColorSpan(color), bottomTipsUserIndex, bottomTipsUserIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomTipsText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    String url = ZeusSDK.getInstance().getUserProtocolUrl();
                    showDetails(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, bottomTipsUserIndex, bottomTipsUserIndex + userProtocolName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // 设置《隐私政策》
        int bottomTipsPrivacyIndex = bottomTipsContent.indexOf(privacyPolicyName);
        if (bottomTipsPrivacyIndex >= 0) {
            // 设置字体粗细、字体颜色和跳转
            bottomTipsText.setSpan(new StyleSpan(Typeface.BOLD), bottomTipsPrivacyIndex, bottomTipsPrivacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomTipsText.setSpan(new ForegroundColorSpan(color), bottomTipsPrivacyIndex, bottomTipsPrivacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomTipsText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View v) {
                    String url = ZeusSDK.getInstance().getPrivacyPolicyUrl();
                    showDetails(url);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, bottomTipsPrivacyIndex, bottomTipsPrivacyIndex + privacyPolicyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        bottomTipsTextView.setText(bottomTipsText);

        View cancelButtonView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_cancel", "id", mContext.getPackageName()));
        cancelButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().onSdkEvent("privacy_policy_cancel_click");
                // Counted before the branch. With isYunbu, presses 1 and 2 only show a toast;
                // press 3 and every later press dismiss and cancel the dialog and report onReject.
                cancelCount ++;
                if (ZeusSDK.getInstance().isYunbu()) {
                    // 关闭界面,SDK将回调游戏
                    if (cancelCount < 3) {
                        ToastUtils.showCustomToast("需同意才能进入游戏");
                    }  else {
                        PrivacyPolicyDialog.this.dismiss();
                        PrivacyPolicyDialog.this.cancel();
                        if (null != listener) {
                            listener.onReject();
                        }
                    }
                } else {
                    // Otherwise the exit prompt opens, and only if it is not already showing; its
                    // listener decides between rejecting and staying.
                    if (null != exitDialog2 && !exitDialog2.isShowing()) {
                        exitDialog2.show();
                    }
                }
            }
        });
        // 开始游戏按钮
        View startButtonView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_start", "id", mContext.getPackageName()));
        startButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 是否需要勾选判断 */
                if ((checkBox.isChecked())) {
                    // Agreeing only dismisses, while the reject paths also call cancel. Then
                    // onAgree is reported.
                    PrivacyPolicyDialog.this.dismiss();
                    if (null != listener) {
                        listener.onAgree();
                    }
                } else {
                    // The dialog stays open, and a long toast asks the user to read both
                    // agreements and tick the box.
                    Toast.makeText(mContext, "请您仔细阅读《用户协议》和《隐私政策》并勾选，表示您已同意协议内容。", Toast.LENGTH_LONG).show();;
                }
            }
        });
    }
}
