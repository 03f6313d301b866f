/*
 * Draws its own progress bar in onDraw: a rounded track spanning the area inside the padding, then
 * a rounded fill whose width is the clamped percentage of that track. setProcess only stores the
 * value and requests a redraw, so each draw uses the current size and padding.
 */
package com.lanvelor.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvelor.R;

/**
 * Horizontal bar with rounded ends: a dim track, filled from the left to the percentage given to
 * setProcess.
 */
public class ProgressBarView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One RectF is reused for both shapes, so onDraw allocates nothing.
     */
    private final RectF rect = new RectF();
    /**
     * Stored unclamped; only onDraw limits it to 0..100.
     */
    private int process;

    public ProgressBarView(Context context) {
        super(context);
        initPaints(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        trackPaint.setColor(ContextCompat.getColor(context, R.color.views_progress_track));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.views_progress_fill));
    }

    /**
     * Sets the filled part, 0 to 100 percent, and redraws.
     */
    public void setProcess(int process) {
        this.process = process;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the inner height, so both ends are semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        // Clamped to 0..100 first: with an inner width of 200 px, a process of 37 gives 74 px, 150
        // fills all 200 px and -5 gives 0.
        float filled = (right - left) * Math.max(0, Math.min(100, process)) / 100f;
        // At 0 percent only the track is drawn.
        if (filled > 0) {
            rect.set(left, top, left + filled, bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
