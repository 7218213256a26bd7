/*
 * Small UI helpers built on the SDK context: copying to the clipboard, opening a URL in a browser
 * and making links in a TextView clickable. Each one does nothing, or returns false, when there is
 * no context or view to work with.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public abstract class ZeusUtils {
    private static final String TAG = "com.zeus.core.impl.utils.ZeusUtils";

    /**
     * Puts the text on the clipboard; false when that is not possible.
     */
    public static boolean copyText(String label, String text) {
        Context context = ZeusSDK.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        // ClipData.newPlainText tags the text with the label; true only means the clip was handed
        // to the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }

    /**
     * Opens the url in the browser (from the game activity when there is one).
     */
    public static void openURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The game activity is preferred; the SDK context is the fallback, and that case needs
        // FLAG_ACTIVITY_NEW_TASK below.
        Context context = ZeusPlatform.getInstance().getActivity();
        if (context == null) {
            context = ZeusSDK.getInstance().getContext();
        }
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // With no app to handle the URL this throws; the error is logged with the URL and the
            // call returns normally.
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "[open url failed] " + url, e);
        }
    }

    /**
     * Shows the text with its web links clickable.
     */
    public static void showClickableTextView(TextView textView, String content) {
        if (textView == null) {
            return;
        }
        textView.setText(content);
        // Runs after setText so the new text is scanned; the movement method is what makes the
        // link spans react to taps.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
