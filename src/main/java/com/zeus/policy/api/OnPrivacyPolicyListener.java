package com.zeus.policy.api;

/**
 * Answer to a privacy policy request: accepted (now or earlier) or refused.
 */
public interface OnPrivacyPolicyListener {

    void onAccept();

    /**
     * Refusal is the only other outcome of a request.
     */
    void onRefuse();
}
