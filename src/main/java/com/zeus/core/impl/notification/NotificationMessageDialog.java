/*
 * Pages through a list of NotificationMessageInfo one message at a time, with a page label, a next
 * button, and a close button shown only on the last page. Each time a message is displayed, its
 * database record gets a new show time and a higher show count; NotificationLoader reads these to
 * hold back repeats. The dialog size is fixed in the constructor from the screen size and
 * orientation.
 */
package com.zeus.core.impl.notification;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.model.NotificationMessageModel;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.ZeusUtils;

import java.util.List;

/**
 * NotificationMessageDialog
 */
public class NotificationMessageDialog extends BaseDialog {

    private TextView titleView, contentView, pageView, nextView;
    private ImageView closeView;
    private List messages;
    /**
     * index is the position shown, from 0 to total - 1; total is the list size at construction.
     */
    private int index, total;

    public NotificationMessageDialog(Context context, List messages) {
        super(context, false);

        this.messages = messages;

        int layoutId = context.getResources().getIdentifier("zeus_dialog_notification_message", "layout",
                context.getPackageName());
        View content = View.inflate(context, layoutId, null);

        int width, height;
        // In landscape, height is 80% of screen height and width the smaller of twice that and 90%
        // of screen width, so 1920x1080 gives 1728x864. In portrait, width is 90% of screen width
        // and height the smaller of twice that and 80% of screen height, so 1080x1920 gives
        // 972x1536.
        if (mLandscape) {
            height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
            width = Math.min(height * 2, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9));
        } else {
            width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            height = Math.min(width * 2, (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8));
        }
        addContentView(content, new ViewGroup.LayoutParams(width, height));
        // initView must run before showMessage, which writes to the views it looks up.
        initView(context);

        index = 0;
        total = this.messages.size();
        // An empty list makes get(0) throw IndexOutOfBoundsException; NotificationLoader opens the
        // dialog only with at least one message.
        showMessage((NotificationMessageInfo) this.messages.get(index));

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // WRAP_CONTENT lets the window take the fixed size of the content view added
                // above, centred on screen.
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }
    }

    private void initView(Context context) {
        int titleViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_title", "id",
                context.getPackageName());
        titleView = (TextView) findViewById(titleViewId);
        // The title, content, next and close views start hidden; showMessage reveals what each
        // page needs.
        titleView.setVisibility(View.GONE);

        int contentViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_content",
                "id", context.getPackageName());
        contentView = (TextView) findViewById(contentViewId);
        contentView.setVisibility(View.GONE);

        int pageViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_page", "id",
                context.getPackageName());
        pageView = (TextView) findViewById(pageViewId);

        int webViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_web", "id",
                context.getPackageName());
        WebView webView = (WebView) findViewById(webViewId);
        webView.getSettings();
        // JavaScript, password saving, file and content access and geolocation are turned off, the
        // three named JavaScript interfaces are removed, and the view is hidden.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setVisibility(View.GONE);

        int nextViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_btn_confirm", "id",
                context.getPackageName());
        nextView = (TextView) findViewById(nextViewId);
        nextView.setVisibility(View.GONE);
        nextView.setText("下一条");
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a later message exists.
                if (index < total - 1) {
                    index++;
                    showMessage((NotificationMessageInfo) messages.get(index));
                }
            }
        });

        int closeViewId = context.getResources().getIdentifier("zeus_dialog_notification_message_close", "id",
                context.getPackageName());
        closeView = (ImageView) findViewById(closeViewId);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
            }
        });
    }

    private void showMessage(final NotificationMessageInfo info) {
        titleView.setText(info.getTitle());
        titleView.setVisibility(View.VISIBLE);

        showContent(info.getContent());

        // The label is 1-based: index 1 of 5 reads "2/5".
        pageView.setText((index + 1) + "/" + total);
        pageView.setVisibility(View.VISIBLE);

        // indexOf matches by identity, because NotificationMessageInfo keeps Object.equals. For 3
        // messages, indices 0 and 1 show next and index 2 shows close.
        if (messages.indexOf(info) == messages.size() - 1) {
            nextView.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
        } else {
            nextView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);
        }

        // The record update is posted through ZeusSDK instead of running inline. It stores the
        // current time and adds 1 to the count, which makes NotificationLoader hold back a
        // TYPE_ONLY_ONCE message for good and a TYPE_EVERY_DAY_ONCE message for the rest of the
        // day.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                NotificationMessageModel model = ZeusDatabase.getInstance().queryNotification(info.getMessageId());
                if (model != null) {
                    model.setMessageShowTime(System.currentTimeMillis());
                    model.setMessageShowCount(model.getMessageShowCount() + 1);
                    ZeusDatabase.getInstance().updateNotification(model);
                }
            }
        });
    }

    private void showContent(String msg) {
        ZeusUtils.showClickableTextView(contentView, msg);
    }
}
