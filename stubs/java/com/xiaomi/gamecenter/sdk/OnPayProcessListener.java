// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. Pay result callback.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
