/*
 * A ValueAnimator moves bandLeft linearly across the view in 700 ms and invalidates the view on
 * each update; onDraw paints the skewed gradient band only while the animator runs. The final
 * invalidate on end, which cancel also triggers, redraws the view empty. Detaching cancels the
 * sweep.
 */
package com.lanvelor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Overlay laid over a poster item. startLighting() sweeps a slanted translucent light band once
 * from the left edge to the right edge; nothing is drawn between sweeps.
 */
public class LightingAnimationView extends View {
    private static final long SWEEP_DURATION = 700;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** Left edge of the band in px; only meaningful while the animator runs. */
    private float bandLeft;

    public LightingAnimationView(Context context) {
        super(context);
    }

    public LightingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a sweep. A sweep already running starts over from the left.
     */
    public void startLighting() {
        if (animator != null) {
            animator.cancel();
        }
        // One third of the width, with at least 1 px, so the gradient keeps a non-zero span when
        // the view has not been laid out yet.
        final float bandWidth = getBandWidth();
        // The gradient lies in the band's own coordinates and is applied after the canvas
        // transforms, so it moves and leans with the band.
        bandPaint.setShader(new LinearGradient(0, 0, bandWidth, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        // The band's right-most point is bandLeft + bandWidth + height, so this start puts it
        // fully off the left edge, and an end of getWidth puts its left-most point at the right
        // edge.
        animator = ValueAnimator.ofFloat(-bandWidth - getHeight(), getWidth());
        animator.setDuration(SWEEP_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bandLeft = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                invalidate();
            }
        });
        animator.start();
    }

    private float getBandWidth() {
        return Math.max(1, getWidth() / 3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once the sweep has ended, the redraw from onAnimationEnd lands here and draws nothing,
        // which erases the last band.
        if (animator == null || !animator.isRunning()) {
            return;
        }
        // The band leans to the right by the view height (45 degrees): skew the canvas, then draw
        // an upright rectangle with the gradient.
        canvas.save();
        canvas.translate(bandLeft, 0);
        // A point (x, y) ends up at bandLeft + height + x - y: the top edge sits height px right
        // of the bottom edge, which starts at bandLeft.
        canvas.skew(-1f, 0);
        canvas.translate(getHeight(), 0);
        // Width is recomputed here, so it matches the shader only while the view width is the same
        // as at startLighting.
        canvas.drawRect(0, 0, getBandWidth(), getHeight(), bandPaint);
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops update callbacks from invalidating a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
