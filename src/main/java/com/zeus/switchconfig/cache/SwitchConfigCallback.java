package com.zeus.switchconfig.cache;

import com.zeus.core.impl.base.net.Callback;

import java.util.HashMap;

/**
 * Receives the switch map (key to "true"/"false") from the cache or the server, or the failure
 * code: -101 no cache, -2 an empty or unreadable answer, -1 not supported.
 */
public interface SwitchConfigCallback extends Callback<HashMap<String, String>> {
}
