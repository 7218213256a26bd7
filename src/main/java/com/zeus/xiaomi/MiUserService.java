/*
 * Wires the host user-service calls to the MiSDK singleton and relays the privacy-policy
 * agreement, so a login requested before agreement runs once the user agrees.
 */
package com.zeus.xiaomi;

import android.content.Context;

import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.utils.StringUtils;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.UserServiceAdapter;

public class MiUserService extends UserServiceAdapter implements PrivatePolicyCallback {
    /**
     * Method names reported as supported through isSupportMethod; the host checks this list before
     * calling into the service.
     */
    private final String[] supportedMethods = {
            "login",
            "submitExtraData",
            "exit",
            "userAuth"
    };

    @Override
    public void init(Context context) {
        MiSDK.getInstance().initSDK(context);
    }

    @Override
    public void onPrivacyPolicyAgree() {
        // Releases any login deferred by MiSDK.login until the privacy policy was accepted.
        MiSDK.getInstance().onUserAgreed();
    }

    @Override
    public void login(OnChannelLoginListener listener) {
        MiSDK.getInstance().login(listener);
    }

    @Override
    public void submitPlayerInfo(ExtraPlayerInfo data) {
        MiSDK.getInstance().submitPlayerInfo(data);
    }


    @Override
    public boolean isSupportMethod(String method) {
        // The answer is membership of the given name in supportedMethods, checked through
        // StringUtils.contain.
        return StringUtils.contain(supportedMethods, method);
    }

    @Override
    public void exit() {
        MiSDK.getInstance().exit();
    }

}
