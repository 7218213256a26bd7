/*
 * Reports an image load as either a Bitmap or an error code with its message.
 */
package com.zeus.core.impl.base.net;

import android.graphics.Bitmap;

/**
 * Result of INetRequestService.loadImage.
 */
public interface LoadImageListener {

    void onSuccess(Bitmap bitmap);

    void onFailed(int code, String errMsg);
}
