/*
 * Connects the SDK's analytics calls to Umeng. init() loads the Umeng params and pre-initializes
 * Umeng; full setup then runs either straight away, if the privacy policy is already agreed, or
 * later from onPrivacyPolicyAgree. Until full setup sets sInit, every reporting method returns
 * without doing anything. Level start, finish, failure and payments become um_plus_game_level and
 * um_plus_game_pay events. The current level, per-level start times and the player level are kept
 * in ZeusCache so that durations and levels can be attached to later events.
 */
package com.zeus.analytics.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.AnalyticsServiceAdapter;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.analytics.umeng.core.params.UMengParamsManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UmengAnalyticsService extends AnalyticsServiceAdapter implements PrivatePolicyCallback {

    private static final String TAG = UmengAnalyticsService.class.getName();

    private static final String UM_GAME_LEVEL = "um_game_level";//游戏等级暫存key
    private static final String UM_PLAYER_LEVEL = "um_player_level";//玩家等级暫存key
    /**
     * The level id is appended to this prefix, so each level gets its own start-timestamp entry.
     */
    private static final String UM_LEVEL_START_TIME = "um_start_level_";//关卡开始时刻暫存key

    private AnalyticsParams mAnalyticsParams;
    /**
     * Instance field, set once by the private init. It guards every reporting method and keeps
     * full setup from running twice.
     */
    private boolean sInit = false;

    @Override
    public AnalyticsChannel getAnalyticsChannel() {
        return AnalyticsChannel.UMENG;
    }

    @Override
    public void init() {
        DebugLogManager.log(getAnalyticsChannel(), LogResult.UNKNOWN, "正在初始化...");
        LogUtils.d(TAG, "[umeng analytics service init] ");
        Context context = ZeusSDK.getInstance().getContext();
        UMengParamsManager.initAnalyticsParams(context);
        // When no Umeng params are configured, neither preInit nor full init runs, and the
        // instance stays inactive.
        mAnalyticsParams = UMengParamsManager.getAnalyticsParams();
        if (mAnalyticsParams != null) {
            String appKey = mAnalyticsParams.getString("appKey");
            LogUtils.d(TAG, "[umeng analytics sdk pre init] " + appKey);
            String channelName = ZeusSDK.getInstance().getChannelName();
            LogUtils.i(TAG, "[umeng analytics channel name] " + channelName);
            // preInit uses getChannelName, while full init uses getChannelNameTag.
            UMConfigure.preInit(context, appKey, channelName);
            // Without consent, full setup waits for onPrivacyPolicyAgree.
            if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
                init(context, mAnalyticsParams);
            }
        } else {
            LogUtils.w(TAG, "[uemng analytics service init failed] params is null.");
            DebugLogManager.log(getAnalyticsChannel(), LogResult.ERROR, "友盟参数为空");
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // mAnalyticsParams is only set by init(), so agreement that arrives before init(), or with
        // missing params, does nothing here.
        if (mAnalyticsParams != null) {
            init(ZeusSDK.getInstance().getContext(), mAnalyticsParams);
        }
    }

    private void init(Context context, AnalyticsParams analyticsParams) {
        // The flag is set before any Umeng call, so even if setup throws, a later init() or
        // agreement will not run it again.
        if (!sInit) {
            sInit = true;
            String appKey = analyticsParams.getString("appKey");
            LogUtils.d(TAG, "[umeng analytics sdk init] " + appKey);
            String appSecret = analyticsParams.getString("appSecret");
            // Only whether a secret is present is logged, never its value.
            LogUtils.d(TAG, "[umeng analytics push secret key] " + (TextUtils.isEmpty(appSecret) ? "empty" : "***"));
            String channelName = ZeusSDK.getInstance().getChannelNameTag();
            LogUtils.i(TAG, "[umeng analytics channel name] " + channelName);
            UMConfigure.submitPolicyGrantResult(context, true);
            UMConfigure.init(context, appKey, channelName, UMConfigure.DEVICE_TYPE_PHONE, appSecret);
            UMConfigure.setLogEnabled(ZeusSDK.getInstance().isDebugMode());
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            LogUtils.d(TAG, "[umeng analytics sdk init] finish.");
            DebugLogManager.log(getAnalyticsChannel(), LogResult.OK, "初始化完成");
            // The device id and MAC are only logged. Any exception while building the JSON is
            // swallowed, so it cannot interrupt setup.
            try {
                JSONObject deviceInfo = new JSONObject();
                String deviceId = DeviceConfig.getDeviceIdForGeneral(context);
                String mac = DeviceConfig.getMac(context);
                deviceInfo.put("device_id", deviceId);
                deviceInfo.put("mac", mac);
                LogUtils.i(TAG, "[umeng analytics devices info] " + deviceInfo.toString());
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onLevelStart(String levelId, String levelType, int score) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng onLevelStart] " + levelId);
        // The work is posted through ZeusSDK instead of running inline, so the cache writes and
        // the event happen after this method returns.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(levelId)) {
                    // The saved level becomes the game_level attached to later payments. The
                    // timestamp is what finish and failure use to compute the duration.
                    ZeusCache.getInstance().saveString(UM_GAME_LEVEL, levelId);
                    ZeusCache.getInstance().saveLong(UM_LEVEL_START_TIME + levelId, System.currentTimeMillis());
                    Map<String, Object> params = new HashMap<>();
                    params.put("game_level", levelId);
                    params.put("game_status", "0");
                    params.put("game_duration", "0");
                    // The player level is the value last saved by onUserLv.
                    params.put("game_user_level", String.valueOf(ZeusCache.getInstance().getInt(UM_PLAYER_LEVEL)));
                    customEventObject("um_plus_game_level", params);
                }
            }
        });
    }

    @Override
    public void onLevelFailed(String levelId, String levelType, int score, long extras) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng onLevelFailed] " + levelId);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(levelId)) {
                    long startTime = ZeusCache.getInstance().getLong(UM_LEVEL_START_TIME + levelId);
                    // Nothing is reported when the stored start is not positive or is not earlier
                    // than now. Example: a start of 10000 with now at 25500 gives a game_duration
                    // of "15500" milliseconds.
                    if (startTime > 0 && System.currentTimeMillis() > startTime) {
                        long timeDiff = System.currentTimeMillis() - startTime;
                        Map<String, Object> params = new HashMap<>();
                        params.put("game_level", levelId);
                        params.put("game_status", "-1");
                        params.put("game_duration", String.valueOf(timeDiff));
                        params.put("game_user_level", String.valueOf(ZeusCache.getInstance().getInt(UM_PLAYER_LEVEL)));
                        customEventObject("um_plus_game_level", params);
                        // The start time is deleted, so a second failure or finish for the same
                        // level reports nothing until that level is started again.
                        ZeusCache.getInstance().delete(UM_LEVEL_START_TIME + levelId);
                    }
                }
            }
        });
    }

    @Override
    public void onLevelGiveUp(String levelId, String levelType, int score, long extras) {
        // Giving up is reported exactly like a failure, with game_status -1.
        onLevelFailed(levelId, levelType, score, extras);
    }

    @Override
    public void onLevelFinish(String levelId, String levelType, int score, long extras) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng onLevelFinish] " + levelId);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(levelId)) {
                    long startTime = ZeusCache.getInstance().getLong(UM_LEVEL_START_TIME + levelId);
                    // Same rule as failure, but reported with game_status 1.
                    if (startTime > 0 && System.currentTimeMillis() > startTime) {
                        long timeDiff = System.currentTimeMillis() - startTime;
                        Map<String, Object> params = new HashMap<>();
                        params.put("game_level", levelId);
                        params.put("game_status", "1");
                        params.put("game_duration", String.valueOf(timeDiff));
                        params.put("game_user_level", String.valueOf(ZeusCache.getInstance().getInt(UM_PLAYER_LEVEL)));
                        customEventObject("um_plus_game_level", params);
                        ZeusCache.getInstance().delete(UM_LEVEL_START_TIME + levelId);
                    }
                }
            }
        });
    }

    @Override
    public void onUserLv(int lv) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng onUserLv] " + lv);
        // The level is stored but not reported here; it is attached as game_user_level to later
        // level and payment events.
        ZeusCache.getInstance().saveInt(UM_PLAYER_LEVEL, lv);
    }

    @Override
    public void payEvent(PayEvent event) {
        if (!sInit) {
            return;
        }
        // Unlike AnalyticsServiceUtils.iapEventLimit, this match ignores case. Only successful
        // channel payments are reported.
        if (event != null && "channel_pay_success".equalsIgnoreCase(event.getPayEvent())) {
            LogUtils.d(TAG, "[umeng payEvent] " + event);
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("game_item", event.getProductId());
                    params.put("game_amount", 1);
                    // The price is divided by 100, turning the fen amount used by iapEventLimit
                    // into yuan.
                    params.put("game_price", event.getPrice() / 100);
                    params.put("game_user_level", String.valueOf(ZeusCache.getInstance().getInt(UM_PLAYER_LEVEL)));
                    // game_level is added only after onLevelStart has stored one. It is the most
                    // recently started level, even if that level has already finished.
                    String gameLevel = ZeusCache.getInstance().getString(UM_GAME_LEVEL);
                    if (!TextUtils.isEmpty(gameLevel)) {
                        params.put("game_level", gameLevel);
                    }
                    // The event goes through customEventObject, so it is still subject to the
                    // sInit check at the moment it runs.
                    customEventObject("um_plus_game_pay", params);
                }
            });
        }
    }

    @Override
    public void customEvent(String eventId) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng customEvent] " + eventId);
        // These custom event methods forward straight to MobclickAgent on the caller's thread,
        // unlike the level and payment methods, which post their work.
        MobclickAgent.onEvent(ZeusSDK.getInstance().getContext(), eventId);
    }

    @Override
    public void customEvent(String eventId, Map<String, String> map) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng customEvent] " + eventId);
        MobclickAgent.onEvent(ZeusSDK.getInstance().getContext(), eventId, map);
    }

    @Override
    public void customEventObject(String eventId, Map<String, Object> map) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng customEventObject] " + eventId);
        MobclickAgent.onEventObject(ZeusSDK.getInstance().getContext(), eventId, map);
    }

    @Override
    public void customEventValue(String eventId, Map<String, String> map, int du) {
        if (!sInit) {
            return;
        }
        LogUtils.d(TAG, "[umeng customEventValue] " + eventId);
        // du is passed through as Umeng's numeric event value.
        MobclickAgent.onEventValue(ZeusSDK.getInstance().getContext(), eventId, map, du);
    }

    @Override
    public void destroy() {
        if (!sInit) {
            return;
        }
        // Skipped when Umeng was never fully initialized.
        MobclickAgent.onKillProcess(ZeusSDK.getInstance().getContext());
    }
}
