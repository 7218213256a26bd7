/*
 * Runnable that stores a switch-config JSON string and then marks the switch cache as present.
 */
package com.zeus.switchconfig.cache;

import com.zeus.core.impl.cache.ZeusCache;

class SwitchCacheWriter implements Runnable {

    final String json;

    SwitchCacheWriter(String json) {
        this.json = json;
    }

    @Override
    public void run() {
        // The string is saved before the flag, so a true flag follows a completed string save.
        ZeusCache.getInstance().saveString(SwitchCache.KEY_SWITCH_CONFIG, json);
        ZeusCache.getInstance().saveBoolean(SwitchCache.KEY_SWITCH_CONFIG_HAS_CACHE, true);
    }
}
