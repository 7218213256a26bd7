package com.zeus.core.impl.certification;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.login3.LoginManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Ids sent with real-name requests: ai names the player to the certification service, si names one
 * online/offline report.
 */
abstract class CertificationIdGenerator {

    /**
     * The same player of the same game always gets the same ai, so a later query finds an earlier
     * certification. Returns null before login.
     */
    static String generateAi() {
        long userId = LoginManager.getUserId();
        if (userId <= 0) {
            return null;
        }
        // App key plus user id, so the same user gets another ai in another game.
        String seed = ZeusSDK.getInstance().getAppKey() + "_" + userId;
        // Name-based UUID: the same seed gives the same string on every call and every device.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    static String generateReportId() {
        // Random, a new one for each report.
        return UUID.randomUUID().toString();
    }
}
