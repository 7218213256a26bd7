package com.zeus.net.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader's memory cache, an eighth of the heap, created by getCache and dropped by clear.
 */
class BitmapCacheHolder {
    static LruCache<String, Bitmap> cache;

    static ImageLoader.ImageCache getCache() {
        if (cache == null) {
            // Limit in KB, matching sizeOf: maxMemory/1024/8, so a 256 MB heap gives 32768 KB.
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };
        }
        // A new adapter on every call; the cache itself is one static instance until clear.
        return new BitmapCacheAdapter();
    }

    static void clear() {
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
    }
}
