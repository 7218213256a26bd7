// Stand-in for the MIIT device id SDK (MSA "miit_mdid"), which is not served from a public repository. The SDK asks
// the maker's id service of the device; this machine has none, so InitSdk answers "device not supported"
// (1008612) and never calls the listener, which sends OaidManager down its fallback path.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
