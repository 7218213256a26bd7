package com.zeus.core.impl.cipher;

import com.zeus.core.impl.R.CipherUtils;

/**
 * Encrypts a string with a key into upper-case hex and back: AES with the key's bytes, as in
 * CipherUtils. A wrong key or a text that is not such hex throws.
 */
public abstract class StringCipher {

    /**
     * Whatever CipherUtils throws reaches the caller unchanged.
     */
    public static String encrypt(String text, String key) throws Exception {
        return CipherUtils.encrypt(text, key);
    }

    public static String decrypt(String cipher, String key) throws Exception {
        return CipherUtils.decrypt(cipher, key);
    }
}
