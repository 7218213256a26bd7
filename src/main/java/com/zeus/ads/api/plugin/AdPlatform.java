/*
 * Ad platform constants; each one carries a lowercase string key, returned by getValue, that is
 * separate from the constant's name.
 */
package com.zeus.ads.api.plugin;

/**
 * 广告平台
 */
public enum AdPlatform {
    TEST("test"),
    XIAOMI_AD("xiaomi"),
    GDT_AD("gdt"),
    UC_AD("uc"),
    OPPO_AD("oppo"),
    VIVO_AD("vivo"),
    HERMES_AD("hermes");

    private final String value;

    AdPlatform(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
