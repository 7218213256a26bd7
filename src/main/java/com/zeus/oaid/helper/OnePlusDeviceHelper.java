package com.zeus.oaid.helper;

import android.content.Context;

/**
 * OnePlus devices run OPPO's open id service, so the lookup is OPPO's.
 */
public class OnePlusDeviceHelper extends OppoDeviceHelper {

    public OnePlusDeviceHelper(Context context) {
        // Adds nothing; lookups use OPPO's service names and arguments.
        super(context);
    }
}
