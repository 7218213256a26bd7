package com.zeus.core.impl.base;

/**
 * Receives the user's choice on personalized recommendations; isOpen true means personalized.
 */
public interface PersonalizedSwitchListener {

    /**
     * false means the user turned personalized recommendations off.
     */
    void personalizedSwitch(boolean isOpen);
}
