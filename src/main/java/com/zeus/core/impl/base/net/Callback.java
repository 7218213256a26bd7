package com.zeus.core.impl.base.net;

/**
 * Typed result of an SDK operation: the parsed data, or an error code with a message.
 */
public interface Callback<T> {

    /**
     * T is the parsed result type of the operation.
     */
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
