/*
 * Encrypts and decrypts strings with one of three ZeusCore secret keys, chosen by the index 0, 1
 * or 2 in each method name. Each method returns an empty string for null or empty input without
 * touching the cipher. Otherwise it runs StringCipher with ZeusCore.getSecretKey(index). If that
 * throws, it prints the stack trace and returns ZeusCore.encryptionData for the same index,
 * passing true on encrypt paths and false on decrypt paths. A string encrypted under one index is
 * read back by the decrypt method with that index, since each pair shares its key.
 */
package com.zeus.core.impl.crypto;

import android.text.TextUtils;

import com.zeus.core.impl.ZeusCore;
import com.zeus.core.impl.cipher.StringCipher;

/**
 * 使用 ZeusCore 中指定序号的密钥加解密字符串，出错时回退到 ZeusCore.encryptionData
 */
public abstract class ZeusStringCrypto {

    public static String encryptKey2(String text) {
        // TextUtils.isEmpty treats null and "" alike, so both skip the cipher and reach the
        // empty-string return.
        if (!TextUtils.isEmpty(text)) {
            try {
                return StringCipher.encrypt(text, ZeusCore.getSecretKey(2));
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback result comes from ZeusCore instead of StringCipher; the true flag
                // pairs with the false flag that decryptKey2 passes for the same key index.
                return ZeusCore.encryptionData(text, 2, true);
            }
        }

        return "";
    }

    public static String decryptKey2(String cipher) {
        if (!TextUtils.isEmpty(cipher)) {
            try {
                return StringCipher.decrypt(cipher, ZeusCore.getSecretKey(2));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(cipher, 2, false);
            }
        }
        return "";
    }

    public static String encryptKey1(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return StringCipher.encrypt(text, ZeusCore.getSecretKey(1));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(text, 1, true);
            }
        }
        return "";
    }

    public static String decryptKey1(String cipher) {
        if (!TextUtils.isEmpty(cipher)) {
            try {
                return StringCipher.decrypt(cipher, ZeusCore.getSecretKey(1));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(cipher, 1, false);
            }
        }
        return "";
    }

    public static String encryptKey0(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return StringCipher.encrypt(text, ZeusCore.getSecretKey(0));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(text, 0, true);
            }
        }

        return "";
    }

    public static String decryptKey0(String cipher) {
        if (!TextUtils.isEmpty(cipher)) {
            try {
                return StringCipher.decrypt(cipher, ZeusCore.getSecretKey(0));
            } catch (Exception e) {
                e.printStackTrace();
                return ZeusCore.encryptionData(cipher, 0, false);
            }
        }

        return "";
    }
}
