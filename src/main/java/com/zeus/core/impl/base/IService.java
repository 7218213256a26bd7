package com.zeus.core.impl.base;

import android.content.Context;

/**
 * A service created by class name from the zeus_service_config asset; ServiceManager calls init
 * once after building it and destroy when the SDK exits.
 */
public interface IService {

    /**
     * Called once per instance, before any other method of the service.
     */
    void init(Context context);

    /**
     * Release here whatever init acquired.
     */
    void destroy();
}
