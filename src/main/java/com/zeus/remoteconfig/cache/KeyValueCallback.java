/*
 * Callback that ConfigCache hands the cached string-to-string key-value map to.
 */
package com.zeus.remoteconfig.cache;

import com.zeus.core.impl.base.net.Callback;

import java.util.Map;

public interface KeyValueCallback extends Callback<Map<String, String>> {}
