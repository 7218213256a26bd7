package com.zeus.core.api.base;

/**
 * The kind of text sent to the sensitive words check (sent as bizType).
 */
public enum ContentType {
    /**
     * The single kind of text that callers can send to the check.
     */
    NICKNAME
}
