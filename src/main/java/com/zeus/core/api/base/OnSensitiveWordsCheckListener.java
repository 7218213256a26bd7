package com.zeus.core.api.base;

/**
 * Result of the server-side sensitive words check.
 */
public interface OnSensitiveWordsCheckListener {

    /**
     * Gets the server's result string exactly as ServerApi returned it.
     */
    void onSuccess(String content);

    void onFailed(int code, String msg);
}
