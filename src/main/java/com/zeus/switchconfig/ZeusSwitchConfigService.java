/*
 * Exposes the switch configuration to the SDK as a service and hands every lookup to the
 * SwitchConfigManager singleton. init loads the cached switches. Remote refreshes start when an
 * activity is created, but only after the user has agreed to the privacy policy. Another refresh
 * is posted after authentication succeeds.
 */
package com.zeus.switchconfig;

import android.app.Activity;
import android.content.Context;

import com.zeus.config.impl.ifc.ISwitchConfigService;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.switchconfig.manager.SwitchConfigManager;

public class ZeusSwitchConfigService extends ActivityLifecycleAdapter implements ISwitchConfigService, AuthCallback {

    @Override
    public void init(Context activity) {
        SwitchConfigManager.getInstance().init(activity);
    }

    @Override
    public boolean containsKey(String key) {
        return SwitchConfigManager.getInstance().hasKey(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return SwitchConfigManager.getInstance().getBoolean(key);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onCreate(Activity activity) {
        // The network refresh is gated on privacy consent; without it only the cached switches
        // loaded by init are used.
        if(ZeusSDK.getInstance().isAgreePrivacyPolicy()){
            SwitchConfigManager.getInstance().fetchRemote();
        }
    }

    @Override
    public void onAuthSuccess() {
        try {
            // The refresh is handed to ZeusSDK.post instead of running on the calling thread; any
            // exception from posting is ignored, so the auth callback itself does not throw.
            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    SwitchConfigManager.getInstance().fetchRemote();
                }
            });
        }catch (Exception e){

        }
    }
}
