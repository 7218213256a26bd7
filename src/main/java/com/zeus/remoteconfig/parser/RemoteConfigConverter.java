/*
 * Contract for converting one raw ConfigInfo entry into a RemoteConfig; the default implementation
 * returns null when the key or value is missing.
 */
package com.zeus.remoteconfig.parser;

import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.model.RemoteConfig;

public interface RemoteConfigConverter {

    RemoteConfig convert(ConfigInfo configInfo);

}
