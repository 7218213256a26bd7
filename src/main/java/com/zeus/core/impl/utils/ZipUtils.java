/*
 * Compresses and decompresses byte arrays in memory with gzip. Both directions return the input
 * unchanged when an IOException occurs, so the result alone does not show whether it was
 * converted. Null stays null.
 */
package com.zeus.core.impl.utils;

import com.zeus.log.api.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class ZipUtils {
    private static final String TAG = "com.zeus.core.impl.utils.ZipUtils";

    /**
     * Gzips the data; on an error the data is returned as it was.
     */
    public static byte[] gzip(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // finish writes the gzip trailer; without it, toByteArray would miss the end of the
            // stream.
            gzip.finish();
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.e(TAG, "[gzip error] ", e);
            return data;
        } finally {
            // Closing after finish is harmless; IoUtils.close also covers a null stream if the
            // constructor threw.
            IoUtils.close(gzip);
        }
    }

    /**
     * Unzips gzip data; data that is not gzip is returned as it was.
     */
    public static byte[] unGzip(byte[] data) {
        if (data == null) {
            return null;
        }
        GZIPInputStream gzip = null;
        try {
            // The constructor reads the gzip header, so data that is not gzip fails here and is
            // returned as it was.
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads 1024 bytes at a time until read gives -1, so any unpacked size fits.
            while ((len = gzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.e(TAG, "[unGzip error] ", e);
            return data;
        } finally {
            IoUtils.close(gzip);
        }
    }
}
