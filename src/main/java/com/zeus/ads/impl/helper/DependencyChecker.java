/*
 * Verifies at runtime that an AppCompat library and a RecyclerView library are on the classpath,
 * accepting either the support or the androidx variant of each. When one is absent it warns
 * through a long toast and an error log. Presence is tested by loading known class names with
 * Class.forName. isAndroidXAvailable decides whether a missing library is suggested as an androidx
 * or a support coordinate. The whole check is skipped for two listed game names.
 */
package com.zeus.ads.impl.helper;

import android.content.Context;

import com.zeus.ads.api.utils.ToastUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

public abstract class DependencyChecker {

    private static final String TAG = "com.zeus.ads.impl.helper.DependencyChecker";

    /**
     * 检查必要的依赖库是否已集成
     */
    public static void checkDependencies(Context context) {
        // The game name is compared by calling equals on the literals, so a null game name still
        // runs the check.
        String gameName = ZeusSDK.getInstance().getGameName();
        if (!"soloknight".equals(gameName) && !"pool3".equals(gameName)) {
            // 检查appcompat和recyclerview
            boolean isAndroidxLibrary = isAndroidXAvailable();
            StringBuilder sb = new StringBuilder();
            sb.append("以下必要依赖库未集成，请检查：");
            boolean appCompatExist = false;
            boolean recyclerViewExist = false;
            // AppCompat counts as present only if both classes of a pair load; one without the
            // other leaves the flag false.
            try {
                Class.forName("android.support.v4.app.ActivityCompat");
                Class.forName("android.support.v7.app.AppCompatActivity");
                appCompatExist = true;
            } catch (Exception e) {
                // not exist
            }
            boolean androidxAppCompatExist = false;
            try {
                Class.forName("androidx.core.app.ActivityCompat");
                Class.forName("androidx.appcompat.app.AppCompatActivity");
                androidxAppCompatExist = true;
            } catch (Exception e) {
                // not exist
            }
            if (!appCompatExist && !androidxAppCompatExist) {
                // The suggested coordinate follows the host's library family. For example, with
                // androidx core present but neither AppCompat variant loaded, the androidx
                // appcompat line is appended.
                if (isAndroidxLibrary) {
                    sb.append("\nandroidx.appcompat:appcompat:1.3.1");
                } else {
                    sb.append("\ncom.android.support:appcompat-v7:27.1.1");
                }
            }
            try {
                Class.forName("android.support.v7.widget.RecyclerView");
                recyclerViewExist = true;
            } catch (Exception e) {
                // not exist
            }
            boolean androidxRecyclerViewExist = false;
            try {
                Class.forName("androidx.recyclerview.widget.RecyclerView");
                androidxRecyclerViewExist = true;
            } catch (Exception e) {
                // not exist
            }
            if (!recyclerViewExist && !androidxRecyclerViewExist) {
                if (isAndroidxLibrary) {
                    sb.append("\nandroidx.recyclerview:recyclerview:1.2.1");
                } else {
                    sb.append("\ncom.android.support:recyclerview-v7:27.1.1");
                }
            }
            // Returns without any message when one variant of each library loaded, so the header
            // text built above is never shown on its own.
            if ((appCompatExist || androidxAppCompatExist) && (recyclerViewExist || androidxRecyclerViewExist)) {
                return;
            }
            // 提示缺失的依赖库
            ToastUtils.showLong(context, sb.toString());
            LogUtils.e(TAG, sb.toString());
        }
    }

    /**
     * Reports true when the androidx core ActivityCompat class loads; it tests only that single
     * class, not AppCompat or RecyclerView.
     */
    public static boolean isAndroidXAvailable() {
        boolean isExists = false;
        try {
            Class.forName("androidx.core.app.ActivityCompat");
            isExists = true;
        } catch (Exception e) {
            // not exist
        }
        return isExists;
    }

}
