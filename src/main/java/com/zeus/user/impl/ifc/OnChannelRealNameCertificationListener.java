package com.zeus.user.impl.ifc;

/**
 * Result of the channel's own real-name certification; success carries the player's age.
 */
public interface OnChannelRealNameCertificationListener {

    void onCertificationSuccess(int age);

    /**
     * Carries no code or reason. The adapter calls it when the channel has no certification.
     */
    void onCertificationFailed();
}
