// Stand-in for the Xiaomi game SDK (com.xiaomi.gamecenter.sdk), which is not served from a public
// registry: only the members MiSDK calls. The signed-in Xiaomi account handed to the login callback.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {

    private final String uid;
    private final String sessionId;
    private final String nikename;

    public MiAccountInfo(String uid, String sessionId, String nikename) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nikename = nikename;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNikename() {
        return nikename;
    }
}
