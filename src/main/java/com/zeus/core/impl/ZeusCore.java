package com.zeus.core.impl;

import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.cipher.StringCipher;
import com.zeus.log.api.LogUtils;

/**
 * The key slots and the string cipher of the product's native library, written in Java. The key of
 * slot n is the setting ZEUS_CORE_KEY_n (PlatformParams), not the product's own key, so data the
 * product encrypted with its keys does not decrypt here.
 */
public abstract class ZeusCore {
    private static final String TAG = "com.zeus.core.impl.ZeusCore";

    public static String getSecretKey(int slot) {
        // Slot 3 reads the setting ZEUS_CORE_KEY_3. Any int works, so a slot without a setting
        // just passes getParam's result to the cipher.
        return PlatformParams.getParam("ZEUS_CORE_KEY_" + slot);
    }

    /**
     * Encrypts (true) or decrypts (false) with the key of the slot; "" when the cipher fails.
     */
    public static String encryptionData(String data, int slot, boolean encrypt) {
        try {
            // Failures collapse to "", so callers cannot tell a failed cipher from an empty
            // result.
            return encrypt ? StringCipher.encrypt(data, getSecretKey(slot)) : StringCipher.decrypt(data, getSecretKey(slot));
        } catch (Exception e) {
            // Only the slot and the error are logged, never the data.
            LogUtils.w(TAG, "[encryptionData failed] slot=" + slot + "," + e);
            return "";
        }
    }
}
