// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.ui.AspectRatioFrameLayout
// (with the fork's getAspectRatio()).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that sizes itself to an aspect ratio (width / height) within the space it is given,
 * as the resize mode says. A ratio of 0 (the default) leaves the size alone.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /** The largest size of that ratio that fits. */
    public static final int RESIZE_MODE_FIT = 0;
    /** The given width; the height follows the ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    /** The smallest size of that ratio that covers the space (the overflow is cut off). */
    public static final int RESIZE_MODE_ZOOM = 2;

    private float aspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (aspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        boolean wider = aspectRatio > (float) width / height;
        if (resizeMode == RESIZE_MODE_FIXED_WIDTH) {
            height = (int) (width / aspectRatio);
        } else if (resizeMode == RESIZE_MODE_ZOOM) {
            if (wider) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        } else if (wider) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
