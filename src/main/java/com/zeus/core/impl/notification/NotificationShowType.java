/*
 * Display rules for notification messages; the int values match the server's showType and the
 * stored message type.
 */
package com.zeus.core.impl.notification;

/**
 * NotificationShowType
 */
public enum NotificationShowType {
    TYPE_EVERY_TIME_LAUNCH(2), TYPE_EVERY_DAY_ONCE(1), TYPE_ONLY_ONCE(0);

    private int value;

    NotificationShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
