/*
 * Shows an anti-addiction notice dialog whose title, body, tip rows and buttons are filled from an
 * IndulgenceInfo when onCreate runs. Views and strings are found by resource name at runtime. Each
 * button dismisses the dialog and then calls one of the Listener callbacks. Two phrases in the
 * body, taken from string resources, are coloured and made tappable, and a tap opens the matching
 * notice URL in a shared PrivacyDetailsDialog if a network is available. onContentChanged sizes
 * the window as a fraction of the screen, based on orientation. Each click handler reads the
 * listener when the click happens, so setListener only has to be called before the user taps.
 */
package com.zeus.core.impl.indulgence2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zeus.core.impl.indulgence.IndulgenceInfo;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

/**
 * @desc: 防沉迷信息弹窗
 */
public class IndulgenceDialog extends BaseDialog {

    /**
     * May be null; every use in onCreate checks for null first, and the layout's default text and
     * visibility are kept when it is null.
     */
    private IndulgenceInfo info;
    /**
     * Built once in the constructor and reused for every link tap, so repeated taps reload one
     * dialog instead of stacking new ones.
     */
    private PrivacyDetailsDialog detailsDialog;
    /**
     * Null means the buttons only dismiss the dialog.
     */
    private Listener listener;

    public IndulgenceDialog(Context context, IndulgenceInfo info) {
        this(context, false, info);
    }

    public IndulgenceDialog(Context context, boolean landscape,IndulgenceInfo info) {
        super(context, landscape);
        this.info = info;
        LogUtils.d(TAG,"[IndulgenceInfo] " + info);
        // Uses the one-argument constructor, so the details dialog is always landscape, whatever
        // this dialog's orientation is.
        detailsDialog = new PrivacyDetailsDialog(context);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Landscape: height is 90% of screen height, and width is the smaller of 1.5 times
            // that height and 80% of screen width. For a 2340x1080 screen: height 972, width
            // min(1458, 1872) = 1458.
            if (mLandscape){
                int width,height;
                height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9);
                width = (int) Math.min(height * 1.5,(int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
                layoutParams.width = width;
                layoutParams.height = height;
            } else{
                // Portrait: width is 90% of screen width, and height is the smaller of 1.5 times
                // that width and 80% of screen height. For 1080x2340: width 972, height min(1458,
                // 1872) = 1458.
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.width = width;
                layoutParams.height = (int) Math.min(width * 1.5,(int)(mContext.getResources().getDisplayMetrics().heightPixels * 0.8));
            }
            window.setAttributes(layoutParams);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout name must exist in the host package's resources, because getIdentifier
        // returns 0 for an unknown name.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence", "layout",mContext.getPackageName()), null, false);
        setContentView(layout);

        TextView tvTitle = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_title", "id",mContext.getPackageName()));
        if (info != null && !TextUtils.isEmpty(info.getTitle())){
            tvTitle.setText(info.getTitle());
        }

        View ivClose = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_close", "id",mContext.getPackageName()));
        // When the game must exit, the close view is hidden so the user cannot leave that way; the
        // listener below is still attached.
        if (info != null && info.isExitGame()){
            ivClose.setVisibility(View.GONE);
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });

        // 下一步
        TextView tvNext = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_next","id",mContext.getPackageName()));

        // Both labels are resolved once, so the click handler can compare them with the button's
        // current text.
        final String toRealName = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_to_real_name", "string", mContext.getPackageName()));
        final String exitGame = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_exit_game", "string", mContext.getPackageName()));

        // The certification label takes priority when both flags are set. If neither flag is set,
        // the button keeps its layout text.
        if (info != null) {
            if (info.isShowCertification()) {
                tvNext.setText(toRealName);
            } else if (info.isExitGame()) {
                tvNext.setText(exitGame);
            }
        }

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog does not stack it under this one.
                dismiss();
                // The choice is made from the displayed label, not from the flags. Only text equal
                // to toRealName calls onConfirm. The exit-game label or the layout default calls
                // cancel; for example, with certification off and exitGame on, the label is
                // exitGame and cancel runs.
                String next = tvNext.getText().toString();
                if (!TextUtils.isEmpty(next) && next.equals(toRealName)) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                } else {
                    if (listener != null) {
                        listener.cancel();
                    }
                }
            }
        });

        // 完善信息
        TextView tvUpdateInfo = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_update_info","id",mContext.getPackageName()));
        // Hidden by default and shown only when the info asks for it.
        tvUpdateInfo.setVisibility(View.GONE);
        if (info != null && info.isShowUpdateInfo()) {
            tvUpdateInfo.setVisibility(View.VISIBLE);
        }

        tvUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onUpdateInfo();
                }
            }
        });

        TextView tvContent = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_content","id",mContext.getPackageName()));
        // Without LinkMovementMethod, the ClickableSpans set below would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        if (info != null) {
            String content = info.getContent();
            // Requires non-null content, since indexOf is also called on it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // The same colour is used for the foreground span and for the link paint in
            // updateDrawState.
            final int color = Color.parseColor("#FFCC03");

            String NOTICE_MAIN = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_notice", "string", mContext.getPackageName()));
            int startMain = content.indexOf(NOTICE_MAIN);
            // Only the first occurrence is marked, and only when it starts after index 0. A phrase
            // that opens the content (index 0) or is absent (-1) stays plain.
            if(startMain > 0) {
                //字体高亮
                ssb.setSpan(new ForegroundColorSpan(color), startMain, startMain + NOTICE_MAIN.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //字体点击事件
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(info != null){
                            // The URL is read at tap time; an empty URL makes the tap do nothing.
                            String url = info.getNoticeUrl();
                            if(!TextUtils.isEmpty(url)){
                                showDetails(url);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the default link style: it keeps the highlight colour and
                        // drops the underline.
                        ds.setColor(color);
                        ds.setUnderlineText(false);//无下划线
                    }
                }, startMain, startMain + NOTICE_MAIN.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            String NOTICE_SDK = mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_indulgence_notice2", "string", mContext.getPackageName()));
            int startSDK = content.indexOf(NOTICE_SDK);
            // Same treatment as the first phrase, but the tap opens getNoticeUrl2.
            if(startSDK > 0){
                //字体高亮
                ssb.setSpan(new ForegroundColorSpan(color), startSDK, startSDK + NOTICE_SDK.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                //字体点击事件
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(info != null){
                            String url = info.getNoticeUrl2();
                            if(!TextUtils.isEmpty(url)){
                                showDetails(url);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);//无下划线
                    }
                }, startSDK, startSDK + NOTICE_SDK.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvContent.setText(ssb);
        }

        TextView item1 = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_item_1","id",mContext.getPackageName()));
        // Each tip row is hidden unless its text is non-empty.
        item1.setVisibility(View.GONE);
        if (info != null) {
            String tips1 = info.getTips1();
            if (!TextUtils.isEmpty(tips1)) {
                item1.setText(tips1);
                item1.setVisibility(View.VISIBLE);
            }
        }

        TextView item2 = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_dialog_indulgence_item_2","id",mContext.getPackageName()));
        item2.setVisibility(View.GONE);
        if (info != null) {
            String tips2 = info.getTips2();
            if (!TextUtils.isEmpty(tips2)) {
                item2.setText(tips2);
                item2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showDetails(String url){
        // With no network, only a toast is shown and the details dialog is left alone.
        if(NetworkUtils.isNetworkAvailable(mContext)){
            if(detailsDialog != null){
                // Dismissing first lets an instance that is already open be reloaded and shown
                // again.
                detailsDialog.dismiss();
                detailsDialog.showUrl(url);
                detailsDialog.show();
            }
        }else{
            Toast.makeText(mContext,"无网络连接",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * cancel comes from the close view or any non-certification next label; onConfirm from the
     * real-name label; onUpdateInfo from the update-info button.
     */
    public interface Listener{
        void cancel();
        void onConfirm();
        void onUpdateInfo();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public IndulgenceDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }
}
