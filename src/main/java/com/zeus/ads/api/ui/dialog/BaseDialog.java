package com.zeus.ads.api.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A plain dialog without title and with a transparent window, for content views added by the ads
 * (the dialog interstitial).
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
        // Must run before any content is set, because requestWindowFeature throws once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // A transparent window means only the views the ad adds are visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
