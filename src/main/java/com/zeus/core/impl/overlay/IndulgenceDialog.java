/*
 * Gives a tester one dialog from which each indulgence prompt can be raised on demand. The layout,
 * theme, view ids and strings are all looked up by resource name at run time, from the package of
 * the context the dialog is built with. Every button first dismisses this dialog and then hands
 * off: some fill an IndulgenceInfo and pass it to IndulgenceManager.showDialog, one opens the
 * real-name certification activity, and the rest pass formatted text to
 * IndulgenceManager.showPayNotice. onContentChanged sizes the window from the display, using
 * mLandscape and mContext inherited from BaseDialog.
 */
package com.zeus.core.impl.overlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zeus.core.impl.indulgence.IndulgenceInfo;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.realname.api.OnRealNameCertificationListener;

public class IndulgenceDialog extends BaseDialog {

    /**
     * The theme id comes from its name via getIdentifier, which returns 0 when no such style
     * exists in the context's package.
     */
    public IndulgenceDialog(Context context) {
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);
    }

    /**
     * Sizes the window to a 1.5 aspect ratio, capped at 80% of the other screen side. Landscape on
     * a 2340x1080 display: height = 1080*0.9 = 972, width = min(972*1.5 = 1458, 2340*0.8 = 1872) =
     * 1458. Portrait on 1080x2340: width = 972, height = min(1458, 1872) = 1458; on a squatter
     * 1080x1500 screen the height cap wins at 1200.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // getWindow can be null before the dialog has a window, so sizing is skipped then.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (mLandscape) {
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9);
                // Math.min mixes a double with an int, so the result is a double and needs the
                // outer cast; the fractional part is dropped, not rounded.
                layoutParams.width = (int) Math.min(height * 1.5, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
                layoutParams.height = height;
            } else {
                layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.height = (int) Math.min(layoutParams.width * 1.5, (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8));
            }
            // Edits to the attributes object take effect only once they are set back on the
            // window.
            window.setAttributes(layoutParams);
        }

    }

    /**
     * Inflates the debug layout and wires each button; each handler dismisses first so the prompt
     * it raises is not left behind this dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no parent during inflation, the root's own layout params are not applied; window
        // size comes from onContentChanged instead.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug", "layout", mContext.getPackageName()), null, false);
        setContentView(rootView);
        // Every id named here must exist in the layout: getIdentifier yields 0 for an unknown
        // name, findViewById then returns null, and the following setOnClickListener throws.
        ImageView close = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_close", "id", mContext.getPackageName()));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button button1 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn1", "id", mContext.getPackageName()));
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Prompt for a user without certification: the certification entry is offered,
                // update info hidden, and the game is set to exit.
                IndulgenceInfo info = new IndulgenceInfo();
                info.setShowCertification(true);
                info.setShowUpdateInfo(false);
                info.setExitGame(true);
                info.setNoticeUrl("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice2.html");
                info.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_not_certification", "string", mContext.getPackageName())));
                info.setTips2(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_real_name_tips", "string", mContext.getPackageName())));
                // Title is left unset here, unlike button3 and button5.
                IndulgenceManager.showDialog(info);
            }
        });

        Button button2 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn2", "id", mContext.getPackageName()));
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The null is cast so the call binds to the signature taking this listener type;
                // nothing is told the certification result.
                RealNameCertification.showCertificationActivity((OnRealNameCertificationListener) null);
            }
        });

        Button button3 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn3", "id", mContext.getPackageName()));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Certified-user prompt that does not exit the game, with its own title and the
                // general tips string.
                IndulgenceInfo info = new IndulgenceInfo();
                info.setShowCertification(false);
                info.setShowUpdateInfo(false);
                info.setExitGame(false);
                info.setNoticeUrl("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice2.html");
                info.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                info.setTitle("纳入防沉迷系统提示");
                info.setTips2(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_tips", "string", mContext.getPackageName())));
                IndulgenceManager.showDialog(info);
            }
        });

        Button button4 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn4", "id", mContext.getPackageName()));
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same content as button3 but exits the game and sets neither a title nor a second
                // tips line.
                IndulgenceInfo info = new IndulgenceInfo();
                info.setShowCertification(false);
                info.setShowUpdateInfo(false);
                info.setExitGame(true);
                info.setNoticeUrl("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice2.html");
                info.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                IndulgenceManager.showDialog(info);
            }
        });

        Button button5 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn5", "id", mContext.getPackageName()));
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Certified-user prompt that exits the game, with its own title and a
                // remainder-time tips line.
                IndulgenceInfo info = new IndulgenceInfo();
                info.setShowCertification(false);
                info.setShowUpdateInfo(false);
                info.setExitGame(true);
                info.setNoticeUrl("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.sdk-host.example/publishers/docs/zeus_indulgence_notice2.html");
                info.setContent(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_time_section_content_certification", "string", mContext.getPackageName())));
                info.setTitle("未成年人防沉迷提示");
                // The remainder-time string is formatted with 0 as its only argument.
                info.setTips2(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_remainder_time_tips", "string", mContext.getPackageName())), 0));
                IndulgenceManager.showDialog(info);
            }
        });

        Button button6 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn6", "id", mContext.getPackageName()));
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The juveniles pay string is formatted with two arguments: a number, here "8",
                // and a sentence saying payment is currently not allowed.
                IndulgenceManager.showPayNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "8", "您当前不允许进行付费操作"));
            }
        });

        Button button7 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn7", "id", mContext.getPackageName()));
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes "16" with a message giving a single-payment limit of 50 yuan and a
                // monthly limit of 200 yuan.
                IndulgenceManager.showPayNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "16", "单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币，您当前无法进行付费操作"));
            }
        });

        Button button8 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn8", "id", mContext.getPackageName()));
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Takes exactly the same arguments as button7, so both buttons raise the same
                // notice.
                IndulgenceManager.showPayNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "16", "单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币，您当前无法进行付费操作"));
            }
        });

        Button button9 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn9", "id", mContext.getPackageName()));
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passes "18" with single-payment and monthly limits of 100 and 400 yuan.
                IndulgenceManager.showPayNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "18", "单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币，您当前无法进行付费操作"));
            }
        });

        Button button10 = rootView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_indulgence_debug_btn10", "id", mContext.getPackageName()));
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same arguments as button9.
                IndulgenceManager.showPayNotice(String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_pay_content_juveniles", "string", mContext.getPackageName())), "18", "单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币，您当前无法进行付费操作"));
            }
        });
    }

}
