// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. Login result callback.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {

    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
