package com.zeus.core.impl.base.activity;

import android.os.Bundle;

import com.zeus.core.impl.login3.LoginManager;
import com.zeus.log.api.LogUtils;

/**
 * Transparent host for the phone login dialog; the dialog's listener in LoginManager finishes it.
 */
public class ZeusPhoneLoginActivity extends BaseTranslucentActivity {

    private static final String TAG = ZeusPhoneLoginActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "[onCreate] ");
        // No finish here. The activity stays until LoginManager's dialog listener ends it, and
        // remains over the game otherwise.
        LoginManager.phoneLogin(this);
    }
}
