/*
 * Collects analytics events from the SDK's analytics interface, turns each into a flat string map
 * and uploads it through AliyunAnalyticsSdk to one of several named log stores: user, ad, pay or
 * exception. Every map starts from buildBaseInfo, which merges device, app, channel and player
 * statistics, and then a per-kind builder adds category, event_name and the event's own fields.
 * Until privacy consent is recorded, many event kinds are written to a local database through
 * AliyunDatabaseManager instead of being uploaded. A Timer started by init() and restarted on
 * consent later reads those rows, replays them through the same public methods and deletes them.
 * init() has to run before events arrive, because it sets the context, the database manager and
 * the timer that the other methods rely on.
 */
package com.zeus.analytics.aliyun;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.aliyun.core.AliyunAnalyticsManager;
import com.zeus.analytics.aliyun.core.AliyunAnalyticsSdk;
import com.zeus.analytics.aliyun.core.database.AliyunDatabaseManager;
import com.zeus.analytics.aliyun.core.database.model.AliyunEventCacheModel;
import com.zeus.analytics.aliyun.core.params.AliyunParamsManager;
import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.AnalyticsServiceAdapter;
import com.zeus.analytics.impl.ifc.AnalyticsServiceUtils;
import com.zeus.analytics.impl.ifc.LaunchType;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.SpecialPrivatePolicyCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述:
 * 1. 记录打点数据
 * 2. 记录广告数据
 * 广告数据使用独立的log-store
 */
public class AliyunAnalyticsService extends AnalyticsServiceAdapter implements PrivatePolicyCallback,
        SpecialPrivatePolicyCallback {

    private static final String TAG = AliyunAnalyticsService.class.getName();

    /**
     * Set only after a successful init with non-null params, so the SDK init, database creation
     * and timer start run at most once across repeated init() calls.
     */
    private boolean mInit;
    /**
     * While false, the event methods that have a caching branch store events in the database
     * instead of uploading them, and the timer task skips its replay. Only init() and the two
     * consent callbacks set it, and only to true.
     */
    private boolean mIsAgreePrivacy;
    /**
     * Taken from ZeusSDK in init(); buildBaseInfo passes it to NetworkUtils and UUIDUtils, so it
     * must be set before any map is built.
     */
    private Context mContext;
    /**
     * Stays null until init() finds non-null params. While it is null, every "not agreed yet"
     * branch is skipped, so those events go straight to upload instead of being cached.
     */
    private AliyunDatabaseManager mDatabaseManager;

    /**
     * The timer and its task are created and discarded together by startUploadLogTimer and
     * cancelUploadLogTimer.
     */
    private Timer mUploadLogTimer;
    private UploadLogTimerTask mUploadLogTimerTask;

    /**
     * 60 * 1000 ms, so cached events are replayed at most once a minute after the first run.
     */
    private static final long TIMER_PERIOD = 60 * 1000;

    /**
     * Key into ZeusStorageManager for a string of allowed log-store names; event() checks each
     * target store against it before uploading.
     */
    private static final String ALIYUN_LOG_STORE = "aliyun_log_store";

    /**
     * Read inside the posted runnables at the moment they run, not when the event is reported.
     * When false, sdk, custom, level and ad uploads are dropped after all other checks have
     * passed.
     */
    private boolean mIsOpenAdLogUpload = true;

    /**
     * These names are passed as logStore to event() and matched by substring against the stored
     * ALIYUN_LOG_STORE configuration.
     */
    private static final String LOG_STORE_USER_EVENT = "yunbu_user_event";
    private static final String LOG_STORE_AD_EVENT = "yunbu_ad_event";
    private static final String LOG_STORE_PAY_EVENT = "yunbu_pay_event";
    private static final String LOG_STORE_RECOMMEND_EVENT = "yunbu_recommend";
    private static final String LOG_STORE_EXCEPTION_EVENT = "yunbu_exception";

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return AnalyticsChannel.ALIYUN;
    }

    @Override
    public void init() {
        // Context and params are fetched on every call, even after a first successful init, but
        // only the first successful call acts on them.
        DebugLogManager.log(getAnalyticsChannel(), LogResult.UNKNOWN, "正在初始化...");
        LogUtils.d(TAG, "[aliyun analytics service init] ");
        mContext = ZeusSDK.getInstance().getContext();
        // initAnalyticsParams must run before getAnalyticsParams. A null result leaves the service
        // with no database manager and no timer, so events are never cached and the upload timer
        // never runs.
        AliyunParamsManager.initAnalyticsParams(mContext);
        AnalyticsParams params = AliyunParamsManager.getAnalyticsParams();
        if (!mInit) {
            if (params != null) {
                // The SDK is initialised before the database manager and the timer. This way the
                // first timer tick, 2 s later, can already upload replayed events.
                AliyunAnalyticsSdk.init(mContext, params);
                mDatabaseManager = new AliyunDatabaseManager();
                mDatabaseManager.init(mContext);
                // The timer starts even before consent; its ticks do nothing until mIsAgreePrivacy
                // becomes true.
                startUploadLogTimer();
                mInit = true;
                LogUtils.d(TAG, "[aliyun analytics service init finish] " + getAnalyticsChannel());
                DebugLogManager.log(getAnalyticsChannel(), LogResult.OK, "初始化完成");
            } else {
                LogUtils.w(TAG, "[aliyun analytics service init failed] params is null.");
                DebugLogManager.log(getAnalyticsChannel(), LogResult.ERROR, "阿里云参数为空");
            }
        }
        // Checked outside the mInit guard, so a later init() call can still pick up consent given
        // since the first call. It never sets the flag back to false.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            mIsAgreePrivacy = true;
        }
    }

    @Override
    public void destroy() {
        // Releases the database manager and stops the timer; the manager reference itself is kept,
        // so the caching branches still see a non-null manager afterwards.
        if (mDatabaseManager != null) {
            mDatabaseManager.destroy();
        }
        cancelUploadLogTimer();
    }

    /**
     * 启动上传打点日志的定时任务，周期为1分钟执行一次
     */
    private void startUploadLogTimer() {
        // Cancelling first leaves both fields null, so a new Timer and a new task are created on
        // every call. A Timer or TimerTask that has been cancelled cannot be scheduled again.
        cancelUploadLogTimer();
        if (mUploadLogTimer == null) {
            mUploadLogTimer = new Timer();
        }
        if (mUploadLogTimerTask == null) {
            mUploadLogTimerTask = new UploadLogTimerTask();
        }
        // First run after 2000 ms, then every TIMER_PERIOD. The task runs on the Timer's own
        // background thread, not on the caller's thread.
        mUploadLogTimer.schedule(mUploadLogTimerTask, 2000, TIMER_PERIOD);
    }

    /**
     * 关闭上传打点日志的定时任务
     */
    private void cancelUploadLogTimer() {
        // Both objects are cancelled and nulled, so startUploadLogTimer can tell that fresh
        // instances are needed. Calling this while nothing is scheduled does nothing.
        if (mUploadLogTimer != null) {
            mUploadLogTimer.cancel();
            mUploadLogTimer = null;
        }
        if (mUploadLogTimerTask != null) {
            mUploadLogTimerTask.cancel();
            mUploadLogTimerTask = null;
        }
    }

    /**
     * Uploads a single event map, posting the work through ZeusSDK so the storage lookup and the
     * SDK call run outside the caller. The configured store list is read at run time, so a
     * configuration change affects events that are already queued.
     */
    private void event(Map<String, String> map, String logStore) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String tempLogStore = ZeusStorageManager.getInstance().getString(ALIYUN_LOG_STORE);
                // An empty configuration allows every store; otherwise the target name must appear
                // as a substring. For example, with "yunbu_user_event,yunbu_pay_event" stored,
                // user and pay events pass and ad events are logged and dropped.
                if (TextUtils.isEmpty(tempLogStore) || tempLogStore.contains(logStore)) {
                    AliyunAnalyticsSdk.event(map, logStore);
                } else {
                    LogUtils.w(TAG, "[阿里云log上报失败，未配置logStore] " + logStore);
                }
            }
        });
    }

    /**
     * List overload with the same store filter, but the whole list goes to AliyunAnalyticsSdk in a
     * single call.
     */
    private void event(List<Map<String, String>> list, String logStore) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String tempLogStore = ZeusStorageManager.getInstance().getString(ALIYUN_LOG_STORE);
                if (TextUtils.isEmpty(tempLogStore) || tempLogStore.contains(logStore)) {
                    AliyunAnalyticsSdk.event(list, logStore);
                } else {
                    LogUtils.w(TAG, "[阿里云log上报失败，未配置logStore] " + logStore);
                }
            }
        });
    }

    @Override
    public void setEventProperties(Map<String, Object> params) {
        LogUtils.d(TAG, "[aliyun setEventProperties] " + params);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // "version" is saved under "game_version", the key buildBaseInfo reads back. The
                // app's own version field in the map stays separate.
                if (key.equals("version")) {
                    ZeusCache.getInstance().saveString("game_version", String.valueOf(value));
                } else if (key.equals("server_id")) {
                    ZeusCache.getInstance().saveString(key, String.valueOf(value));
                } else if (key.equals("role_id")) {
                    ZeusCache.getInstance().saveString(key, String.valueOf(value));
                }
            }
        }
    }

    @Override
    public void activateEvent(long activateTimestamp) {
        // Activation is reported only when ZeusSDK.isYunbu() is true; otherwise the call does
        // nothing.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // A remotely closed "play" category drops the event before it can be cached, so nothing is
        // replayed for it later.
        if (AliyunAnalyticsManager.isCloseLogCategory("play")) {
            LogUtils.d(TAG, "[aliyun close category log] play");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            // Before consent the timestamp is stored as its decimal string under play/activate.
            // The replay task accepts only all-digit text, parses it back to a long and calls this
            // method again once consent is recorded.
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("play");
            cacheModel.setEventName("activate");
            cacheModel.setEventInfo(String.valueOf(activateTimestamp));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun activateEvent] " + activateTimestamp);
        // The resulting map holds the base info plus category and event name; the timestamp itself
        // reaches only the debug log and the cache row.
        Map<String, String> map = buildActivateEvent("activate", activateTimestamp);
        event(map, LOG_STORE_USER_EVENT);
    }

    /**
     * 客户端启动上报
     */
    @Override
    public void launchEvent(boolean isHot, int launchCount) {
        // Unlike activateEvent, there is no closed-category check here; only the isYunbu gate and
        // the consent branch apply.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("play");
            cacheModel.setEventName("launch");
            // Only launchCount is cached. When the row is replayed, the timer task calls
            // launchEvent(false, count), so a replayed launch is always reported as not hot.
            cacheModel.setEventInfo(String.valueOf(launchCount));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun launchEvent] " + launchCount);
        // isHot is passed as the isUpgrade argument of buildLaunchEvent, so it ends up as
        // is_upgrade "1" or "0". The launch source is always LaunchType.DESKTOP here.
        Map<String, String> map = buildLaunchEvent("launch", LaunchType.DESKTOP.getType(), isHot, launchCount);
        event(map, LOG_STORE_USER_EVENT);
    }

    @Override
    public void keyEvent(String log) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // A closed "key_event" category drops the event before it can be cached.
        if (AliyunAnalyticsManager.isCloseLogCategory("key_event")) {
            LogUtils.d(TAG, "[aliyun close category log] key_event");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("key_event");
            cacheModel.setEventName("key_event");
            // The raw log string is the whole cached payload; on replay it becomes event_name
            // again through buildKeyEvent.
            cacheModel.setEventInfo(log);
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }
        LogUtils.d(TAG, "[aliyun keyEvent] " + log);
        Map<String, String> map = buildKeyEvent(log);
        event(map, LOG_STORE_USER_EVENT);
    }

    @Override
    public void loginEvent(final LoginEvent info) {
        // Outside isYunbu, only "login_success" and "channel_login_return_success" pass; "logout",
        // for example, returns here. A null info skips this filter entirely.
        if (!ZeusSDK.getInstance().isYunbu() && info != null) {
            if (!"login_success".equals(info.getEvent()) && !"channel_login_return_success".equals(info.getEvent())) {
                return;
            }
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("user")) {
            LogUtils.d(TAG, "[aliyun close category log] user");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("user");
            cacheModel.setEventName("login");
            // The whole LoginEvent is stored as fastjson text; the replay task parses it back into
            // a LoginEvent before calling this method again.
            cacheModel.setEventInfo(JSON.toJSONString(info));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }
        LogUtils.d(TAG, "[aliyun loginEvent] " + info);
        if (info != null) {
            // Each recognised event name is forwarded unchanged as the reported event name. Any
            // name not listed falls to default and is not reported.
            switch (info.getEvent()) {
                case "third_login":
                    loginEvent("third_login", info);
                    break;
                case "third_login_success":
                    loginEvent("third_login_success", info);
                    break;
                case "third_login_failed":
                    loginEvent("third_login_failed", info);
                    break;
                case "auto_login":
                    loginEvent("auto_login", info);
                    break;
                case "auto_login_success":
                    loginEvent("auto_login_success", info);
                    break;
                case "auto_login_failed":
                    loginEvent("auto_login_failed", info);
                    break;
                case "refresh_token":
                    loginEvent("refresh_token", info);
                    break;
                case "refresh_token_success":
                    loginEvent("refresh_token_success", info);
                    break;
                case "refresh_token_failed":
                    loginEvent("refresh_token_failed", info);
                    break;
                case "login":
                    loginEvent("login", info);
                    break;
                case "login_success":
                    loginEvent("login_success", info);
                    break;
                case "login_failed":
                    loginEvent("login_failed", info);
                    break;
                case "login_channel_success":
                    loginEvent("login_channel_success", info);
                    break;
                case "login_channel_failed":
                    loginEvent("login_channel_failed", info);
                    break;
                case "logout":
                    loginEvent("logout", info);
                    break;
                case "channel_login_start":
                    loginEvent("channel_login_start", info);
                    break;
                case "channel_login":
                    loginEvent("channel_login", info);
                    break;
                case "channel_login_return_success":
                    loginEvent("channel_login_return_success", info);
                    break;
                case "channel_login_return_failed":
                    loginEvent("channel_login_return_failed", info);
                    break;
                case "channel_login_return_cancel":
                    loginEvent("channel_login_return_cancel", info);
                    break;
                case "channel_init_start":
                    loginEvent("channel_init_start", info);
                    break;
                case "channel_init_success":
                    loginEvent("channel_init_success", info);
                    break;
                case "channel_init_failed":
                    loginEvent("channel_init_failed", info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the map building. event() then posts a second task for the store check and upload, so
     * each login event takes two hops through ZeusSDK.post.
     */
    private void loginEvent(final String eventName, final LoginEvent info) {
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = buildUserEvent(eventName);
                // detail is added only when it is non-empty, so a blank detail leaves the key out
                // of the map.
                if (!TextUtils.isEmpty(info.getDetail())) {
                    map.put("detail", info.getDetail());
                }
                event(map, LOG_STORE_USER_EVENT);
            }
        });
    }

    @Override
    public void adEvent(final AdEvent event) {
        // Outside isYunbu, only "show_ad" events are reported; a null event passes this filter and
        // is later stopped by the null check before posting.
        if (!ZeusSDK.getInstance().isYunbu() && event != null) {
            if (!"show_ad".equals(event.getAdEvent())) {
                return;
            }
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("ad")) {
            LogUtils.d(TAG, "[aliyun close category log] ad");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("ad");
            cacheModel.setEventName("ad");
            // The full AdEvent is stored as fastjson text; on replay it is parsed back and this
            // method runs again with consent set.
            cacheModel.setEventInfo(JSON.toJSONString(event));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun adEvent] " + event);
        // The ad name must be non-null here, because buildAdEvent switches on it.
        if (event != null && event.getAdEvent() != null) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The upload flag is read when the task runs, after the consent and category
                    // checks have already passed.
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildAdEvent(event);
                        event(map, LOG_STORE_AD_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void payEvent(final PayEvent event) {
        // Payment events skip the isYunbu, closed-category and consent checks and are posted
        // straight away, so they are never cached.
        LogUtils.d(TAG, "[aliyun payEvent] " + event);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = null;
                // Null checks run inside the posted task, so a null event still logs once and then
                // produces no upload.
                if (event == null || event.getPayEvent() == null) {
                    return;
                }
                // Maps SDK payment stages to reported names. Several are renamed, for example
                // "channel_call_pay" becomes "checkout_channel" and "zeus_pay_success" becomes
                // "zeus_success"; unlisted stages leave map null.
                switch (event.getPayEvent()) {
                    case "zeus_pay_order":
                        map = buildPayEvent("order_zeus", event);
                        break;
                    case "zeus_pay_order_success":
                        map = buildPayEvent("order_zeus_success", event);
                        break;
                    case "zeus_pay_order_failed":
                        map = buildPayEvent("order_zeus_failed", event);
                        break;
                    case "game_call_pay":
                        map = buildPayEvent("game_call_pay", event);
                        break;
                    case "call_channel_pay":
                        map = buildPayEvent("call_channel_pay", event);
                        break;
                    case "channel_call_pay":
                        map = buildPayEvent("checkout_channel", event);
                        break;
                    case "zeus_call_pay":
                        map = buildPayEvent("checkout_zeus", event);
                        break;
                    case "zeus_call_pay_failed":
                        map = buildPayEvent("checkout_zeus_failed", event);
                        break;
                    case "cp_success":
                        map = buildPayEvent("cp_success", event);
                        break;
                    case "channel_return_success":
                        map = buildPayEvent("channel_return_success", event);
                        break;
                    case "channel_pay_return_success":
                        map = buildPayEvent("channel_pay_return_success", event);
                        break;
                    case "channel_pay_return":
                        map = buildPayEvent("channel_pay_return", event);
                        break;
                    case "channel_pay_success":
                        map = buildPayEvent("channel_success", event);
                        break;
                    case "channel_pay_check_sign_success":
                        map = buildPayEvent("channel_pay_check_sign_success", event);
                        break;
                    case "channel_pay_return_cancel":
                        map = buildPayEvent("channel_pay_return_cancel", event);
                        break;
                    case "channel_pay_return_owned":
                        map = buildPayEvent("channel_pay_return_owned", event);
                        break;
                    case "zeus_pay_success":
                        map = buildPayEvent("zeus_success", event);
                        break;
                    case "zeus_pay_cancel":
                        map = buildPayEvent("zeus_cancel", event);
                        break;
                    case "zeus_pay_failed":
                        map = buildPayEvent("zeus_failed", event);
                        break;
                    case "zeus_check_failed":
                        map = buildPayEvent("zeus_check_failed", event);
                        break;
                    case "channel_pay_cancel":
                        map = buildPayEvent("pay_cancel", event);
                        break;
                    case "channel_pay_failed":
                        map = buildPayEvent("pay_failed", event);
                        break;
                    case "channel_pay_consume":
                        map = buildPayEvent("channel_pay_consume", event);
                        break;
                    case "channel_pay_consume_success":
                        map = buildPayEvent("channel_pay_consume_success", event);
                        break;
                    case "channel_pay_consume_failed":
                        map = buildPayEvent("channel_pay_consume_failed", event);
                        break;
                    case "channel_query_success":
                        map = buildPayEvent("channel_query_success", event);
                        break;
                    case "channel_query_pay_success":
                        map = buildPayEvent("channel_query_pay_success", event);
                        break;
                    case "channel_query_pay_check_sign_success":
                        map = buildPayEvent("channel_query_pay_check_sign_success", event);
                        break;
                    case "channel_query_pay_consume_failed":
                        map = buildPayEvent("channel_query_pay_consume_failed", event);
                        break;
                    case "channel_query_pay_consume_success":
                        map = buildPayEvent("channel_query_pay_consume_success", event);
                        break;
                    default:
                        break;
                }
                // A null map means an unlisted stage, which is skipped. Reported stages go to the
                // pay store.
                if (map != null) {
                    event(map, LOG_STORE_PAY_EVENT);
                }
            }
        });
    }

    @Override
    public void downloadEvent(final String eventName, final String target) {
        // Download events have no consent branch, so once they pass the isYunbu and category
        // checks they are uploaded whether or not consent has been recorded.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("download")) {
            LogUtils.d(TAG, "[aliyun close category log] download");
            return;
        }
        LogUtils.d(TAG, "[aliyun downloadEvent] " + eventName);
        // Both the name and the target must be non-empty; they become event_name and event_target.
        if (!TextUtils.isEmpty(eventName) && !TextUtils.isEmpty(target)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = buildDownloadEvent(eventName, target);
                    event(map, LOG_STORE_USER_EVENT);
                }
            });
        }
    }

    @Override
    public void sdkEvent(final String sdkEvent) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // A closed "sdk" category returns before caching, so no row is stored for it.
        if (AliyunAnalyticsManager.isCloseLogCategory("sdk")) {
            LogUtils.d(TAG, "[aliyun close category log] sdk");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("sdk");
            cacheModel.setEventName("sdk");
            // The raw event string is the cached payload; replay passes it back to this method
            // unchanged.
            cacheModel.setEventInfo(sdkEvent);
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }
        LogUtils.d(TAG, "[aliyun sdkEvent] " + sdkEvent);
        // An empty name is not posted. Before consent, however, even an empty string is cached,
        // and the replay task then skips it because empty fields are ignored.
        if (!TextUtils.isEmpty(sdkEvent)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildSdkEvent(sdkEvent);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void extraEvent(final String action, final String source, final String category, final String msg) {
        // Like downloadEvent, there is no consent branch here; action and source are required and
        // become event_name and detail.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("other")) {
            LogUtils.d(TAG, "[aliyun close category log] other");
            return;
        }
        LogUtils.d(TAG, "[aliyun extraEvent] " + "eventName=" + action + ",content=" + source + ",type=" + category + ",msg=" + msg);
        // category and msg are not checked and are written into the map as given, which may be
        // null.
        if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(source)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = buildExtraEvent(action, source, category, msg);
                    event(map, LOG_STORE_USER_EVENT);
                }
            });
        }
    }

    @Override
    public void customEvent(String customEvent) {
        // Forwards with null params, so only the base info, category and event name are reported.
        aliyunCustomEvent(customEvent, null);
    }

    @Override
    public void customEvent(final String customEvent, final Map<String, String> customParams) {
        aliyunCustomEvent(customEvent, customParams);
    }

    @Override
    public void customEventObject(final String customEvent, final Map<String, Object> customParams) {
        // Object-valued variant; values are turned into strings by buildCustomEventObject.
        aliyunCustomEventObject(customEvent, customParams);
    }

    /**
     * 阿里云日志
     */
    private void aliyunCustomEvent(final String customEvent, final Map<String, String> customParams) {
        // Shares the isYunbu and "custom" category gates with the Object variant below.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("custom")) {
            LogUtils.d(TAG, "[aliyun close category log] custom");
            return;
        }
        // Unlike most kinds, custom events are not cached before consent; they are simply dropped.
        if (!mIsAgreePrivacy) {
            return;
        }
        LogUtils.d(TAG, "[aliyun customEvent] " + customEvent);
        if (!TextUtils.isEmpty(customEvent)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildCustomEvent(customEvent, customParams);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    /**
     * 阿里云日志
     */
    private void aliyunCustomEventObject(final String customEvent, final Map<String, Object> customParams) {
        // Same gates as aliyunCustomEvent. It differs only in building the map from Object values.
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("custom")) {
            LogUtils.d(TAG, "[aliyun close category log] custom");
            return;
        }
        // Custom events are dropped here as well before consent, with no database row.
        if (!mIsAgreePrivacy) {
            return;
        }
        LogUtils.d(TAG, "[aliyun customEventObject] " + customEvent);
        if (!TextUtils.isEmpty(customEvent)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildCustomEventObject(customEvent, customParams);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void onUserLv(final int lv) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            // The level is cached as a decimal string. A negative level such as -1 is stored as
            // "-1", which the replay task's digits-only test rejects, so that row is deleted
            // without being reported.
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("game_level");
            cacheModel.setEventName("lv_up");
            cacheModel.setEventInfo(String.valueOf(lv));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun onUserLv] " + lv);
        // Levels below zero are not uploaded; level 0 is still reported.
        if (lv >= 0) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildLvEvent(lv);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void onUnlockLevel(final String levelId) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            // Level unlocks are cached under game_level/unlock_level with the raw id; replay calls
            // this method again with that id.
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("game_level");
            cacheModel.setEventName("unlock_level");
            cacheModel.setEventInfo(levelId);
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun onUnlockLevel] " + levelId);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (mIsOpenAdLogUpload) {
                    // No emptiness check on levelId here, unlike the start, fail, give-up and
                    // finish events. The duration is fixed at 0, so level_duration is "0".
                    Map<String, String> map = buildLevelEvent("unlock_level", levelId, 0);
                    event(map, LOG_STORE_USER_EVENT);
                }
            }
        });
    }

    @Override
    public void onLevelStart(final String levelId, String levelLabel, int attemptNum) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("game_level")) {
            LogUtils.d(TAG, "[aliyun close category log] game_level");
            return;
        }
        LogUtils.d(TAG, "[aliyun onLevelStart] " + levelId);
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        // The start event carries no duration, so level_duration is "0".
                        // levelLabel and attemptNum do not reach the map.
                        Map<String, String> map = buildLevelEvent("level_start", levelId, 0);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void onLevelFailed(final String levelId, String levelLabel, int attemptNum, final long songDuration) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("game_level")) {
            LogUtils.d(TAG, "[aliyun close category log] game_level");
            return;
        }
        LogUtils.d(TAG, "[aliyun onLevelFailed] " + levelId);
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildLevelEvent("level_failed", levelId, songDuration);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void onLevelGiveUp(final String levelId, String levelLabel, int attemptNum, final long songDuration) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("game_level")) {
            LogUtils.d(TAG, "[aliyun close category log] game_level");
            return;
        }
        LogUtils.d(TAG, "[aliyun onLevelGiveUp] " + levelId);
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildLevelEvent("level_give_up", levelId, songDuration);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void onLevelFinish(final String levelId, String levelLabel, int attemptNum, final long songDuration) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("game_level")) {
            LogUtils.d(TAG, "[aliyun close category log] game_level");
            return;
        }
        LogUtils.d(TAG, "[aliyun onLevelFinish] " + levelId);
        if (!TextUtils.isEmpty(levelId)) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (mIsOpenAdLogUpload) {
                        Map<String, String> map = buildLevelEvent("level_finish", levelId, songDuration);
                        event(map, LOG_STORE_USER_EVENT);
                    }
                }
            });
        }
    }

    @Override
    public void errorEvent(final ErrorEvent event) {
        // Error events have no isYunbu gate, so they are reported for every SDK mode unless the
        // "error" category is closed.
        if (AliyunAnalyticsManager.isCloseLogCategory("error")) {
            LogUtils.d(TAG, "[aliyun close category log] error");
            return;
        }
        // 用户在隐私政策页面之前，并未同意隐私政策，需要延迟执行
        if (!mIsAgreePrivacy && mDatabaseManager != null) {
            AliyunEventCacheModel cacheModel = new AliyunEventCacheModel();
            cacheModel.setEventCategory("error");
            cacheModel.setEventName("error");
            // The ErrorEvent is cached as fastjson text and parsed back on replay.
            cacheModel.setEventInfo(JSON.toJSONString(event));
            mDatabaseManager.insertEventCacheModel(cacheModel);
            return;
        }

        LogUtils.d(TAG, "[aliyun errorEvent] " + event);
        // Only events with non-empty info are uploaded; they go to the exception store under the
        // name "error_event".
        if (event != null && !TextUtils.isEmpty(event.getInfo())) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = buildErrorEvent("error_event", event);
                    event(map, LOG_STORE_EXCEPTION_EVENT);
                }
            });
        }
    }

    @Override
    public void propsGet(final String scene, final String reason, final List<PropsInfo> propsInfoList) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("props")) {
            LogUtils.d(TAG, "[aliyun close category log] props");
            return;
        }
        LogUtils.d(TAG, "[aliyun propsGet] " + "scene=" + scene + ",reason=" + reason + ",propsInfoList=" + propsInfoList);
        if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(reason) && propsInfoList != null && propsInfoList.size() > 0) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // Each qualifying item becomes its own upload. For a list of three where one
                    // has a propsNum of 0 and one has an empty id, exactly one event is sent.
                    for (PropsInfo propsInfo : propsInfoList) {
                        if (!TextUtils.isEmpty(propsInfo.getPropsId()) && propsInfo.getPropsNum() > 0) {
                            Map<String, String> map = buildPropsEvent("props_get", scene, reason, propsInfo);
                            event(map, LOG_STORE_USER_EVENT);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void propsConsume(final String scene, final String reason, final List<PropsInfo> propsInfoList) {
        if (!ZeusSDK.getInstance().isYunbu()) {
            return;
        }
        if (AliyunAnalyticsManager.isCloseLogCategory("props")) {
            LogUtils.d(TAG, "[aliyun close category log] props");
            return;
        }
        LogUtils.d(TAG, "[aliyun propsConsume] " + "scene=" + scene + ",reason=" + reason + ",propsInfoList=" + propsInfoList);
        if (!TextUtils.isEmpty(scene) && !TextUtils.isEmpty(reason) && propsInfoList != null && propsInfoList.size() > 0) {
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    for (PropsInfo propsInfo : propsInfoList) {
                        // Items with an empty id or a count of zero or less are skipped one by
                        // one, without stopping the loop.
                        if (!TextUtils.isEmpty(propsInfo.getPropsId()) && propsInfo.getPropsNum() > 0) {
                            Map<String, String> map = buildPropsEvent("props_consume", scene, reason, propsInfo);
                            event(map, LOG_STORE_USER_EVENT);
                        }
                    }
                }
            });
        }
    }

    /**
     * 构建激活事件参数
     */
    private Map<String, String> buildActivateEvent(String eventName, long beforeTime) {
        // The map is the base info plus category "play" and the given event name. beforeTime is
        // not written into it.
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "play");
        map.put("event_name", eventName);
        return map;
    }

    /**
     * 构建启动事件
     *
     * @param startWay   启动方式
     * @param isUpgrade  是否更新后第一次启动
     * @param launchTime 启动次数
     */
    private Map<String, String> buildLaunchEvent(String eventName, String startWay, boolean isUpgrade, int launchTime) {
        // event_times, start_from and is_upgrade are added only when eventName is "launch"; any
        // other name yields just the base info plus category and event name.
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "play");
        map.put("event_name", eventName);
        if ("launch".equals(eventName)) {
            map.put("event_times", String.valueOf(launchTime));
            map.put("start_from", startWay);
            map.put("is_upgrade", String.valueOf(isUpgrade ? 1 : 0));
        }
        return map;
    }

    /**
     * 按键事件构建
     */
    private Map<String, String> buildKeyEvent(String log) {
        // The key log text is used directly as event_name under category "key_event".
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "key_event");
        map.put("event_name", log);
        return map;
    }

    /**
     * 下载事件构建
     */
    private Map<String, String> buildDownloadEvent(String event, String target) {
        // Download map: event_name is the event, event_target the target, under category
        // "download".
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "download");
        map.put("event_name", event);
        map.put("event_target", target);
        return map;
    }

    private Map<String, String> buildUserEvent(String event) {
        // Login-flow map under category "user"; loginEvent adds detail afterwards when present.
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "user");
        map.put("event_name", event);
        return map;
    }

    private Map<String, String> buildAdEvent(final AdEvent info) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "ad");
        String eventName = "unknown";
        // Renames SDK ad stages to reported names, for example "play_finish" to "ad_success" and
        // "sdk_req_ad" to "ad_get". Unlisted stages return null before any ad field is added.
        switch (info.getAdEvent()) {
            case "call_show_ad":
                eventName = "game_call_show_ad";
                break;
            case "game_load_ad":
                eventName = "game_load_ad";
                break;
            case "game_load_ad_failed":
                eventName = "game_load_ad_failed";
                break;
            case "game_load_ad_success":
                eventName = "game_load_ad_success";
                break;
            case "sdk_req_ad_failed":
                eventName = "ad_get_failed";
                break;
            case "sdk_req_ad_success":
                eventName = "ad_get_success";
                break;
            case "game_rv_btn_show":
                eventName = "game_ui_show";
                break;
            case "game_rv_btn_click":
                eventName = "game_ui_click";
                break;
            case "show_ad":
                eventName = "ad_show";
                break;
            case "click_ad":
                eventName = "ad_click";
                break;
            case "sdk_req_ad":
                eventName = "ad_get";
                break;
            case "play_finish":
                eventName = "ad_success";
                break;
            case "ad_reward":
                eventName = "ad_reward";
                break;
            case "ad_reward_complete":
                eventName = "ad_reward_complete";
                break;
            default:
                return null;
        }
        map.put("event_name", eventName);
        map.put("ad_plat", info.getAdPlat());
        map.put("ad_type", info.getAdType());
        // Missing position id and scene are sent as empty strings, not dropped.
        map.put("ad_pos_id", info.getAdPosId() == null ? "" : info.getAdPosId());
        map.put("ad_scene", info.getAdScene() == null ? "" : info.getAdScene());
        String sourcePlat = info.getAdSourcePlat();
        // The source platform falls back to ad_plat when empty. For example, ad_plat "X" with no
        // source platform reports ad_source_plat "X". ad_source_pos_id falls back to the position
        // id in the same way.
        map.put("ad_source_plat", TextUtils.isEmpty(sourcePlat) ? info.getAdPlat() : sourcePlat);
        String sourcePosId = info.getAdSourcePosId();
        map.put("ad_source_pos_id", TextUtils.isEmpty(sourcePosId) ? info.getAdPosId() : sourcePosId);
        map.put("ad_extra_id", info.getAdExtraPosId());
        map.put("ad_show_id", info.getAdShowId());
        // Bidding flag, revenue and eCPM are always written with String.valueOf, so absent numeric
        // values appear as their default numbers.
        map.put("is_bidding_ad", String.valueOf(info.getIsBiddingAd()));
        map.put("ad_revenue", String.valueOf(info.getRevenue()));
        map.put("ad_ecpm", String.valueOf(info.getEcpm()));
        String currency = info.getCurrency();
        // ad_currency is written only when non-empty.
        if (!TextUtils.isEmpty(currency)) {
            map.put("ad_currency", currency);
        }
        // The message goes into ad_msg, with an empty string when null, and also into detail when
        // it is non-empty.
        map.put("ad_msg", info.getMsg() == null ? "" : info.getMsg());
        map.put("ad_sdk_version", info.getAdSdkVersion() == null ? "" : info.getAdSdkVersion());
        String msg = info.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            map.put("detail", msg);
        }
        // Only a "show_ad" of type "video", or of any type containing "reward" such as
        // "reward_video", gets event_times, set to the running total of rewarded-ad shows.
        if (info.getAdEvent().equals("show_ad") && ("video".equals(info.getAdType()) || info.getAdType().contains("reward"))) {
            map.put("event_times", String.valueOf(dataInfo.getTotalShowRewardAdCount()));
        }
        return map;
    }

    private Map<String, String> buildPayEvent(String event, PayEvent info) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "pay");
        map.put("event_name", event);

        // A positive event timestamp in milliseconds replaces the base occur_time, in whole
        // seconds. For example, 12345 ms becomes "12"; zero or negative keeps the time the map was
        // built.
        long occurTime = info.getTimestamp();
        if (occurTime > 0) {
            map.put("occur_time", String.valueOf(occurTime / 1000));
        }

        map.put("order_id", info.getZeusOrderId());
        map.put("channel_order_id", info.getChannelOrderId());

        String chargeScene = info.getPayScene();
        // Blank scene and product category are reported as "unknown".
        map.put("pay_scene", TextUtils.isEmpty(chargeScene) ? "unknown" : chargeScene);

        String productCategory = info.getProductCategory();
        map.put("product_category", TextUtils.isEmpty(productCategory) ? "unknown" : productCategory);

        // The product id is written under both recharge_point and product_id.
        map.put("recharge_point", info.getProductId());
        map.put("product_id", info.getProductId());
        map.put("product_name", info.getProductName());
        map.put("product_desc", info.getProductDesc());
        // 充值总金额
        String moneyCount = String.valueOf(info.getPrice() * info.getBuyNum());
        // Total amount is price times quantity, for example price 6 and buyNum 3 give 18. The same
        // text is used for both recharge_amount and price.
        map.put("recharge_amount", moneyCount);
        map.put("price", moneyCount);

        // event_times is the player's running recharge count taken from AnalyticsInfo.
        map.put("event_times", String.valueOf(dataInfo.getTotalRechargeCount()));

        String detail = info.getDetail();
        if (!TextUtils.isEmpty(detail)) {
            // detail is set only when non-empty.
            map.put("detail", info.getDetail());
        }
        return map;
    }

    /**
     * 自定义事件构建
     */
    private Map<String, String> buildCustomEvent(String event, Map<String, String> params) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "custom");
        map.put("event_name", event);
        // Custom params are added after the base fields. A key such as "channel" therefore
        // replaces the base value. Entries with an empty key or value, or a key failing
        // StringUtils.isNormalStr, are skipped.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && StringUtils.isNormalStr(key)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 自定义事件构建
     */
    private Map<String, String> buildCustomEventObject(String event, Map<String, Object> params) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "custom");
        map.put("event_name", event);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only null values are skipped; others are stored with String.valueOf, so 3
                // becomes "3" and an empty string is kept.
                if (!TextUtils.isEmpty(key) && StringUtils.isNormalStr(key) && value != null) {
                    map.put(key, String.valueOf(value));
                }
            }
        }
        return map;
    }


    /**
     * sdk事件构建
     */
    private Map<String, String> buildSdkEvent(String event) {
        // SDK event map: the given name becomes event_name under category "sdk".
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "sdk");
        map.put("event_name", event);
        return map;
    }

    /**
     * 其他事件构建
     */
    private Map<String, String> buildExtraEvent(String action, String source, String type, String msg) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "other");
        map.put("event_name", action);
        // source is reported as detail, and the category argument as type.
        map.put("detail", source);
        map.put("type", type);
        map.put("msg", msg);
        return map;
    }

    /**
     * 构建升级事件
     */
    private Map<String, String> buildLvEvent(int lv) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        // Level-up map; the level is written both as event data and, through buildBaseInfo, as the
        // stored user level, so two different numbers can appear.
        map.put("category", "game_level");
        map.put("event_name", "lv_up");
        map.put("user_lv", String.valueOf(lv));
        return map;
    }

    /**
     * 构建关卡事件
     */
    private Map<String, String> buildLevelEvent(String event, String levelId, long songDuration) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "game_level");
        map.put("event_name", event);
        map.put("level_id", levelId);
        // Integer division truncates, so 1999 ms becomes "1" and any duration under 1000 ms
        // becomes "0".
        map.put("level_duration", String.valueOf(songDuration / 1000));
        return map;
    }

    /**
     * 异常日志构建
     */
    private Map<String, String> buildErrorEvent(String event, ErrorEvent info) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        map.put("category", "error");
        map.put("event_name", event);
        // Type and info come straight from the ErrorEvent; errorEvent has already required info to
        // be non-empty.
        map.put("error_type", info.getType());
        map.put("error_info", info.getInfo());
        return map;
    }

    private Map<String, String> buildPropsEvent(String event, String scene, String reason, PropsInfo info) {
        AnalyticsInfo dataInfo = AnalyticsServiceUtils.getAnalyticsInfo();
        Map<String, String> map = buildBaseInfo(dataInfo);
        // 基本信息
        map.put("category", "props");
        // Category and name go first; the prop fields below are added per item.
        map.put("event_name", event);
        // 道具信息
        map.put("scene", scene);
        map.put("reason", reason);
        // Counts before and after the change are taken from the PropsInfo as given; this code does
        // not check them against props_num.
        map.put("props_category", info.getPropsCategory());
        map.put("props_id", info.getPropsId());
        map.put("props_num", String.valueOf(info.getPropsNum()));
        map.put("before_num", String.valueOf(info.getBeforeNum()));
        map.put("after_num", String.valueOf(info.getAfterNum()));
        return map;
    }

    /**
     * 构建基本信息
     *
     * @param dataInfo 用户信息配置
     */
    private Map<String, String> buildBaseInfo(AnalyticsInfo dataInfo) {
        // Builds the shared fields every event starts with, reading player statistics from
        // AnalyticsInfo and app, channel and device values from ZeusSDK and utility classes. A
        // fresh HashMap is returned, so the calling builder can add or overwrite keys.
        String traceId = dataInfo.getTraceId();
        String userId = dataInfo.getUserId();
        String appUserId = String.valueOf(ZeusSDK.getInstance().getAppUserId());
        String channelUserId = ZeusSDK.getInstance().getChannelUserId();
        int userLv = dataInfo.getUserLv();
        int userVip = dataInfo.getUserVip();
        int age = dataInfo.getAge();
        int gender = dataInfo.getGender();
        int realName = dataInfo.getRealName();
        String userStage = dataInfo.getUserStage();
        String userMaxRound = dataInfo.getUserMaxRound();
        long userCreateTime = dataInfo.getUserCreateTime();
        int totalLaunchCount = dataInfo.getTotalLaunchCount();
        long totalDuration = dataInfo.getTotalPlayDuration();
        int todayLaunchCount = dataInfo.getTodayLaunchCount();
        long todayDuration = dataInfo.getTodayPlayDuration();
        long sessionDuration = dataInfo.getDuration();
        long firstRechargeTime = dataInfo.getFirstPayTime();
        long currentDate = DateUtils.getCurrentTimeMillis();
        String newUser = "0";
        int samePlayDay = 0;
        // With a known create time, new_user is "1" when the current date and the create date give
        // the same DateUtils year-month-day value. With no create time, new_user is "0" and
        // same_group_day is 0.
        if (userCreateTime > 0) {
            if (DateUtils.getDateOfYearMonthDay(currentDate) == DateUtils.getDateOfYearMonthDay(userCreateTime)) {
                newUser = "1";
            }
            samePlayDay = DateUtils.getSameGroupDay(userCreateTime, currentDate);
        }

        Map<String, String> map = new HashMap<>();
        map.put("trace_id", traceId);
        // Event time in whole seconds at the moment the map is built; buildPayEvent may overwrite
        // it.
        map.put("occur_time", String.valueOf(currentDate / 1000));
        // A non-empty MJB app key takes priority; otherwise the regular app key is reported.
        String appKey = !TextUtils.isEmpty(ZeusSDK.getInstance().getMJBAppKey()) ? ZeusSDK.getInstance().getMJBAppKey() : ZeusSDK.getInstance().getAppKey();
        map.put("app_key", appKey);
        Context context = ZeusSDK.getInstance().getContext();
        // A null context from ZeusSDK yields an empty package name rather than a failure here.
        map.put("package_name", context != null ? context.getPackageName() : "");
        map.put("game_name_en", ZeusSDK.getInstance().getGameName());
        map.put("game_name_cn", ZeusSDK.getInstance().getGameNameCn());
        String channel = ZeusSDK.getInstance().getChannelName();
        map.put("channel", TextUtils.isEmpty(channel) ? "unknown" : channel);
        String channelTag = ZeusSDK.getInstance().getUserSourceId();
        String channelNameTag = ZeusSDK.getInstance().getChannelNameTag();
        // The user source id is preferred, with the channel name tag as fallback. The same source
        // id is also written as user_source_id further down when present.
        map.put("channel_tag", !TextUtils.isEmpty(channelTag) ? channelTag : channelNameTag);
        map.put("version", ZeusSDK.getInstance().getAppVersionName());
        map.put("version_code", String.valueOf(ZeusSDK.getInstance().getAppVersionCode()));
        map.put("zeus_sdk_version", ZeusSDK.getInstance().getSdkVersionName());

        // Uses the context saved by init(), not the one fetched above, so init() must have run
        // first.
        map.put("network_type", NetworkUtils.getNetworkType(mContext));
        map.put("operator", NetworkUtils.getOperatorType(mContext));
        String aid = ZeusSDK.getInstance().getAID();
        // Without an AID, neither device_id nor android_id is present in the map.
        if (!TextUtils.isEmpty(aid)) {
            map.put("device_id", aid);
            // 阿里云Android ID统一使用AID
            map.put("android_id", aid);
        }
        map.put("zeus_device_id", UUIDUtils.getUUID(mContext));
        // The Reyun device id is read from ZeusCache and included only when non-empty.
        String reyunDeviceId = ZeusCache.getInstance().getString("zeus_reyun_deviceId");
        if (!TextUtils.isEmpty(reyunDeviceId)) {
            map.put("reyun_device_id", reyunDeviceId);
        }
        map.put("oaid", ZeusSDK.getInstance().getOID());
        map.put("imei", ZeusSDK.getInstance().getIID());
        String manufacture = DeviceUtils.getManufacture();
        map.put("manufacture", TextUtils.isEmpty(manufacture) ? "unknown" : manufacture);
        String model = DeviceUtils.getModel();
        map.put("model", TextUtils.isEmpty(model) ? "unknown" : model);
        map.put("os", DeviceUtils.getOSVersion());
        map.put("user_id", userId);
        map.put("cp_user_id", appUserId);
        map.put("channel_user_id", channelUserId);
        map.put("new_user", newUser);
        // Marks a payer only when both the recharge count and the recharge money are positive; a
        // count of 2 with money 0 gives "0".
        String payUser = dataInfo.getTotalRechargeCount() > 0 && dataInfo.getTotalRechargeMoney() > 0 ? "1" : "0";
        map.put("pay_user", payUser);

        // 广告奖励用户，普通广告用户
        String rewardUser = dataInfo.getTotalShowRewardAdCount() > 0 ? "1" : "0";
        // Any rewarded-ad show marks reward_ad_user, and any ad show marks ad_user.
        map.put("reward_ad_user", rewardUser);
        String adUser = dataInfo.getTotalShowAdCount() > 0 ? "1" : "0";
        map.put("ad_user", adUser);

        // Milliseconds are converted to seconds, so an unknown create time of 0 is reported as
        // "0".
        map.put("activate_time", String.valueOf(userCreateTime / 1000));
        map.put("user_lv", String.valueOf(userLv));
        map.put("vip", String.valueOf(userVip));
        // Missing stage or max round is reported as "-1".
        map.put("unlock_level_segment", TextUtils.isEmpty(userStage) ? "-1" : userStage);
        map.put("unlock_level_id", TextUtils.isEmpty(userMaxRound) ? "-1" : userMaxRound);
        map.put("pay_amount", String.valueOf(ZeusSDK.getInstance().getPayAmount()));
        map.put("user_source", String.valueOf(ZeusSDK.getInstance().getUserSource()));
        if (!TextUtils.isEmpty(channelTag)) {
            map.put("user_source_id", channelTag);
        }
        // Result of DateUtils.getSameGroupDay between the create time and now, or 0 when no create
        // time is known.
        map.put("same_group_day", String.valueOf(samePlayDay));
        String abTestingTag = ZeusStorageManager.getInstance().getABTestingTag();
        if (!TextUtils.isEmpty(abTestingTag)) {
            map.put("abtesting_group", abTestingTag);
        }
        map.put("age", String.valueOf(age));
        map.put("gender", String.valueOf(gender));
        map.put("real_name", String.valueOf(realName));
        map.put("total_launch_count", String.valueOf(totalLaunchCount));
        map.put("total_duration", String.valueOf(totalDuration));
        map.put("today_launch_count", String.valueOf(todayLaunchCount));
        map.put("today_duration", String.valueOf(todayDuration));
        map.put("session_duration", String.valueOf(sessionDuration));
        // release is "0" in debug mode and "1" otherwise.
        map.put("release", String.valueOf(ZeusSDK.getInstance().isDebugMode() ? 0 : 1));
        map.put("pay_sdk_version", ZeusSDK.getInstance().getPaySdkVersion());
        // Also in seconds; a missing first payment time gives "0".
        map.put("first_pay_time", String.valueOf(firstRechargeTime / 1000));

        String pkgToolName = ZeusSDK.getInstance().getPkgToolVersionName();
        long pkgToolCode = ZeusSDK.getInstance().getPkgToolVersionNameCode();
        // The tool version and code are added together and only when the name is non-empty.
        if (!TextUtils.isEmpty(pkgToolName)) {
            map.put("pkg_tool_version", pkgToolName);
            map.put("pkg_tool_version_code", String.valueOf(pkgToolCode));
        }

        // The signature comes from AppUtils.getSign on the ZeusSDK context and is omitted when
        // empty.
        String apkSign = AppUtils.getSign(context);
        if (!TextUtils.isEmpty(apkSign)) {
            map.put("apk_sign_md5", apkSign);
        }

        // These three keys are the values setEventProperties saved; each is included only when
        // non-empty.
        String game_version = ZeusCache.getInstance().getString("game_version");
        if (!TextUtils.isEmpty(game_version)) {
            map.put("game_version", game_version);
        }

        String server_id = ZeusCache.getInstance().getString("server_id");
        if (!TextUtils.isEmpty(server_id)) {
            map.put("server_id", server_id);
        }

        String role_id = ZeusCache.getInstance().getString("role_id");
        if (!TextUtils.isEmpty(role_id)) {
            map.put("role_id", role_id);
        }
        return map;
    }

    /**
     * 隐私政策同意
     */
    @Override
    public void onPrivacyPolicyAgree(Activity context) {
        // Only sets the flag. Cached rows are then picked up on the next periodic timer tick, up
        // to TIMER_PERIOD later.
        mIsAgreePrivacy = true;
    }

    /**
     * 隐私政策同意
     */
    @Override
    public void onPrivacyPolicyAgree() {
        // Sets the flag and restarts the timer, so cached events are replayed about 2 s later
        // instead of waiting for the next minute tick.
        mIsAgreePrivacy = true;
        // 上报缓存数据
        startUploadLogTimer();
    }

    // 定时上报同意隐私政策前缓存的打点数据
    private class UploadLogTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread. It replays cached rows only after consent and only once the
         * database manager exists; otherwise the tick does nothing.
         */
        @Override
        public void run() {
            if (mIsAgreePrivacy && mDatabaseManager != null) {
                // Reads every cached row; an empty or null result ends the tick without deleting
                // anything.
                List<AliyunEventCacheModel> eventCacheModelList = mDatabaseManager.queryEventCacheModelList();
                if (eventCacheModelList != null && eventCacheModelList.size() > 0) {
                    // Each row is replayed by calling the matching public method. Because consent
                    // is now set, those calls upload instead of caching again, but they still
                    // apply their isYunbu and category checks. After the loop the whole fetched
                    // list is deleted, including rows that were skipped.
                    for (AliyunEventCacheModel eventCacheModel : eventCacheModelList) {
                        String eventCategory = eventCacheModel.getEventCategory();
                        String eventName = eventCacheModel.getEventName();
                        String eventInfo = eventCacheModel.getEventInfo();
                        // Rows with any empty field are skipped, but they are still deleted with
                        // the rest of the list.
                        if (TextUtils.isEmpty(eventCategory) || TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventInfo)) {
                            continue;
                        }
                        if ("play".equals(eventCategory) && "activate".equals(eventName)) {
                            // Numeric payloads must be all digits. This rejects negatives and
                            // blanks before Long.parseLong or Integer.parseInt. A very long digit
                            // string would still reach the parse call.
                            if (!TextUtils.isEmpty(eventInfo) && eventInfo.matches("[0-9]+")) {
                                activateEvent(Long.parseLong(eventInfo));
                            }
                        } else if ("play".equals(eventCategory) && "launch".equals(eventName)) {
                            if (!TextUtils.isEmpty(eventInfo) && eventInfo.matches("[0-9]+")) {
                                launchEvent(false, Integer.parseInt(eventInfo));
                            }
                        } else if ("key_event".equals(eventCategory) && "key_event".equals(eventName)) {
                            keyEvent(eventInfo);
                        } else if ("user".equals(eventCategory) && "login".equals(eventName)) {
                            // The stored JSON is parsed back to a LoginEvent, which then goes
                            // through the login filters again.
                            loginEvent(JSON.parseObject(eventInfo, LoginEvent.class));
                        } else if ("ad".equals(eventCategory) && "ad".equals(eventName)) {
                            adEvent(JSON.parseObject(eventInfo, AdEvent.class));
                        } else if ("custom".equals(eventCategory) && "custom".equals(eventName)) {
                            // Replays a custom row with no params, through the same gates as a
                            // direct customEvent call.
                            customEvent(eventInfo);
                        } else if ("sdk".equals(eventCategory) && "sdk".equals(eventName)) {
                            sdkEvent(eventInfo);
                        } else if ("error".equals(eventCategory) && "error".equals(eventName)) {
                            errorEvent(JSON.parseObject(eventInfo, ErrorEvent.class));
                        } else if ("game_level".equals(eventCategory)) {
                            // game_level rows are told apart by name: "lv_up" payloads must be
                            // digits, while "unlock_level" ids are passed as stored.
                            if ("lv_up".equals(eventName)) {
                                if (!TextUtils.isEmpty(eventInfo) && eventInfo.matches("[0-9]+")) {
                                    onUserLv(Integer.parseInt(eventInfo));
                                }
                            } else if ("unlock_level".equals(eventName)) {
                                onUnlockLevel(eventInfo);
                            }
                        }
                    }
                    // 删除本地缓存
                    mDatabaseManager.deleteEventCacheModelList(eventCacheModelList);
                }
            }
        }
    }
}
