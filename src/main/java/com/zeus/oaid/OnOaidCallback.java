/*
 * Callback for an OAID lookup: onSuccess receives the id, and onFailed receives a code and a
 * message.
 */
package com.zeus.oaid;

public interface OnOaidCallback {

    void onSuccess(String oaid);

    void onFailed(int code, String errorMsg);
}
