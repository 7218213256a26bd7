/*
 * Hex-encoded message digests of strings or byte arrays. md5 and sha pick the algorithm name, and
 * both digest overloads run the input through MessageDigest and toHex. Any failure is logged and
 * returned as null.
 */
package com.zeus.core.impl.R;

import com.zeus.log.api.LogUtils;

import java.security.MessageDigest;

public abstract class DigestUtils {

    private static final String TAG = "com.zeus.core.impl.R.DigestUtils";

    public static String md5(String str) {
        // MessageDigest matches algorithm names case-insensitively, so "md5" finds MD5.
        return digest(str, "md5");
    }

    public static String sha(String str) {
        return digest(str, "sha");
    }

    private static String digest(byte[] bytes, String hashType) {
        String result = null;
        // A blank algorithm name falls back to MD5; the public callers here always pass a name.
        if (hashType == null || hashType.trim().length() == 0) {
            hashType = "MD5";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(hashType);
            digest.reset();
            digest.update(bytes);
            result = toHex(digest.digest());
        } catch (Exception ex) {
            LogUtils.e(TAG, "Exception", ex);
        }
        return result;
    }

    public static String md5(byte[] bytes) {
        return digest(bytes, "md5");
    }

    private static String digest(String str, String hashType) {
        // Null or whitespace-only input returns null instead of the hash of an empty string.
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        String result = null;
        if (hashType == null || hashType.trim().length() == 0) {
            hashType = "MD5";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(hashType);
            digest.reset();
            // UTF-8 fixes the byte form, so the same text hashes the same on any device.
            digest.update(str.getBytes("UTF-8"));
            result = toHex(digest.digest());
        } catch (Exception ex) {
            LogUtils.e(TAG, "Exception:", ex);
        }
        return result;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits and the substring keeps the last two, giving
            // zero-padded lowercase pairs: 0x0A becomes "10a" then "0a", and byte -1 becomes
            // 255+256, "1ff", then "ff".
            ret.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
        }
        return ret.toString();
    }
}
