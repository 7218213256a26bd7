/*
 * Singleton that serves remote configuration values from two sources: condition configs converted
 * to RemoteConfig objects keyed by name, and a flat key-value map. init builds the converter and
 * rule matcher once, clears the condition map and loads both caches; fetchRemoteConfig requests
 * fresh data and replaces the same state through matching callbacks. A lookup first uses the key's
 * condition config, matching its conditions in order against parameters built from SDK state and
 * the current date, and falls back to its default value. Only when no condition config exists does
 * it read the key-value map. Typed getters parse the resolved string and return 0, false or null
 * when it is missing or malformed.
 */
package com.zeus.remoteconfig.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.ConditionCallback;
import com.zeus.remoteconfig.cache.ConfigCache;
import com.zeus.remoteconfig.cache.KeyValueCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.fetch.RemoteConfigFetcher;
import com.zeus.remoteconfig.matcher.ChainRuleMatcher;
import com.zeus.remoteconfig.matcher.RuleMatcher;
import com.zeus.remoteconfig.model.Condition;
import com.zeus.remoteconfig.model.Element;
import com.zeus.remoteconfig.model.ElementValues;
import com.zeus.remoteconfig.model.RemoteConfig;
import com.zeus.remoteconfig.model.ValidationResult;
import com.zeus.remoteconfig.parser.DefaultRemoteConfigConverter;
import com.zeus.remoteconfig.parser.RemoteConfigConverter;
import com.zeus.remoteconfig.util.CollectionUtils;
import com.zeus.remoteconfig.util.DateUtils2;
import com.zeus.remoteconfig.util.NumberUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigManager {
    private static final String TAG = "com.zeus.remoteconfig.manager.RemoteConfigManager";
    private static RemoteConfigManager instance;
    private static final Object LOCK = new Object();

    /**
     * Holds RemoteConfig objects keyed by RemoteConfig.getKey(); cleared by init and rebuilt on
     * each non-empty parse.
     */
    private Map configInfoMap = new HashMap();

    /**
     * Both stay null until init; before that parseConfigInfos converts nothing and resolveValue
     * skips every condition.
     */
    private RuleMatcher conditionEvaluator;
    private RemoteConfigConverter parser;

    /**
     * Guards only the creation of converter and matcher; reset clears it so the next init
     * recreates them.
     */
    private boolean initialized;

    /**
     * Replaced wholesale by load or fetch callbacks, and only with non-null results, so a failure
     * keeps the previous map.
     */
    private HashMap keyValueMap;

    /**
     * Stays false until a non-empty condition list has been converted; until then condition
     * lookups return null, while key-value lookups still use the key-value map.
     */
    private boolean configParsed;


    private RemoteConfigManager() {
    }

    private String getConfigString(String key) {
        RemoteConfig config = this.findConfig(key);
        return this.resolveValue(config, key);
    }

    /**
     * Empty or null results leave the current condition map untouched.
     */
    private void loadConditionCache() {
        ConfigCache.loadConditionConfig(new ConditionCallback() {
            public void applyConfigs(List result) {
                if (result != null && result.size() > 0) {
                    RemoteConfigManager.this.parseConfigInfos(result);
                }

            }

            @Override
            public void onFailed(int i, String s) {
                LogUtils.w(RemoteConfigManager.TAG, "[fetch remote condition config cache failed] code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess(List<ConfigInfo> o) {
                this.applyConfigs((List) o);
            }
        });
    }

    private void loadKeyValueCache() {
        ConfigCache.loadKeyValueConfig(new KeyValueCallback() {
            public void applyKeyValues(HashMap result) {
                if (result != null) {
                    RemoteConfigManager.this.keyValueMap = result;
                }

            }

            @Override
            public void onFailed(int i, String s) {
                LogUtils.w(RemoteConfigManager.TAG, "[fetch remote key-value config cache failed] code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess(Map<String, String> o) {
                this.applyKeyValues((HashMap) o);
            }
        });
    }

    public static RemoteConfigManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new RemoteConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * An empty condition map triggers a cache load; the get below reads whatever the map holds
     * once that call returns.
     */
    private RemoteConfig findConfig(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            if (this.configInfoMap == null || this.configInfoMap.size() == 0) {
                this.loadConditionCache();
            }
            return (RemoteConfig) this.configInfoMap.get(key);
        }
    }

    /**
     * Clears only the flag; both maps and adPlatform keep their contents.
     */
    public void reset() {
        this.initialized = false;
    }

    /**
     * Both fetches share the update rules of the cache loaders: the key-value map changes only on
     * non-null results, the condition map only on non-empty ones.
     */
    public void fetchRemoteConfig() {
        RemoteConfigFetcher.fetchKeyValue(new KeyValueCallback() {
            public void applyKeyValues(HashMap result) {
                if (result != null) {
                    RemoteConfigManager.this.keyValueMap = result;
                }

            }

            @Override
            public void onFailed(int i, String s) {
                LogUtils.w(RemoteConfigManager.TAG, "[fetch remote key-value config failed] code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess(Map<String, String> o) {
                this.applyKeyValues((HashMap) o);
            }
        });
        RemoteConfigFetcher.fetchCondition(new ConditionCallback() {
            public void applyConfigs(List result) {
                if (result != null && result.size() > 0) {
                    RemoteConfigManager.this.parseConfigInfos(result);
                }
            }

            @Override
            public void onFailed(int i, String s) {
                LogUtils.w(RemoteConfigManager.TAG, "[fetch remote condition config failed] code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess(List<ConfigInfo> o) {
                this.applyConfigs((List) o);
            }
        });
    }

    public long getLong(String key) {
        String value = this.getConfigString(key);
        // Empty input or a value rejected by isDigits gives 0; a digit string beyond long range
        // still reaches Long.valueOf, which throws NumberFormatException.
        return TextUtils.isEmpty(value) || !NumberUtils2.isDigits(value) ? 0L : Long.valueOf(value);
    }

    public String getString(String key) {
        return this.getConfigString(key);
    }

    /**
     * Becomes Element.AD_PLATFORM in buildParams; it stays "unknown" until setAdPlatform is
     * called.
     */
    private String adPlatform = "unknown";
    public void setAdPlatform(String ad) {
        adPlatform = ad;
    }
    public boolean getBoolean(String key) {
        String userList = ZeusSDK.getInstance().getUserList();
        // whitelisted users get every switch on, except the indulgence switches
        if (!"indulgence_time_switch".equals(key) && !"indulgence_pay_switch".equals(key) && "whitelist".equalsIgnoreCase(userList)) {
            LogUtils.d(TAG, "-------------------------start-------------------------");
            LogUtils.d(TAG, "[you are whitelist] " + key + " is true.");
            LogUtils.d(TAG, "--------------------------end--------------------------");
            return true;
        } else {
            String value = this.getConfigString(key);
            // Only strings accepted by isBooleanString are parsed; anything else, including an
            // unresolved key, returns false.
            return TextUtils.isEmpty(value) ? false : (!NumberUtils2.isBooleanString(value) ? false : Boolean.valueOf(value));
        }
    }

    public byte[] getBytes(String key) {
        String value = this.getConfigString(key);
        // Encodes with the platform default charset; an empty or missing value gives null, not an
        // empty array.
        return !TextUtils.isEmpty(value) ? value.getBytes() : null;
    }

    public double getDouble(String key) {
        String value = this.getConfigString(key);
        return TextUtils.isEmpty(value) || !NumberUtils2.isDecimal(value) ? 0.0D : Double.valueOf(value);
    }

    /**
     * Built fresh on each evaluation so the date fields are current. Example: city code "440305"
     * gives POSITION "4403", and a code shorter than 4 characters omits POSITION. A pay amount of
     * 1990 becomes 19.9. Play duration 150000 ms becomes 2 minutes through integer division.
     */
    private ElementValues buildParams() {
        ElementValues params = new ElementValues();
        params.putString(Element.USER_LIST, ZeusSDK.getInstance().getUserList());
        params.putString(Element.USER_ID, String.valueOf(ZeusSDK.getInstance().getAppUserId()));
        String userCityCode = ZeusSDK.getInstance().getCityCode();
        if (userCityCode != null && userCityCode.length() >= 4) {
            String summaryUserCode = userCityCode.substring(0, 4);
            params.putString(Element.POSITION, summaryUserCode);
        }

        params.putInt(Element.APP_VERSION, ZeusSDK.getInstance().getAppVersionCode());
        String channel = ZeusSDK.getInstance().getChannelName();
        params.putString(Element.CHANNEL, channel);
        float payAmountYuan = ZeusSDK.getInstance().getPayAmount() / 100.0F;
        params.putFloat(Element.PAY_AMOUNT, payAmountYuan);
        params.putLong(Element.PLAY_DURATION, ZeusSDK.getInstance().getPlayDuration() / 1000L / 60L);
        params.putString(Element.AD_PLATFORM, adPlatform);
        params.putString(Element.GAME_NAME, ZeusSDK.getInstance().getGameName());
        params.putInt(Element.DATE_YEAR, DateUtils2.getYear());
        params.putInt(Element.DATE_MONTH, DateUtils2.getMonthOfYear());
        params.putInt(Element.DATE_DAY, DateUtils2.getDayOfMonth());
        params.putInt(Element.DATE_HOUR, DateUtils2.getHourOfDay());
        params.putInt(Element.DATE_MINUTE, DateUtils2.getMinuteOfHour());
        params.putInt(Element.DATE_WEEK, DateUtils2.getDayOfWeek());
        params.putString(Element.APP_PUBLISHER, ZeusSDK.getInstance().getGamePublisher());
        return params;
    }

    /**
     * Converter and matcher are created only on the first call, but every call clears the
     * condition map and reloads both caches.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[zeus remote config sdk init] v4.0.0");
        if (!this.initialized) {
            this.parser = new DefaultRemoteConfigConverter();
            this.conditionEvaluator = new ChainRuleMatcher();
            this.initialized = true;
            LogUtils.d(TAG, "[zeus remote config sdk init finish] success.");
        }

        this.configInfoMap.clear();
        this.loadKeyValueCache();
        this.loadConditionCache();
    }

    public float getFloat(String key) {
        String value = this.getConfigString(key);
        return TextUtils.isEmpty(value) || !NumberUtils2.isDecimal(value) ? 0.0F : Float.valueOf(value);
    }

    /**
     * Checks the condition map, then the key-value map, without triggering a cache load, unlike
     * findConfig.
     */
    public boolean hasConfig(String key) {
        boolean has = false;
        if (this.configInfoMap != null && this.configInfoMap.size() > 0) {
            has = this.configInfoMap.containsKey(key);
        }

        if (!has && this.keyValueMap != null && this.keyValueMap.size() > 0) {
            has = this.keyValueMap.containsKey(key);
        }

        return has;
    }

    public int getInt(String key) {
        String value = this.getConfigString(key);
        return TextUtils.isEmpty(value) || !NumberUtils2.isDigits(value) ? 0 : Integer.valueOf(value);
    }

    /**
     * configParsed is false during the loop, so a lookup that finds a config meanwhile gets null.
     * When keys repeat, the later entry overwrites the earlier one. With no converter, the map
     * ends empty but configParsed still becomes true.
     */
    private void parseConfigInfos(List configInfoList) {
        if (!CollectionUtils.isEmpty(configInfoList)) {
            this.configInfoMap.clear();
            this.configParsed = false;
            for (ConfigInfo configInfo : (List<ConfigInfo>) configInfoList) {
                if (RemoteConfigManager.this.parser != null) {
                    RemoteConfig remoteConfig = RemoteConfigManager.this.parser.convert(configInfo);
                    if (remoteConfig != null) {
                        RemoteConfigManager.this.configInfoMap.put(remoteConfig.getKey(), remoteConfig);
                    }
                }
            }
            this.configParsed = true;
        }

    }

    private String resolveValue(RemoteConfig config, String key) {
        // Blocks only when a condition config was found; key-value lookups proceed even before any
        // parse.
        if (!this.configParsed && config != null) {
            LogUtils.w(RemoteConfigManager.TAG, "[remote config is parsing] " + key);
            return null;
        } else {
            String result = null;
            if (config != null) {
                LogUtils.d(RemoteConfigManager.TAG, "-------------------------start-------------------------");
                LogUtils.d(RemoteConfigManager.TAG, "[start execute remote config] " + key);
                List conditions = config.getConditions();
                ElementValues params;
                // Conditions are tried in list order and the first valid one wins, its message
                // being the value; e.g. with conditions A (invalid) then B (valid), B's message is
                // returned.
                if (!CollectionUtils.isEmpty(conditions)) {
                    params = this.buildParams();
                    for (Condition condition : (List<Condition>) conditions) {
                        if (RemoteConfigManager.this.conditionEvaluator != null) {
                            LogUtils.d(RemoteConfigManager.TAG, "[condition execute start] ");
                            ValidationResult validateResult = RemoteConfigManager.this.conditionEvaluator.match(params, condition);
                            LogUtils.d(RemoteConfigManager.TAG, "[condition execute end] result=" + validateResult.valid);
                            if (validateResult.valid) {
                                LogUtils.d(RemoteConfigManager.TAG, "[condition value] " + validateResult.message);
                                result = validateResult.message;
                                break;
                            }
                        }
                    }
                }

                // Also covers a matched condition whose message is null; that case falls through
                // to the default value.
                if (result == null) {
                    result = config.getDefaultValue();
                    LogUtils.d(RemoteConfigManager.TAG, "[ " + key + " remote config default value] " + config.getDefaultValue());
                }

                LogUtils.d(RemoteConfigManager.TAG, "--------------------------end--------------------------");
                return result;
            } else if (this.keyValueMap != null) {
                result = (String) this.keyValueMap.get(key);
                if (!TextUtils.isEmpty(result)) {
                    LogUtils.d(RemoteConfigManager.TAG, "-------------------------start-------------------------");
                    LogUtils.d(RemoteConfigManager.TAG, "[remote key-value config] " + key + "=" + result);
                    LogUtils.d(RemoteConfigManager.TAG, "--------------------------end--------------------------");
                } else {
                    result = null;
                }
            }

            if (result == null) {
                LogUtils.w(RemoteConfigManager.TAG, "[not found remote config] " + key);
            }

            return result;
        }
    }
}
