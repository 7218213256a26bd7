/*
 * Forwards SurfaceHolder callbacks to a wrapped callback that is held only through a weak
 * reference, so registering the wrapper with a holder does not keep that callback reachable. After
 * the callback is garbage-collected, every event is dropped without error.
 */
package com.zeus.ads.api.surface;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

/**
 * SurfaceHolder.Callback 包裹类, 以弱引用持有被包裹的回调
 */
public class SurfaceCallbackWrapper implements SurfaceHolder.Callback {

    /**
     * Raw WeakReference, so each forwarding call casts the referent back to
     * SurfaceHolder.Callback.
     */
    private WeakReference callbackRef;

    public SurfaceCallbackWrapper(SurfaceHolder.Callback callback) {
        callbackRef = new WeakReference(callback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callbackRef != null && callbackRef.get() != null) {
            ((SurfaceHolder.Callback) callbackRef.get()).surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callbackRef != null && callbackRef.get() != null) {
            ((SurfaceHolder.Callback) callbackRef.get()).surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callbackRef != null && callbackRef.get() != null) {
            ((SurfaceHolder.Callback) callbackRef.get()).surfaceDestroyed(holder);
        }
    }
}
