/*
 * Decides whether a named feature switch is on. A non-empty name is on whenever the SDK needs a
 * package or the all-open flag is set; otherwise the stored platform value decides.
 */
package com.zeus.core.impl.config3;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;

public abstract class SwitchManager {
    private static final String TAG = "com.zeus.core.impl.config3.SwitchManager";

    /**
     * Once it reads true it stays true for the process; while it is false, each check reads the
     * cache again.
     */
    private static boolean allOpen = false;

    /**
     * 是否要处理该逻辑
     */
    public static boolean isSwitchOn(String name) {
        boolean state = false;
        if (!TextUtils.isEmpty(name)) {
            if (ZeusSDK.getInstance().isNeedPackage()
                    || isAllOpen()) {
                state = true;
            } else {
                // 获取平台开关
                state = ZeusStorageManager.getInstance().getBoolean(name);
            }
        }

        LogUtils.d(TAG, "[call switch] name=" + name + ", state=" + state);

        return state;
    }

    /**
     * Only writes the cache flag; isAllOpen sees it on its next read because the field is still
     * false.
     */
    public static void enableAll() {
        ZeusCache.getInstance().saveBoolean("core_open_all_switch", true);
        LogUtils.d(TAG, "[set open all] ");
    }

    private static boolean isAllOpen() {
        if (!allOpen) {
            allOpen = ZeusCache.getInstance().getBoolean("core_open_all_switch");
        }
        LogUtils.d(TAG, "[is open all] " + allOpen);
        return allOpen;
    }
}
