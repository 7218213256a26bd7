// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. Exit result callback (the name is spelled as MiSDK uses it).
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {

    void onExit(int code);
}
