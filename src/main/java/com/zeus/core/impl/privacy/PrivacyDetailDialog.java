/*
 * Shows an agreement page in a WebView inside a sized dialog, with a close button and a back
 * button that is visible only while the WebView has history to return to. showUrl loads the page
 * from the network when connected, or from a cached file path otherwise, then reveals the WebView.
 * showUrl sets the clearHistoryOnLoad flag and onPageFinished consumes it, so each newly shown URL
 * starts with empty history. The dismiss listener rewinds history so the reused dialog opens
 * clean. Callers chain showUrl(url) and then show().
 */
package com.zeus.core.impl.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zeus.core.impl.policy.PolicyFileManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

/**
 * URL详情弹窗
 */
public class PrivacyDetailDialog extends BaseDialog {

    private static final String logTag = "com.zeus.core.impl.privacy.PrivacyDetailDialog";

    /** 网页协议 **/
    private WebView webView;
    /** 返回按钮 **/
    private ImageView backButton;
    /** 文本内容 **/
    private View contentText;
    private TextView contentView;
    /** 新页面加载完成后清空历史记录 **/
    private boolean clearHistoryOnLoad;

    /**
     * Delegates with cancelable true.
     */
    public PrivacyDetailDialog(@NonNull Context context) {
        this(context, true);
    }

    /**
     * Runs when setContentView installs the layout, so the window is sized during construction; it
     * reads the base class's mLandscape flag. In landscape, height is 80% of screen height and
     * width is 1.5 times that, capped at 90% of screen width: a 1080 px tall screen gives 864 x
     * 1296 unless the screen is narrower than 1440 px. In portrait, width is 95% of screen width
     * and height is 1.5 times that, capped at 80% of screen height: 1080 px wide gives 1026 x 1539
     * on a 2340 px tall screen, under its 1872 cap.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            //根据横竖屏，按不同比例进行适配
            if(mLandscape) {
                int height = mContext.getResources().getDisplayMetrics().heightPixels;

                //高
                lp.height = (int)(height * 0.8);
                //宽根据比例绘制
                lp.width = (int)(lp.height * 1.5);
                //设置最大值不超过屏幕
                lp.width = (int)Math.min(lp.width, mContext.getResources().getDisplayMetrics().widthPixels * 0.9);

            } else {
                int width = mContext.getResources().getDisplayMetrics().widthPixels;

                //宽
                lp.width = (int)(width * 0.95);
                //高根据比例绘制
                lp.height = (int)(lp.width * 1.5);
                //设置最大值不超过屏幕
                lp.height = (int)Math.min(lp.height, mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
            }
            window.setAttributes(lp);
        }
    }

    public PrivacyDetailDialog(@NonNull Context context, boolean cancelable) {
        super(context, cancelable);

        /* ---------------------------------------------- */
        // 1. 设置界面
        /* ---------------------------------------------- */
        LinearLayout privacyLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_privacy_policy_details", "layout", mContext.getPackageName()), null, false);
        // Installing the layout triggers onContentChanged. Every view below is looked up by
        // resource name through getIdentifier, so renaming a layout or id resource fails at
        // runtime rather than at build time.
        setContentView(privacyLayout);
        // 标题
        TextView titleView = (TextView)privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_title", "id", mContext.getPackageName()));
        titleView.setText("详情");

        // 关闭按钮
        ImageView closeButton = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_close", "id", mContext.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 返回按钮
        backButton = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_back", "id", mContext.getPackageName()));
        // Starts hidden; onPageFinished shows it once the WebView has back history.
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back inside the WebView only; the dialog stays open.
                if (null != webView && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // 网页协议
        webView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_web", "id", mContext.getPackageName()));
        webView.setVisibility(View.GONE);
        // Consuming long clicks and emptying any context menu keeps selection and copy menus from
        // appearing over the page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.clear();
            }
        });
        // Pages get JavaScript and DOM storage, and file and content access are allowed. Pages
        // loaded from file URLs cannot reach other files or origins, scripts cannot open windows,
        // multiple windows and geolocation are off, and three built-in JavaScript interfaces are
        // removed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // web view
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(logTag , "[web view onPageFinished] ");
                // When showUrl started this load, history is cleared once it finishes, so the back
                // button tracks only links followed from the newly shown page. After that, the
                // back button's visibility follows canGoBack.
                if (null != webView && null != backButton) {
                    if (clearHistoryOnLoad) {
                        clearHistoryOnLoad = false;
                        webView.clearHistory();
                    }
                    if (webView.canGoBack()) {
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d(logTag , "[web view onPageStarted] ");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.d(logTag , "[web view onProgressChanged] " + newProgress);
            }
        });

        // 文本内容
        contentText = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_text", "id", mContext.getPackageName()));
        // The text area starts hidden, and showUrl keeps it hidden whenever it shows the WebView.
        contentText.setVisibility(View.GONE);
        contentView = privacyLayout.findViewById(mContext.getResources().getIdentifier("zeus_privacy_policy_details_text_content", "id", mContext.getPackageName()));

        // On dismiss, history is cleared, the WebView steps back until canGoBack is false, and the
        // back button is hidden, so the next showing starts without old history.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 清空历史记录
                if (null != webView) {
                    webView.clearHistory();
                    while(webView.canGoBack()) {
                        webView.goBack();
                    }
                }
                if (null != backButton) {
                    backButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 展示URL **/
    public PrivacyDetailDialog showUrl(@Nullable String url) {
        // display url
        if (null != webView && ! TextUtils.isEmpty(url)) {
            // A null or empty URL leaves the dialog unchanged. When both network checks pass, the
            // URL loads directly. When either check fails, the path from PolicyFileManager is
            // loaded instead. If that path is empty, nothing new loads, yet the WebView is still
            // made visible.
            if (NetworkUtils.isNetworkAvailable(mContext) && NetworkUtils.isNetworkConnected(mContext)) {
                // Set before loading so the matching onPageFinished clears the history.
                clearHistoryOnLoad = true;
                webView.loadUrl(url);
            } else {
                /* 读取文件 */
                String cachePath = PolicyFileManager.getHtmlFileCachePath(url);
                if (! TextUtils.isEmpty(cachePath)) {
                    clearHistoryOnLoad = true;
                    webView.loadUrl(cachePath);
                }
            }

            // show web view
            webView.setVisibility(View.VISIBLE);
            // hide content text
            contentText.setVisibility(View.GONE);
        }

        // Returns this so the caller can chain show().
        return this;
    }
}
