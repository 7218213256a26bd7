/*
 * Opens an app store page for the running game, choosing the store and the link format from the
 * distribution channel name. launchAppStore first hands off to UserServiceManager when it supports
 * a comment or update method. Otherwise it builds one ACTION_VIEW intent: first a channel-specific
 * store and URI, then a store detected as installed with a rewritten package name, then a plain
 * market search. A few channels then override the URI or the whole intent before it is started
 * from the SDK context. Any exception while building or starting the intent leads to a retry with
 * an unrestricted market search.
 */
package com.zeus.core.impl.appstore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members; both tables are filled once in the static initializer and only read
 * afterwards.
 */
public abstract class AppStoreLauncher {

    private static final String TAG = "com.zeus.core.impl.appstore.AppStoreLauncher";
    /**
     * Several channel keys share one store package, for example "vivo", "vivoapp" and "vivofree",
     * so every variant of a channel resolves to the same store.
     */
    private static Map<String, String> storePackages = new HashMap<>();//厂商和市场包名的对应表
    /**
     * Keys here that have no storePackages entry, such as "m4399", "bilibili" or "chaos", are
     * never chosen by store detection, which only walks storePackages keys; they matter only
     * through the containsValue check that recognises a suffix already on the game's package name.
     */
    private static Map<String, String> storeSuffixes = new HashMap<>();//厂商和市场游戏包名后缀的对应表

    static {
        storePackages.put("oppo", "com.oppo.market");
        storePackages.put("opposerving", "com.oppo.market");
        storePackages.put("oppofree", "com.oppo.market");
        storePackages.put("oppoapp", "com.oppo.market");
        storePackages.put("huawei", "com.huawei.appmarket");
        storePackages.put("huaweiapp", "com.huawei.appmarket");
        storePackages.put("vivo", "com.bbk.appstore");
        storePackages.put("vivoserving", "com.bbk.appstore");
        storePackages.put("vivoapp", "com.bbk.appstore");
        storePackages.put("vivoonline", "com.bbk.appstore");
        storePackages.put("vivofree", "com.bbk.appstore");
        storePackages.put("xiaomi", "com.xiaomi.market");
        storePackages.put("mifree", "com.xiaomi.market");
        storePackages.put("miofficial", "com.xiaomi.market");
        storePackages.put("jinli", "com.gionee.aora.market");
        storePackages.put("jinlionline", "com.gionee.aora.market");
        storePackages.put("meizu", "com.meizu.mstore");
        storePackages.put("meizusingle", "com.meizu.mstore");
        storePackages.put("uc", "cn.ninegame.gamemanager");
        storePackages.put("ucsingle", "cn.ninegame.gamemanager");
        storePackages.put("ysdk", "com.tencent.android.qqdownloader");
        storePackages.put("lenovosingle", "com.lenovo.leos.appstore");
        storePackages.put("baidu", "com.baidu.appsearch");
        storePackages.put("baidusingle", "com.baidu.appsearch");
        storePackages.put("qihoo", "com.qihoo.appstore");
        storePackages.put("qihoosingle", "com.qihoo.appstore");
        storePackages.put("samsung", "com.sec.android.app.samsungapps");
        storePackages.put("samsungonline", "com.sec.android.app.samsungapps");
        storePackages.put("nubia", "cn.nubia.neostore");
        storePackages.put("nubiasingle", "cn.nubia.neostore");
        storePackages.put("meitu", "com.android.meitu.appstore");
        storePackages.put("letv", "com.letv.games");
        storePackages.put("dushulang", "cn.dream.android.appstore");
        storePackages.put("bubugao", "com.eebbk.bbkmiddlemarket");
        storePackages.put("taptap", "com.taptap");
        storePackages.put("chuizi", "com.smartisan.appstore");
        storePackages.put("honor", "com.hihonor.gamecenter");
        storePackages.put("m3839", "com.xmcy.hykb");

        //需要进行游戏包名替换的渠道，需添加相应的游戏包名后缀
        storeSuffixes.put("oppo", ".nearme.gamecenter");
        storeSuffixes.put("oppoapp", ".nearme.gamecenter");
        storeSuffixes.put("opposerving", ".astore.nearme.gamecenter");
        storeSuffixes.put("huawei", ".huawei");
        storeSuffixes.put("huaweiapp", ".app.huawei");
        storeSuffixes.put("vivo", ".vivo");
        storeSuffixes.put("vivoonline", ".vivo");
        storeSuffixes.put("vivoapp", ".app.vivo");
        storeSuffixes.put("vivoserving", ".vivoad.vivo");
        storeSuffixes.put("xiaomi", ".mi");
        storeSuffixes.put("miofficial", ".mi");
        storeSuffixes.put("jinli", ".jinli");
        storeSuffixes.put("jinlionline", ".am");
        storeSuffixes.put("uc", ".aligames");
        storeSuffixes.put("ucsingle", ".uc");
        storeSuffixes.put("baidu", ".baidu");
        storeSuffixes.put("baidusingle", ".baidu");
        storeSuffixes.put("m4399", ".m4399");
        storeSuffixes.put("m4399single", ".m4399");
        storeSuffixes.put("meizu", ".mz");
        storeSuffixes.put("meizusingle", ".mz");
        storeSuffixes.put("samsung", ".samsung");
        storeSuffixes.put("samsungonline", ".samsung");
        storeSuffixes.put("qihoosingle", ".qihoo");
        storeSuffixes.put("qihoo", ".qihoo");
        storeSuffixes.put("lenovosingle", ".lenovo");
        storeSuffixes.put("nubiasingle", ".nubia");
        storeSuffixes.put("nubia", ".nubia");
        storeSuffixes.put("meitu", ".meitu");
        storeSuffixes.put("yybfree", ".yybfree");
        storeSuffixes.put("iqiyi", ".iqiyi");
        storeSuffixes.put("m233", ".meta");
        storeSuffixes.put("alipay", ".alipay");
        storeSuffixes.put("chaos", ".chaos");
        storeSuffixes.put("bubugao", ".chaos");
        storeSuffixes.put("dushulang", ".chaos");
        storeSuffixes.put("taptap", ".chaos");
        storeSuffixes.put("oppofree", ".chaos");
        storeSuffixes.put("vivofree", ".chaos");
        storeSuffixes.put("mifree", ".chaos");
        storeSuffixes.put("chuizi", ".chaos");
        storeSuffixes.put("bilibili", ".bilibili");
        storeSuffixes.put("ysdk", ".tencent");
        storeSuffixes.put("honor", ".honor");
        storeSuffixes.put("m3839", ".chaos");
    }

    /**
     * Returns nothing; success shows only as a started activity. appName feeds the search
     * fallback, packageName the details links, channel picks the route, and isGotoAppStoreEnabled
     * asks for a comment or review page instead of an update or details page where the route has
     * one.
     */
    public static void launchAppStore(String appName, String packageName, String channel, boolean isGotoAppStoreEnabled) {
        String storePackageName = null;
        String newPackageName = packageName;
        LogUtils.d(TAG, "[start launch app store] channel=" + channel + ", packageName=" + packageName);
        // Delegation takes the place of any intent. With comments requested and "gameComment"
        // supported, that call is made. Otherwise "gameUpdate", when supported, is called even if
        // comments were requested.
        if (isGotoAppStoreEnabled && UserServiceManager.getInstance().isSupportMethod("gameComment")) {
            UserServiceManager.getInstance().gameComment();
            return;
        }
        if (UserServiceManager.getInstance().isSupportMethod("gameUpdate")) {
            UserServiceManager.getInstance().gameUpdate();
            return;
        }
        Intent intent = null;
        Context context = ZeusSDK.getInstance().getContext();
        try {
            // An empty name returns inside the try, so nothing is launched and no fallback search
            // runs either.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName)) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            // Channel-specific routing runs only when isNeedPackage is false; otherwise uri stays
            // null and the installed-store detection below decides.
            if (!ZeusSDK.getInstance().isNeedPackage()) {
                storePackageName = storePackages.get(channel);
                if (!TextUtils.isEmpty(storePackageName)) {
                    // channel is non-null here because the map lookup hit. The listed families
                    // pass even when their mapped store is missing, because their branches probe
                    // other store packages. Any other channel needs its mapped store installed, or
                    // uri stays null.
                    if (isAppInstalled(context, storePackageName) ||
                            channel.contains("oppo") ||
                            channel.contains("vivo") ||
                            channel.contains("huawei") ||
                            channel.contains("honor") ||
                            channel.contains("xiaomi")) {
                        if (channel.contains("xiaomi")) {
                            String app = "com.xiaomi.gamecenter";
                            String app2 = "com.xiaomi.market";
                            uri = Uri.parse("market://details?id=" + packageName);
                            // The game center is preferred and gets its own scheme, then the
                            // market. If neither is installed, the mapped package stays set and
                            // startActivity fails into the catch's search fallback.
                            if (isAppInstalled(context, app)) {
                                uri = Uri.parse("migamecenter://details?pkgname=" + packageName);
                                storePackageName = app;
                            } else if (isAppInstalled(context, app2)) {
                                storePackageName = app2;
                            }
                        } else if (channel.contains("vivo")) {
                            // Both variants open the same details id; only the th_name value
                            // differs between a comment request and a self-update request.
                            if (isGotoAppStoreEnabled) {
                                uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
                            } else {
                                uri = Uri.parse("market://details?id=" + packageName + "&th_name=self_update");
                            }
                        } else if (channel.contains("bubugao")) {
                            // Reached only when the mapped store is installed, since this family
                            // is not in the pass-list above; caller carries this app's own package
                            // name.
                            uri = Uri.parse("market://details?id=" + packageName + "&caller=" + context.getPackageName());
                        } else if (channel.contains("oppo")) {
                            String appstore = "com.oppo.market";
                            String appstore2 = "com.heytap.market";
                            // Prefers appstore2 when installed, then appstore. If neither is
                            // installed it uses the channel's mapped package, which for every oppo
                            // key in the table equals appstore.
                            storePackageName = appstore;
                            if (isAppInstalled(context, appstore2)) {
                                storePackageName = appstore2;
                            } else if (!isAppInstalled(context, appstore)) {
                                storePackageName = storePackages.get(channel);
                            }
                            // Starting from the foreground activity and returning skips the shared
                            // path below, so FLAG_ACTIVITY_NEW_TASK and the channel overrides
                            // never apply to this launch.
                            Activity activity = ZeusPlatform.getInstance().getActivity();
                            if (activity != null) {
                                long versionCode = AppUtils.getVersionCode(activity, storePackageName);
                                // The comment deep link is used only when the resolved store
                                // reports a version code of at least 84000 and comments were
                                // requested; otherwise the details link with caller and atd
                                // parameters is used.
                                if (versionCode >= 84000 && isGotoAppStoreEnabled) {
                                    uri = Uri.parse("oaps://mk/developer/comment?pkg=" + packageName);
                                } else {
                                    uri = Uri.parse("market://details?id=" + packageName + "&caller=" + packageName + "&atd=true");
                                }
                                try {
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setPackage(storePackageName);
                                    intent.setData(uri);
                                    activity.startActivityForResult(intent, 898989);
                                    return;
                                } catch (Exception ignored) {
                                }
                            }
                            // Reached when there is no foreground activity or its start threw. The
                            // category, package and data already set stay on the intent; only the
                            // data is replaced here, and the package is set again at the end of
                            // the branch.
                            uri = Uri.parse("market://details?id=" + packageName);
                        } else if (channel.contains("honor")) {
                            String app = "com.hihonor.gamecenter";
                            String app2 = "com.hihonor.appmarket";
                            uri = Uri.parse("market://details?id=" + packageName);
                            //荣耀游戏中心优先级更高
                            if (isAppInstalled(context, app)) {
                                storePackageName = app;
                            } else if (isAppInstalled(context, app2)) {
                                uri = Uri.parse("host_market://details?id=" + packageName);
                                storePackageName = app2;
                            }
                        } else {
                            uri = Uri.parse("market://details?id=" + packageName);
                        }
                        // Restricting the intent to one package means an uninstalled store makes
                        // startActivity throw ActivityNotFoundException, which the catch turns
                        // into an unrestricted search.
                        intent.setPackage(storePackageName);
                    } else {
                        // Only channels outside the pass-list reach here; uri stays null so store
                        // detection below runs.
                        LogUtils.w(TAG, "[app store is not installed] " + storePackageName);
                    }
                }
            }
            // uri is still null when routing was skipped, the channel has no table entry, or its
            // required store is missing.
            if (uri == null) {
                String storeChannel;
                // Four stores are probed in a fixed order and the first installed one wins even if
                // the channel named another. A device with both the oppo and vivo stores installed
                // always gets "oppo".
                if (isAppInstalled(context, storePackages.get("oppo"))) {
                    storeChannel = "oppo";
                    storePackageName = storePackages.get("oppo");
                } else if (isAppInstalled(context, storePackages.get("vivo"))) {
                    storeChannel = "vivo";
                    storePackageName = storePackages.get("vivo");
                } else if (isAppInstalled(context, storePackages.get("huawei"))) {
                    storeChannel = "huawei";
                    storePackageName = storePackages.get("huawei");
                } else if (isAppInstalled(context, storePackages.get("xiaomi"))) {
                    storeChannel = "xiaomi";
                    storePackageName = storePackages.get("xiaomi");
                } else {
                    storeChannel = null;
                    storePackageName = null;
                    // HashMap iteration order is unspecified, so when several listed stores are
                    // installed, which one is picked is not fixed. The loop stops at the first
                    // installed store whose folded key has a suffix.
                    for (Map.Entry<String, String> entry : storePackages.entrySet()) {
                        storeChannel = entry.getKey();
                        storePackageName = entry.getValue();
                        if (!isAppInstalled(context, storePackageName)) {
                            continue;
                        }
                        // Variants fold to their family name so the family's plain suffix applies.
                        // For example, "vivoserving" becomes "vivo" and gets ".vivo" rather than
                        // ".vivoad.vivo". Keys outside these four families, such as "mifree", keep
                        // their own suffix.
                        if (storeChannel.contains("oppo")) {
                            storeChannel = "oppo";
                        } else if (storeChannel.contains("vivo")) {
                            storeChannel = "vivo";
                        } else if (storeChannel.contains("huawei")) {
                            storeChannel = "huawei";
                        } else if (storeChannel.contains("xiaomi")) {
                            storeChannel = "xiaomi";
                        }
                        if (!TextUtils.isEmpty(storeSuffixes.get(storeChannel))) {
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(storeChannel) && !TextUtils.isEmpty(storePackageName)) {
                    String suffix = storeSuffixes.get(storeChannel);
                    if (!TextUtils.isEmpty(suffix)) {
                        intent.setPackage(storePackageName);
                        // Only the last dot-segment is replaced, and only when it is itself a
                        // suffix value. With store "oppo", "com.example.game.vivo" has lastSuffix
                        // ".vivo", which is found, so it becomes
                        // "com.example.game.nearme.gamecenter". "com.example.game" has lastSuffix
                        // ".game" and stays unchanged. A multi-segment suffix such as
                        // ".nearme.gamecenter" is not recognised, since lastSuffix is
                        // ".gamecenter". A name with no dot makes substring throw, which lands in
                        // the search fallback.
                        String lastSuffix = packageName.substring(packageName.lastIndexOf("."));
                        if (storeSuffixes.containsValue(lastSuffix)) {
                            newPackageName = packageName.substring(0, packageName.lastIndexOf(".")) + suffix;
                        }
                        LogUtils.d(TAG, "[newPackageName] " + newPackageName);
                        uri = Uri.parse("market://details?id=" + newPackageName);
                    }
                }
            }
            if (uri == null) {
                // Last resort: no package restriction has been set on the intent by this point, so
                // any app handling market search links can answer.
                uri = Uri.parse("market://search?q=" + appName);
            }
            // The intent is started from a Context that need not be an Activity, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When the store is installed, the intent is replaced with an explicit component, so
            // the action, flag and package set above are dropped and only the web-style details
            // URI is passed.
            if ("samsung".equals(channel) || "samsungonline".equals(channel)) {
                if (isAppInstalled(context, "com.sec.android.app.samsungapps")) {
                    intent = new Intent();
                    uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName);
                    intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                    intent.setData(uri);
                } else {
                    intent.setData(uri);
                    LogUtils.w(TAG, "[app store is not installed] com.sec.android.app.samsungapps");
                }
            } else if ("dushulang".equals(channel)) {
                // Fixed scheme and package, whatever was resolved above; if that store is absent,
                // startActivity throws and the catch searches instead.
                uri = Uri.parse("readboy-market://details?id=" + packageName);
                intent.setPackage("cn.dream.android.appstore");
                intent.setData(uri);
            } else if ("taptap".equals(channel) && !TextUtils.isEmpty(ZeusStorageManager.getInstance().getString("taptap_app_id"))) {
                String appId = ZeusStorageManager.getInstance().getString("taptap_app_id");
                if (isGotoAppStoreEnabled) {
                    intent.setData(Uri.parse(String.format(Locale.US, "taptap://taptap.com/app?tab_name=review&app_id=%s", appId)));
                } else if (isAppInstalled(context, storePackages.get("taptap"))) { //已安装taptap
                    intent.setData(Uri.parse(String.format(Locale.US, "taptap://taptap.cn/app?app_id=%s&source=outer|update", appId)));
                } else { //未安装taptap、直接打开下载页面
                    intent.setData(Uri.parse(String.format(Locale.US, "https://l.taptap.cn/5d1NGyET?subc1=%s", appId)));
                }
            } else if ("bilibili".equals(channel) && !TextUtils.isEmpty(ZeusStorageManager.getInstance().getString("bilibili_app_id"))) {
                String appId = ZeusStorageManager.getInstance().getString("bilibili_app_id");
                if (isAppInstalled(context, "tv.danmaku.bili")) { //已安装B站
                    intent.setData(Uri.parse(String.format(Locale.US, "bilibili://game_center/detail?id=%s&sourceType=fromShare", appId)));
                    intent.setPackage("tv.danmaku.bili");
                } else {
                    intent.setData(Uri.parse(String.format(Locale.US, "https://app.biligame.com/page/detail_share.html?id=%s", appId)));
                    // Clears any package left from store detection so a browser can open the web
                    // page.
                    intent.setPackage(null);
                }
            } else {
                intent.setData(uri);
            }
            LogUtils.d(TAG, "[app store package name] " + intent.getPackage());
            LogUtils.d(TAG, "[getComponent] " + intent.getComponent());
            // With a null context nothing is launched and nothing is logged.
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Also catches a failed start, such as an absent targeted package. The retry drops the
            // package, component and channel-specific URI.
            LogUtils.e(TAG, "[launch app store details exception] " + e.getMessage());
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("market://search?q=" + appName);
                intent.setData(uri);
                if (context != null) {
                    context.startActivity(intent);
                }
            } catch (Exception ex) {
                LogUtils.e(TAG, "[launch app store search exception] " + ex.getMessage());
            }
        }
    }

    /**
     * True only when getPackageInfo returns a result. A null context, an empty name, a missing
     * PackageManager or a thrown NameNotFoundException all give false.
     */
    private static boolean isAppInstalled(Context context, String strUri) {
        PackageInfo packageInfo = null;
        try {
            if (context != null && !TextUtils.isEmpty(strUri)) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    packageInfo = pm.getPackageInfo(strUri, 0);
                }
            }
        } catch (Exception e) {
        }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }
}
