/*
 * Holds one screenshot tile: a picked bitmap or a drawable resource id, a key for matching, and a
 * flag saying whether the tile can be removed.
 */
package com.zeus.core.impl.feedback;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ScreenshotInfo {

    public Bitmap bitmap;
    public String key;
    public String name;

    public int resourceId;
    public boolean showDelete;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ScreenshotInfo) {
            String key = ((ScreenshotInfo) obj).key;
            // A match needs the other entry's key to be non-empty and equal to this key, so an
            // entry with an empty key never equals anything, not even itself.
            return !TextUtils.isEmpty(key) && key.equals(this.key);
        }
        return false;
    }

    @Override
    public String toString() {
        return "ScreenshotInfo{" +
                "bitmap=" + bitmap +
                ", resourceId=" + resourceId +
                ", showDelete=" + showDelete +
                '}';
    }
}
