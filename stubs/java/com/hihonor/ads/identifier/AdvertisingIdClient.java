// Stand-in for Honor's advertising id client (com.hihonor.ads.identifier), which is not served from a public
// repository. The real client asks Honor's id service on the device; there is none here, so it fails with an
// IOException and OaidHelper falls back to the makers' services.
package com.hihonor.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        public String id;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Honor advertising id service is not available");
    }
}
