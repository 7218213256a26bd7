package com.zeus.core.impl.base;

/**
 * Implemented by services and ad plug-ins that may only start after the privacy policy is agreed.
 */
public interface PrivatePolicyCallback {

    /**
     * No activity is passed. Use SpecialPrivatePolicyCallback when one is needed.
     */
    void onPrivacyPolicyAgree();
}
