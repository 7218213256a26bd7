package com.zeus.core.impl.base.net;

/**
 * Result of a network request: the response body, or an error code with a message.
 */
public interface RequestCallback {

    /**
     * result is the raw body text; callers parse it themselves.
     */
    void onSuccess(String result);

    void onFailed(int code, String msg);
}
