/*
 * Null-safe emptiness check: a null list and a zero-size list both count as empty.
 */
package com.zeus.remoteconfig.util;

import java.util.List;

public abstract class CollectionUtils {

    public static boolean isEmpty(List collection) {
        return  (collection == null || collection.isEmpty());
    }
}
