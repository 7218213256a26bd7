// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls, written from MiSDK's use of them.
// Sign-in: the device's Xiaomi account is a numeric uid made once and kept in the app's
// preferences; each login hands it out with a fresh session id.
// Pay: the player does not pay (code -12, cancelled) unless a test calls setPaid(true); an order
// without order id, product or amount fails (-1). Exit: asks the player, 10001 means exit.
// Every answer comes back later on the main thread, as from the SDK's own screens.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {

    private static final String TAG = "MiCommplatform";
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static boolean paid;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * For tests: whether the player completes the next payments.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void onUserAgreed(Activity activity) {
        Log.d(TAG, "onUserAgreed " + activity);
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("xiaomi_game_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", "");
        if (uid.isEmpty()) {
            uid = String.valueOf(1000000000L + new SecureRandom().nextInt(Integer.MAX_VALUE));
            prefs.edit().putString("uid", uid).apply();
        }
        final MiAccountInfo accountInfo = new MiAccountInfo(uid, UUID.randomUUID().toString(),
                "小米用户" + uid.substring(uid.length() - 4));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(0, accountInfo);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = !buyInfo.isValid() ? -1 : (paid ? 0 : -12);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miReportOrder(MiReportOrder reportOrder) {
        Log.d(TAG, "miReportOrder " + reportOrder);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(10001);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(10002);
                    }
                })
                .show();
    }
}
