/*
 * Declares one callback, onGetOaidFinish, which hands an oaid string to its receiver.
 */
package com.zeus.core.impl.base;

public interface OnGetOaidCallback {
    void onGetOaidFinish(String oaid);
}
