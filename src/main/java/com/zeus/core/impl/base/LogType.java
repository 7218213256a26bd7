package com.zeus.core.impl.base;

/**
 * The checks of the debug panel that are fed by a log entry (see DebugLogManager).
 */
public enum LogType {
    /**
     * Each constant feeds exactly one check on the debug panel.
     */
    ZEUS_APPLICATION,
    PAY_PLAT
}
