package com.zeus.oaid.helper;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Nubia's identity provider: its call "getOAID" answers a bundle with code 0 and the id.
 */
public class NubiaDeviceHelper {

    private static final String IDENTITY_URI = "content://cn.nubia.identity/identity";

    private Context mContext;

    public NubiaDeviceHelper(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Synchronous; null when the provider is absent or answers an error code.
     */
    public String getNubiaID() {
        if (mContext == null) {
            return null;
        }
        ContentProviderClient client = null;
        try {
            // An unstable client, so a crash of the provider does not take this process with it.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(Uri.parse(IDENTITY_URI));
            if (client != null) {
                Bundle bundle = client.call("getOAID", null, null);
                // A missing code reads as -1 and counts as an error.
                if (bundle != null && bundle.getInt("code", -1) == 0) {
                    // Still null when the bundle has no "id".
                    return bundle.getString("id");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                // Closed in finally, also after the early return.
                client.close();
            }
        }
        return null;
    }
}
