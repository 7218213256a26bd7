/*
 * AES encryption and decryption of strings with a key taken directly from the password's bytes;
 * encrypt returns hex text and decrypt expects that hex form, so the two round-trip when given the
 * same password.
 */
package com.zeus.core.impl.R;

import com.zeus.core.impl.utils.HexUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherUtils {

    /*
    * AES 解密
    * */
    public static String decrypt(String content, String password) throws InvalidKeyException,
                                                                         NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // password.getBytes() uses the platform default charset and the bytes are used unchanged
        // as the key, so they must be 16, 24 or 32 long or init throws InvalidKeyException; e.g. a
        // 16-character ASCII password gives a 128-bit key.
        SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(), "AES");
        Cipher       cipher         = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // content must be the hex text produced by encrypt, and the plaintext bytes are turned
        // back into text with the default charset.
        byte[] byteArray = cipher.doFinal(HexUtils.hex2byte(content));
        return new String(byteArray);
    }
     /*
     * AES 加密
     * */
    public static String encrypt(String content, String password) throws InvalidKeyException,
                                                                        NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(password.getBytes(), "AES");
        Cipher       cipher         = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] byteArray = cipher.doFinal(content.getBytes());
        return HexUtils.byte2hex(byteArray);
    }
}
