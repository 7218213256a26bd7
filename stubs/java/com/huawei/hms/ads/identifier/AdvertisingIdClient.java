// Stand-in for Huawei HMS's advertising id client (com.huawei.hms.ads.identifier), which is not served from a public
// repository. The real client asks HMS Core on the device; there is none here, so it fails as the client does
// without HMS Core, with an IOException, and OaidHelper falls back to the makers' services.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static final class Info {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core advertising id service is not available");
    }
}
