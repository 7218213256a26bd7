package com.zeus.core.impl.base;

/**
 * Outcome of a debug check log entry.
 */
public enum LogResult {
    OK,
    ERROR,
    /**
     * A result that counts as neither OK nor ERROR.
     */
    UNKNOWN
}
