// Stand-in for androidx.appcompat.widget.ListPopupWindow (appcompat 1.6.1): the aar's class reads
// appcompat's own resources (androidx.appcompat.R), which this build does not merge, so it cannot be
// created here; the framework's ListPopupWindow does the same job with the members the feedback form uses.
package androidx.appcompat.widget;

import android.content.Context;

/**
 * Appcompat's own class is not a subclass of the framework's. This one is.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
