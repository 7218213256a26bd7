/*
 * Adapts the shared BitmapCacheHolder cache to Volley's ImageLoader cache, keyed by URL; while the
 * holder's cache is null, lookups miss and puts are dropped.
 */
package com.zeus.net.volley;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

class BitmapCacheAdapter implements ImageLoader.ImageCache {
    @Override
    public Bitmap getBitmap(String url) {
        if (BitmapCacheHolder.cache != null) {
            return BitmapCacheHolder.cache.get(url);
        }
        return null;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (BitmapCacheHolder.cache != null) {
            BitmapCacheHolder.cache.put(url, bitmap);
        }
    }
}
