package com.zeus.cash.impl.ifc;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Lets the game put an ad into the cash-out page's ad slot.
 */
public interface ICashOutUIAdListener {

    /**
     * closeAd takes no arguments, so the implementer keeps track of what showAd showed.
     */
    void showAd(Activity activity, ViewGroup container, String scene);

    void closeAd();
}
