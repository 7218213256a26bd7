package com.zeus.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zeus.core.api.base.ContentType;
import com.zeus.core.api.base.OnSensitiveWordsCheckListener;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.debug2.ErrorReporter;
import com.zeus.core.impl.debugtool.DebugFloatManager;
import com.zeus.core.impl.feedback.ImageUploadHelper;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.log.api.LogUtils;

/**
 * The platform as the game sees it: the game's activity, which the game hands over by forwarding
 * its lifecycle to {@link Lifecycle}, and the calls the SDK's screens make on it.
 */
public class ZeusPlatform {
    private static final String TAG = "com.zeus.core.api.ZeusPlatform";

    /**
     * Set by Lifecycle.onCreate and cleared by Lifecycle.onDestroy. It is read and written without
     * locks.
     */
    private Activity activity;

    private ZeusPlatform() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    public static ZeusPlatform getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The game's activity; null before the game forwarded onCreate and after onDestroy.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * True while the game's activity is with the platform (from its onCreate to its onDestroy).
     */
    public boolean isInit() {
        return activity != null;
    }

    public boolean isNeedPackage() {
        return ZeusSDK.getInstance().isNeedPackage();
    }

    public void runOnMainThread(Runnable runnable) {
        ZeusSDK.getInstance().runOnMainThread(runnable);
    }

    /**
     * Asks the server whether the text holds sensitive words; onSuccess gets the text back.
     */
    public void sensitiveWordsCheck(String content, ContentType type, final OnSensitiveWordsCheckListener listener) {
        // A null listener is allowed. The result is then dropped.
        ServerApi.checkSensitiveWords(content, type, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    /**
     * Opens QQ on the group of the given key (QQ's join-group link).
     */
    public void joinQQGroup(String key) {
        startView("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key);
    }

    /**
     * Opens a QQ chat with the given number.
     */
    public void skipQQChat(String qqNumber) {
        startView("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public void callPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startIntent(intent);
    }

    private void startView(String uri) {
        startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Without an app for the intent (QQ not installed) nothing opens.
     */
    private void startIntent(Intent intent) {
        // Prefers the game's activity. Before onCreate or after onDestroy it falls back to the SDK
        // context.
        Context context = activity != null ? activity : ZeusSDK.getInstance().getContext();
        // A missing handler app or a null context throws inside this block and is only logged.
        try {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.w(TAG, "[start intent failed] " + intent.getData() + "," + e);
        }
    }

    /**
     * The game's activity forwards its lifecycle here; the SDK's services (ServiceManager), the
     * parts listening through ActivityLifecycleManager and the result handlers receive it.
     */
    public static class Lifecycle {

        /**
         * Makes the activity the platform's. After consent the SDK's agreed-time start runs here,
         * once, with the game's activity at hand.
         */
        public static void onCreate(Activity activity) {
            LogUtils.d(TAG, "[Lifecycle onCreate] " + activity);
            // Set first, so the services and listeners called next already see isInit() as true.
            getInstance().activity = activity;
            // In every callback here, services get the call before the ActivityLifecycleManager
            // listeners.
            ServiceManager.getInstance().onCreate(activity);
            ActivityLifecycleManager.getInstance().onCreate(activity);
            // Runs only after consent. Without consent neither the agreed-time start nor the
            // stored error report runs here.
            if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
                PrivacyPolicyManager.initAfterAgree();
                ErrorReporter.reportStoredErrors();
            }
        }

        public static void onStart() {
            ServiceManager.getInstance().onStart();
            ActivityLifecycleManager.getInstance().onStart();
        }

        public static void onRestart() {
            ServiceManager.getInstance().onRestart();
            ActivityLifecycleManager.getInstance().onRestart();
        }

        public static void onResume() {
            ServiceManager.getInstance().onResume();
            ActivityLifecycleManager.getInstance().onResume();
        }

        public static void onPause() {
            ServiceManager.getInstance().onPause();
            ActivityLifecycleManager.getInstance().onPause();
        }

        public static void onStop() {
            ServiceManager.getInstance().onStop();
            ActivityLifecycleManager.getInstance().onStop();
        }

        /**
         * The debug float goes with the game's activity when it finishes; a recreated activity
         * takes it over when it comes to the front.
         */
        public static void onDestroy() {
            ServiceManager.getInstance().onDestroy();
            ActivityLifecycleManager.getInstance().onDestroy();
            // isFinishing is false when the activity is recreated, so the float is kept for the
            // new instance.
            if (getInstance().activity != null && getInstance().activity.isFinishing()) {
                DebugFloatManager.release(getInstance().activity);
            }
            // Cleared even when not finishing, so isInit() is false until the next onCreate.
            getInstance().activity = null;
        }

        public static void onNewIntent(Intent intent) {
            ServiceManager.getInstance().onNewIntent(intent);
            ActivityLifecycleManager.getInstance().onNewIntent(intent);
        }

        public static void onActivityResult(int requestCode, int resultCode, Intent data) {
            ServiceManager.getInstance().onActivityResult(requestCode, resultCode, data);
            ActivityLifecycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
            ImageUploadHelper.onActivityResult(requestCode, resultCode, data);
        }

        public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ServiceManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            ActivityLifecycleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The permission and image helpers get the result after the services and listeners.
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            ImageUploadHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public static void onConfigurationChanged(Configuration configuration) {
            ServiceManager.getInstance().onConfigurationChanged(configuration);
            ActivityLifecycleManager.getInstance().onConfigurationChanged(configuration);
        }

        /**
         * True when a service or listener consumed the back press; the game then does not handle it.
         */
        public static boolean onBackPressed() {
            boolean consumed = ServiceManager.getInstance().onBackPressed();
            // The listener call sits left of ||, so the listeners see the press even when a
            // service already consumed it.
            return ActivityLifecycleManager.getInstance().onBackPressed() || consumed;
        }
    }

    /**
     * abstract only so it cannot be instantiated. The class is loaded on the first getInstance
     * call.
     */
    private abstract static class InstanceHolder {
        static final ZeusPlatform INSTANCE = new ZeusPlatform();
    }
}
