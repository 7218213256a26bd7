/*
 * A SurfaceView that sizes itself to keep the video's aspect ratio within the limits its parent
 * passes to onMeasure. setVideoSize stores the video dimensions and requests a layout. onMeasure
 * swaps the width and height specs when the view is rotated by 90 or 270 degrees, then fits the
 * stored ratio into the EXACTLY or AT_MOST limits. setRotation also requests a layout, so a new
 * rotation is measured again.
 */
package com.zeus.ads.api.surface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 继承SurfaceView, 使支持 AspectRatio
 */
public class AspectRatioSurfaceView extends SurfaceView {

    /**
     * Zero until setVideoSize runs; while either size is zero, onMeasure skips the ratio logic and
     * uses getDefaultSize alone.
     */
    private int videoWidth;
    private int videoHeight;

    public AspectRatioSurfaceView(Context context) {
        this(context, null);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // 仅当宽和高都发生变化时才重新布局
    public void setVideoSize(int width, int height) {
        if (videoWidth != width && videoHeight != height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        float rotation = this.getRotation();
        // At a quarter turn the content is drawn rotated, so the parent's width limit must bound
        // the view's height and the height limit its width.
        if (rotation == 90 || rotation == 270) {
            width = heightMeasureSpec;
            height = widthMeasureSpec;
        } else {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }
        // getDefaultSize returns the spec size for AT_MOST or EXACTLY and the fallback video size
        // for UNSPECIFIED, so an unknown video size (0) gives 0 there.
        int realWidth = getDefaultSize(videoWidth, width);
        int realHeight = getDefaultSize(videoHeight, height);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(width);
            int widthSpecSize = MeasureSpec.getSize(width);
            int heightSpecMode = MeasureSpec.getMode(height);
            int heightSpecSize = MeasureSpec.getSize(height);
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                realWidth = widthSpecSize;
                realHeight = heightSpecSize;
                // The ratios are compared by cross-multiplying, so no float division is needed.
                // For a 1080x1080 box and a 1920x1080 video, 1920*1080 > 1080*1920 is false but
                // 1920*1080 > 1080*1080 is true, so the height becomes 1080*1080/1920 = 607.
                if (videoWidth * realHeight < realWidth * videoHeight) {
                    realWidth = videoWidth * realHeight / videoHeight;
                } else if (videoWidth * realHeight > realWidth * videoHeight) {
                    realHeight = realWidth * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                realWidth = widthSpecSize;
                realHeight = realWidth * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && realHeight > heightSpecSize) {
                    realWidth = heightSpecSize * videoWidth / videoHeight;
                    realHeight = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                realHeight = heightSpecSize;
                realWidth = heightSpecSize * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && realWidth > widthSpecSize) {
                    realWidth = widthSpecSize;
                    realHeight = widthSpecSize * videoHeight / videoWidth;
                }
            } else {
                realWidth = videoWidth;
                realHeight = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && heightSpecSize < realHeight) {
                    int heightSize = heightSpecSize;
                    realWidth = heightSize * realWidth / realHeight;
                    realHeight = heightSize;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && realWidth > widthSpecSize) {
                    realHeight = widthSpecSize * videoHeight / videoWidth;
                    realWidth = widthSpecSize;
                }
            }
        }

        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    public void setRotation(float rotation) {
        // onMeasure depends on the rotation, so a change needs a new layout; setting the same
        // angle again is skipped to avoid a redundant pass.
        if (rotation != this.getRotation()) {
            super.setRotation(rotation);
            requestLayout();
        }
    }
}
