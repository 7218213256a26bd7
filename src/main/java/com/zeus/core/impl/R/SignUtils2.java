/*
 * Signing helpers for maps of string parameters, plus RSA signature checks. buildQueryString sorts
 * the keys and joins the non-empty pairs, and sign hashes that string with DigestUtils.md5.
 * verifySignature checks a Base64 signature over text against a Base64 X.509 public key.
 */
package com.zeus.core.impl.R;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class SignUtils2 {

    public static boolean verifySignature(String content, String sign, String publicKey) {
        // By default the content is read as UTF-8 and checked with SHA1WithRSA.
        return verifySignature(content, sign, publicKey, "UTF-8", "SHA1WithRSA");
    }

    public static boolean verifySignature(String content, String sign, String publicKey, String charset, String signAlgorithms) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA"); //获取KeyFactory对象
            // publicKey is the Base64 of an X.509 SubjectPublicKeyInfo encoding, as
            // X509EncodedKeySpec requires.
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(signAlgorithms);

            signature.initVerify(pubKey);
            // charset must match the one used when signing, or identical text yields different
            // bytes and verification fails.
            signature.update(content.getBytes(charset));

            // A wrong but well-formed signature returns false here, and each of the listed
            // exceptions also ends in false.
            boolean bVerify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
            return bVerify;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException | InvalidKeyException | SignatureException | UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * MD5 of the sorted query string of the params (see buildQueryString).
     */
    public static String sign(Map<String, String> params) {
        // If every value is empty the query string is "", and DigestUtils.md5 returns null for a
        // blank string.
        return DigestUtils.md5(buildQueryString(params));
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder content = new StringBuilder();
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys sort in natural String order by char code, so "B" comes before "a".
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            // 空串不参与签名
            String value = params.get(key);
            // Null and "" values are left out entirely, key included; e.g. {b=2, a=1, c=""} gives
            // "a=1&b=2". Values are appended as they are, without URL encoding.
            if (!TextUtils.isEmpty(value)) {
                if (content.length() > 0) {
                    content.append("&");
                }
                content.append(key).append("=").append(value);
            }
        }
        return content.toString();
    }
}
