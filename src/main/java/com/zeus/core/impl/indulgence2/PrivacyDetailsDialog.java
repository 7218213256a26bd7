/*
 * Shows a web page inside a dialog. The constructor inflates the layout, sets a fixed title, wires
 * the close view to dismiss, and configures the WebView with JavaScript, file, content and
 * geolocation access turned off. Callers load a page with showUrl and then call show, as
 * IndulgenceDialog does with its notice links.
 */
package com.zeus.core.impl.indulgence2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class PrivacyDetailsDialog extends BaseDialog {

    /**
     * Kept as a field so showUrl can load each new URL into the same view.
     */
    private WebView webView;

    /**
     * Defaults to landscape sizing.
     */
    public PrivacyDetailsDialog(Context context) {
        this(context, true);
    }

    public PrivacyDetailsDialog(Context context, boolean landscape) {
        super(context, landscape);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier(
                "zeus_dialog_privacy_policy_details", "layout",mContext.getPackageName()), null, false);
        setContentView(layout);

        TextView tvTitle = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_title", "id",mContext.getPackageName()));
        // A fixed literal title, not a string resource.
        tvTitle.setText("详情");


        View ivClose =layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_close", "id",mContext.getPackageName()));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        webView = layout.findViewById(mContext.getResources().getIdentifier(
                "zeus_privacy_policy_details_web", "id",mContext.getPackageName()));
        /** 设置参数  +++++++start*/
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false); //不允许加载本地文件

        //1、禁止远程代码执行，就是删除Accessibility相关的远程接口：
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Removes these named JavaScript interfaces in case the platform WebView registered them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //2、不允许加载本地文件
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Stops pages loaded from file URLs from reading other files or other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        //3、禁止不安全的地理位置请求
        webView.getSettings().setGeolocationEnabled(false);
        //4、禁止ContentProvider：
        webView.getSettings().setAllowContentAccess(false);
        /** 设置参数  +++++++end*/
        webView.setWebViewClient(new WebViewClient() {
            // These callbacks only defer to the base class. Installing a WebViewClient at all
            // keeps link navigation inside this WebView instead of handing it to another app.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Only defers to the base class; progress is not shown anywhere.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Landscape: height is 80% of screen height, and width is the smaller of 1.5 times
            // that height and 90% of screen width. For 2340x1080: height 864, width min(1296,
            // 2106) = 1296.
            if (mLandscape){
                int width,height;
                height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                width = (int) Math.min(height * 1.5,(int)(mContext.getResources().getDisplayMetrics().widthPixels * 0.9));
                layoutParams.width = width;
                layoutParams.height = height;
            } else{
                // Portrait: width is 90% of screen width, and height is the smaller of 1.5 times
                // that width and 80% of screen height.
                int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
                layoutParams.width = width;
                layoutParams.height = (int) Math.min(width * 1.5,(int)(mContext.getResources().getDisplayMetrics().heightPixels * 0.8));
            }
            window.setAttributes(layoutParams);
        }


    }

    public PrivacyDetailsDialog showUrl(String url){
        // A null or empty URL is ignored and the previous page stays. The dialog is not shown
        // here; the caller does that.
        if(webView != null && !TextUtils.isEmpty(url)){
            // Clears back history from earlier URLs before the new page loads.
            webView.clearHistory();
            webView.loadUrl(url);
            webView.setVisibility(View.VISIBLE);
        }
        return this;
    }
}
