package com.zeus.config.api;

import com.zeus.remoteconfig.manager.RemoteConfigManager;

/**
 * The remote config as the game and the SDK's modules read it: a value whose rule matches this
 * device and user, else its default, else the plain key-value config (see RemoteConfigManager).
 */
public class ZeusConfig {

    /**
     * Eager singleton with no state of its own. Every read goes straight to RemoteConfigManager.
     */
    private static final ZeusConfig INSTANCE = new ZeusConfig();

    private ZeusConfig() {
    }

    public static ZeusConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no config holds the key.
     */
    public String getString(String key) {
        return RemoteConfigManager.getInstance().getString(key);
    }
}
