package com.zeus.core.impl.storage;

import android.content.Context;

import com.zeus.remoteconfig.manager.RemoteConfigManager;

/**
 * The platform switches and parameters (kefu, privacy_policy_show, indulgence_pay_switch, ...) as
 * the remote config holds them: RemoteConfigManager answers from its cached and fetched configs.
 */
public class ZeusStorageManager {
    /**
     * Private, so getInstance is the only way to reach the one instance.
     */
    private ZeusStorageManager() {
    }

    /**
     * Holder idiom: class initialization builds INSTANCE once, on the first call, without locks.
     */
    public static ZeusStorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Loads the cached configs; the fetch from the server follows consent
     * (PrivacyPolicyManager.initAfterAgree).
     */
    public void init(Context context) {
        RemoteConfigManager.getInstance().init(context);
    }

    /**
     * Resets RemoteConfigManager's state, which every getter here reads.
     */
    public void destroy() {
        RemoteConfigManager.getInstance().reset();
    }

    /**
     * Check this first when a missing key must be told apart from a stored value.
     */
    public boolean containsKey(String key) {
        return RemoteConfigManager.getInstance().hasConfig(key);
    }

    public boolean getBoolean(String key) {
        return RemoteConfigManager.getInstance().getBoolean(key);
    }

    public String getString(String key) {
        return RemoteConfigManager.getInstance().getString(key);
    }

    public int getInt(String key) {
        return RemoteConfigManager.getInstance().getInt(key);
    }

    public float getFloat(String key) {
        return RemoteConfigManager.getInstance().getFloat(key);
    }

    /**
     * The ad platform last used, one of the values the remote config conditions match on.
     */
    public void setAdPlatform(String adPlatform) {
        RemoteConfigManager.getInstance().setAdPlatform(adPlatform);
    }

    public String getABTestingTag() {
        // The A/B group is the string stored under "abtesting_group".
        return getString("abtesting_group");
    }

    private abstract static class InstanceHolder {
        static final ZeusStorageManager INSTANCE = new ZeusStorageManager();
    }
}
