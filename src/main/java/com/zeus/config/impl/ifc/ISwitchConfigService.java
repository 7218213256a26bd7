package com.zeus.config.impl.ifc;

import com.zeus.core.impl.base.IService;

/**
 * The switch config service named in zeus_service_config: the on/off switches loaded from the
 * server (zeus_load_switch_config) and cached.
 */
public interface ISwitchConfigService extends IService {

    /**
     * getBoolean returns a primitive, so this is how callers tell a missing key from a key set to
     * false.
     */
    boolean containsKey(String key);

    boolean getBoolean(String key);
}
