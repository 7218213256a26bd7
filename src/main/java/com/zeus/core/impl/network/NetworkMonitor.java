/*
 * Tracks connectivity with a broadcast receiver registered on the SDK context. When the network
 * returns after being seen as lost, it hides the network-error dialog and retries automatic login.
 * connected starts true, so a broadcast only records state until one reports the network
 * unavailable; recovery needs a down-then-up sequence. register and unregister add and remove the
 * receiver on the same SDK context.
 */
package com.zeus.core.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

/**
 * @Desc 网络状态监听器
 */
public abstract class NetworkMonitor {

    private static final String TAG = "com.zeus.core.impl.network.NetworkMonitor";

    /**
     * true 表示网络可用  false 表示网络不可用
     */
    private static boolean connected = true;

    /**
     * 网络变化广播接收器
     */
    private static ConnectivityReceiver receiver;

    public static class ConnectivityReceiver extends BroadcastReceiver {

        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than a connectivity change is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                LogUtils.d(TAG,"[network state change] ");
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());
                LogUtils.d(TAG,"[network state is available] " + networkAvailable);
                // 网络断开后再次连接
                if (!connected && networkAvailable) {
                    // 恢复网络 关闭网络异常弹窗
                    NetworkUtils.hideNetErrorDialog();
                    // 恢复网络重新尝试自动登录
                    LoginManager.tryAutoAuth();
                }
                // Updated after the check, so the comparison uses the previous state. For example,
                // false then available triggers recovery, while true then available does nothing.
                connected = networkAvailable;
            }
        }
    }

    public static void register(){
        LogUtils.d(TAG,"[network state listener] register");
        // Replaces any earlier receiver in the field.
        receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = ZeusSDK.getInstance().getContext();
        // With no SDK context, the receiver is created but not registered.
        if(null != context){
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(){
        LogUtils.d(TAG,"[network state listener] unregister");
        if (null != receiver) {
            Context context = ZeusSDK.getInstance().getContext();
            if(null != context){
                context.unregisterReceiver(receiver);
            }
        }
        // Cleared even when the context is null, so a later unregister skips unregisterReceiver.
        receiver = null;
    }

}
