package com.zeus.core.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileUtils {
    private static final String TAG = "com.zeus.core.impl.utils.FileUtils";

    /**
     * Reads an asset of key=value lines: keys and values are trimmed, the value is everything after
     * the first '=', blank lines, lines starting with '#' and lines without '=' are skipped, and a
     * later key replaces an earlier one. Null when the asset cannot be read.
     */
    public static Map<String, String> parseAssetsKeyValueConfigFile(Context context, String fileName) {
        BufferedReader reader = null;
        try {
            // Decoded as UTF-8 whatever the device charset.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8));
            return parseKeyValues(reader);
        } catch (IOException e) {
            LogUtils.w(TAG, "[read assets config failed] " + fileName + "," + e);
            return null;
        } finally {
            IoUtils.close(reader);
        }
    }

    static Map<String, String> parseKeyValues(BufferedReader reader) throws IOException {
        // LinkedHashMap keeps the keys in file order.
        Map<String, String> values = new LinkedHashMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int index = line.indexOf('=');
            // Index 0 means an empty key, so "=value" is skipped like a line without '='.
            if (index <= 0) {
                continue;
            }
            // "a = b=c" gives key "a" and value "b=c".
            values.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
        return values;
    }

    /**
     * Reads an encrypted asset and decrypts it with ZeusSDK.decryption (TYPE_B); null when the
     * asset cannot be read or is empty.
     */
    public static String readAssetsEncryptionFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Trimmed, so a trailing newline does not reach the decryption.
            String content = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            // Whitespace alone counts as empty: null is returned and decryption is not called.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            return ZeusSDK.getInstance().decryption(content, KeyType.TYPE_B);
        } catch (IOException e) {
            LogUtils.w(TAG, "[read assets file failed] " + fileName + "," + e);
            return null;
        } finally {
            IoUtils.close(in);
        }
    }
}
