package com.zeus.core.impl.base;

import android.app.Activity;

/**
 * Activity variant of PrivatePolicyCallback, for services that need the activity on agreement.
 */
public interface SpecialPrivatePolicyCallback {

    /**
     * ZeusSDK.showPrivacyPolicy hands its activity to ServiceManager on agreement.
     */
    void onPrivacyPolicyAgree(Activity activity);
}
