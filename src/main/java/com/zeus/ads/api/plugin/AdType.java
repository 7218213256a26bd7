/*
 * Ad types with numeric codes 1 to 11 from getValue; each code is the ordinal plus one, so BANNER
 * gives 2.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告类型
 */
public enum AdType {
    SPLASH(1),
    BANNER(2),
    INTERSTITIAL(3),
    FULLSCREEN_VIDEO(4),
    VIDEO(5),
    NATIVE(6),
    NATIVE_SPLASH(7),
    NATIVE_BANNER(8),
    NATIVE_INTERSTITIAL(9),
    NATIVE_ICON(10),
    EXIT(11);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
