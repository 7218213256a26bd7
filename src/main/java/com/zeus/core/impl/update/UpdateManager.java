/*
 * Runs the in-app update flow. checkUpdate asks the server for the latest release, parses the JSON
 * reply and applies the activation-time and prompt-frequency rules. It then fills an UpdateInfo
 * for checkVersion, which starts ZeusDialogActivity only for a newer, same-package, compatibly
 * signed and downloadable offer. showUpdateDialog shows UpdateDialog for an UpdateInfo; confirm
 * either downloads the APK with progress shown by ApkDownloadListener or opens the app store,
 * depending on the CDN flag and channelList. The end of each path is reported through
 * OnUpdateEndListener.
 */
package com.zeus.core.impl.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.appstore.AppStoreLauncher;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.download.api.OnDownloadListener;
import com.zeus.download.api.entity.ApkDownloadInfo;
import com.zeus.download.impl.ApkDownload;
import com.zeus.log.api.LogUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManager {
    private static final String TAG = "com.zeus.core.impl.update.UpdateManager";

    /**
     * Holds the listener of the latest download; each confirm tap that starts a download replaces
     * it.
     */
    private static ApkDownloadListener downloadListener;
    /**
     * For channels listed here, confirm opens the app store instead of downloading the APK, unless
     * the server marks the update for CDN delivery.
     */
    private static List channelList = new ArrayList();

    static {
        // Filled once at class load.
        channelList.clear();
        channelList.add("oppo"); //OPPO
        channelList.add("opposerving");
        channelList.add("oppofree");
        channelList.add("oppoapp");
        channelList.add("");
        channelList.add("huaweiapp");
        channelList.add("vivo"); //VIVO
        channelList.add("vivoserving");
        channelList.add("vivoapp");
        channelList.add("vivoonline");
        channelList.add("vivofree");
        channelList.add("");
        channelList.add("mifree"); //小米
        channelList.add("miofficial");
        channelList.add("jinli"); //金立
        channelList.add("jinlionline");
        channelList.add("");
        channelList.add("meizusingle"); //魅族
        channelList.add("");
        channelList.add("ucsingle");
        channelList.add("");
        channelList.add("lenovosingle"); //联想
        channelList.add("baidu"); //百度
        channelList.add("baidusingle");
        channelList.add("");
        channelList.add("qihoosingle"); //360
        channelList.add("samsung"); //三星
        channelList.add("samsungonline");
        channelList.add("nubia"); //努比亚
        channelList.add("nubiasingle");
        channelList.add("meitu"); //美图
        channelList.add("dushulang"); //读书狼
        channelList.add("bubugao"); //步步高
        channelList.add("taptap"); //TapTap
        channelList.add("chuizi"); //锤子
        channelList.add("honor"); //华为荣耀
        channelList.add("");
        channelList.add("bilibili"); //B站
        channelList.add("");
    }

    /**
     * Each guard returns silently, so an offer is shown only after passing four checks in order:
     * newer version code, same package as the activity, matching signature and a non-empty
     * download URL.
     */
    private static void checkVersion(final Activity activity, final UpdateInfo info) {
        if (activity == null || info == null) {
            return;
        }
        int currentVerCode = ZeusSDK.getInstance().getAppVersionCode();
        // Equal codes count as up to date: a server code of 12 against an installed 12 stops here,
        // while 13 goes on.
        if (info.getVersionCode() <= currentVerCode) { //当前的版本号不低于服务器上的版本号
            return;
        }
        String pkgName = info.getPackageName();
        if (TextUtils.isEmpty(pkgName) || !pkgName.equals(activity.getPackageName())) {
            return;
        }
        String appSign = AppUtils.getSign(activity);
        String remoteSign = info.getApkSign();
        // Rejects only when both signatures are known and differ, ignoring case; if either side is
        // empty the check passes.
        if (!TextUtils.isEmpty(appSign) && !TextUtils.isEmpty(remoteSign) && !remoteSign.equalsIgnoreCase(appSign)) {
            return;
        }
        if (TextUtils.isEmpty(info.getDownloadUrl())) {
            return;
        }
        launchDialogActivity(info);
    }

    /**
     * The result arrives through RequestCallback; a failure only logs a warning and shows nothing.
     */
    public static void checkUpdate(final Activity activity) {
        if (activity == null) {
            return;
        }
        ServerApi.checkVersionUpdate(new RequestCallback() {
            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[checkUpdate onFailed] code=" + code + ",msg=" + msg);
            }

            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    // getString, getInt, getBoolean and getLong throw JSONException for a missing
                    // key, so a reply missing any required field drops the update through the
                    // catch below. Only updateMethod is optional, via optString.
                    JSONObject json = new JSONObject(data);
                    int id = json.getInt("");
                    String appKey = json.getString("appKey");
                    // An empty appKey from the server falls back to the SDK's own app key.
                    if (TextUtils.isEmpty(appKey)) {
                        appKey = ZeusSDK.getInstance().getAppKey();
                    }
                    String channel = json.getString("channel");
                    String pkgName = json.getString("pkgName");
                    String url = json.getString("url");
                    String desc = json.getString("desc");
                    boolean isForceUpgrade = json.getBoolean("forceUpgrade");
                    int versionCode = json.getInt("versionCode");
                    String versionName = json.getString("versionName");
                    String appSign = json.getString("sign");
                    String apkMd5 = json.getString("");
                    long fileLen = json.getLong("length");
                    String prompt = json.getString("prompt");
                    String effectTime = json.getString("effectTime");
                    String updateMethod = json.optString("updateMethod");
                    // A parsable effectTime still in the future ends the check with a warning. An
                    // unparsable value only prints a stack trace, and the update goes on.
                    // SimpleDateFormat reads the string in the device's default time zone.
                    if (!TextUtils.isEmpty(effectTime)) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            long effectiveTime = sdf.parse(effectTime).getTime();
                            if (effectiveTime > 0 && System.currentTimeMillis() < effectiveTime) {
                                LogUtils.w(TAG, "[版本更新] 未到生效时间：" + effectTime);
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // A forced upgrade keeps mode 1 whatever prompt says, and an empty or unknown
                    // prompt also maps to 1.
                    int showTipsMode = 1;
                    if (!isForceUpgrade) {
                        if (!TextUtils.isEmpty(prompt)) {
                            switch (prompt) {
                                case "once":
                                    showTipsMode = 2; //提示一次
                                    break;
                                case "day":
                                    showTipsMode = 3; //每天提示
                                    break;
                                default:
                                    showTipsMode = 1; //每次都提示
                                    break;
                            }
                        }
                    }
                    if (showTipsMode == 2) { //提示一次
                        // Cache keys carry the id read from the reply, so a reply with a different
                        // id starts with no prompt history.
                        boolean showTips = ZeusCache.getInstance().getBoolean("update_tips_switch_" + id);
                        if (showTips) { //已经提示过一次，不再提示了
                            LogUtils.w(TAG, "[版本更新] 提示模式为只提示一次：" + prompt);
                            return;
                        }
                    } else if (showTipsMode == 3) { //每天提示
                        long showTipsTime = ZeusCache.getInstance().getLong("update_tips_time_" + id);
                        // A stored time of 0 means no earlier prompt, so the first check passes.
                        // Otherwise the two timestamps are compared through
                        // DateUtils.getDateOfYearMonthDay.
                        if (showTipsTime > 0 && DateUtils.getDateOfYearMonthDay(showTipsTime) == DateUtils.getDateOfYearMonthDay(System.currentTimeMillis())) { //今天已经提示过一次，不再提示了
                            LogUtils.w(TAG, "[版本更新] 提示模式为每天提示一次：" + prompt);
                            return;
                        }
                    }
                    // Both records are written before checkVersion runs. An offer that
                    // checkVersion rejects, for example one with an older version or another
                    // package, still counts as shown for the once and daily modes.
                    ZeusCache.getInstance().saveBoolean("update_tips_switch_" + id, true);
                    ZeusCache.getInstance().saveLong("update_tips_time_" + id, System.currentTimeMillis());
                    UpdateInfo info = new UpdateInfo();
                    info.setAppKey(appKey);
                    info.setChannel(channel);
                    // The app name comes from the installed app, not from the reply.
                    info.setAppName(AppUtils.getAppName(activity));
                    info.setPackageName(pkgName);
                    info.setDownloadUrl(url);
                    info.setUpdateDesc(desc);
                    info.setForceUpgrade(isForceUpgrade);
                    info.setVersionCode(versionCode);
                    info.setVersionName(versionName);
                    info.setApkSign(appSign);
                    info.setApkMd5(apkMd5);
                    info.setFileSize(fileLen);
                    info.setCdnUpdate("".equals(updateMethod));
                    checkVersion(activity, info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts ZeusDialogActivity on the main thread from the SDK context and passes the UpdateInfo
     * as a Parcelable extra. FLAG_ACTIVITY_NEW_TASK is needed because starting an activity from a
     * non-Activity context requires it. With no SDK context, nothing is shown.
     */
    private static void launchDialogActivity(final UpdateInfo info) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusDialogActivity.class);
                    intent.putExtra("DIALOG_TYPE", 105);
                    intent.putExtra("VERSION_UPDATE_INFO", info);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 显示版本更新弹框
     */
    public static void showUpdateDialog(final Activity activity, UpdateInfo info, OnUpdateEndListener listener) {
        // info must not be null, since it is dereferenced at once. Its values are copied into
        // finals so the callbacks, which run later, can capture them.
        final String packageName = info.getPackageName();
        final String appKey = info.getAppKey();
        final String appName = info.getAppName();
        final String version = info.getVersionName();

        // Bytes to megabytes: 3145728 bytes gives 3.0.
        double fileSizeMb = (double) info.getFileSize() / 1024 / 1024;
        final String size = String.format(Locale.getDefault(), "", fileSizeMb) + "";
        final String downloadUrl = info.getDownloadUrl();
        final String content = info.getUpdateDesc();
        final boolean forceUpgrade = info.isForceUpgrade();
        final String apkMd5 = info.getApkMd5();
        final boolean cdnUpdate = info.isCdnUpdate();
        final OnUpdateEndListener finalListener = listener;

        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // show_update is logged each time the dialog is built and shown.
                AnalyticsManager.getInstance().onSdkEvent("show_update");
                new UpdateDialog.UpdateDialogBuilder(activity)
                        .setShowClose(!forceUpgrade)
                        .setCancelable(false)
                        .setTitle("")
                        .setVersion(version)
                        .setSize(size)
                        .setContent(content)
                        .setCloseListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (finalListener != null) {
                                    finalListener.OnUpdateEnd();
                                }
                            }
                        })
                        .setSureButton("", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsManager.getInstance().onSdkEvent("click_update");
                                String channelName = ZeusSDK.getInstance().getChannelName();
                                // Downloads directly when the server marks CDN delivery or the
                                // current channel is absent from channelList; otherwise the store
                                // opens. A channel not in the list downloads even with cdnUpdate
                                // false.
                                if (cdnUpdate || !channelList.contains(channelName)) {
                                    ApkDownloadInfo info = new ApkDownloadInfo();
                                    info.setAppKey(appKey);
                                    info.setAppName(appName);
                                    info.setPackageName(packageName);
                                    info.setDownloadUrl(downloadUrl);
                                    info.setApkMd5(apkMd5);
                                    // A new listener is made for each tap. After
                                    // ApkDownloadListener sees the download complete, its end
                                    // callback closes the update dialog and reports the end, for
                                    // optional updates only.
                                    downloadListener = new ApkDownloadListener(activity, new OnUpdateEndListener() {
                                        @Override
                                        public void OnUpdateEnd() {
                                            if (!forceUpgrade) {
                                                dialog.dismiss();
                                                dialog.cancel();
                                                if (finalListener != null) {
                                                    finalListener.OnUpdateEnd();
                                                }
                                            }
                                        }
                                    });
                                    ApkDownload.download(activity, info, downloadListener);
                                } else {
                                    // The store launch uses the running app's name, package and
                                    // channel, not values from the reply.
                                    String appName = AppUtils.getAppName(ZeusSDK.getInstance().getContext());
                                    String packageName = ZeusSDK.getInstance().getContext().getPackageName();
                                    String channelCode = ZeusSDK.getInstance().getChannelName();
                                    AppStoreLauncher.launchAppStore(appName, packageName, channelCode, false);
                                    if (!forceUpgrade) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                        if (finalListener != null) {
                                            finalListener.OnUpdateEnd();
                                        }
                                    }
                                }
                            }
                        })
                        .setCancelButton(forceUpgrade ? "" : "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No dismiss here: UpdateDialog's cancel handler always dismisses
                                // after calling this listener.
                                AnalyticsManager.getInstance().onSdkEvent("cancel_update");
                                if (finalListener != null) {
                                    finalListener.OnUpdateEnd();
                                }
                            }
                        })
                        .build().show();
            }
        });
    }

    /**
     * Mirrors download events onto a ProgressDialog that onStart creates lazily. The activity is
     * held through a WeakReference, and no progress dialog is made once that activity is gone or
     * destroyed.
     */
    private static class ApkDownloadListener implements OnDownloadListener {
        private ProgressDialog dialog;
        private WeakReference activityRef;
        private OnUpdateEndListener listener;

        public ApkDownloadListener(Activity activity, OnUpdateEndListener listener) {
            activityRef = new WeakReference(activity);
            this.listener = listener;
        }

        @Override
        public void onComplete(ApkDownloadInfo info, int state) {
            // Completion closes the progress dialog and calls the end listener. Clearing listener
            // makes a repeated onComplete skip the end callback.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
            if (listener != null) {
                listener.OnUpdateEnd();
                listener = null;
            }
        }

        @Override
        public void onError(ApkDownloadInfo info, int state, Throwable t) {
            // Error and pause only close the progress dialog and never call the end listener, so
            // the update dialog stays open for another confirm tap.
            if (dialog != null) {
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void onFailed(ApkDownloadInfo info, String msg) {

        }

        @Override
        public void onPause(ApkDownloadInfo info, int state, int totalLength, int downloadLength) {
            if (dialog != null) {
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void onProgress(ApkDownloadInfo info, int state, int totalLength, int downloadLength) {
            // Sizes go from bytes to megabytes before being formatted into the tips text.
            String curSize = String.format(Locale.getDefault(), "", (double) downloadLength / 1024 / 1024);
            String totalSize = String.format(Locale.getDefault(), "", (double) totalLength / 1024 / 1024);
            String size = String.format(Locale.getDefault(), "", curSize, totalSize);
            if (dialog != null) {
                // Percent is downloaded over total times 100, so 2621440 of 5242880 bytes gives
                // 50. With totalLength 0 the float division yields NaN or infinity, which the cast
                // turns into 0 or Integer.MAX_VALUE.
                dialog.updateProgress(size, (int) ((float) downloadLength * 1.0f / totalLength * 100));
            }
        }

        @Override
        public void onStart(ApkDownloadInfo info, int state) {
            // Skips the progress dialog when the activity was collected or destroyed, since a
            // dialog cannot be shown on a destroyed activity.
            if (activityRef == null || activityRef.get() == null || ((Activity) activityRef.get()).isDestroyed()) {
                return;
            }
            // onError and onPause set dialog to null, so a later onStart builds a fresh one;
            // otherwise the existing one is shown again and reset to 0.
            if (dialog == null) {
                dialog = new ProgressDialog.ProgressDialogBuilder((Context) activityRef.get())
                        .setCancelable(false).build();
            }
            dialog.show();
            dialog.updateProgress("", 0);
        }
    }

    /**
     * Signals that the update flow has ended. An optional update reports it on close, cancel,
     * store launch or a finished download; a forced update reports it only from the cancel button.
     */
    public interface OnUpdateEndListener {
        void OnUpdateEnd();
    }
}
