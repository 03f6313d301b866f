/*
 * Smooth scroller that, with centring on, returns the distance that lines up the target view's
 * middle with the middle of the list's box, and otherwise uses LinearSmoothScroller's edge
 * snapping. The stop listener is one-shot: it is cleared before it is called, so one registration
 * fires at most once.
 */
package com.lanvelor.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * The smooth scroller of CentreTvRecyclerView. With centring on, the target item ends in the
 * middle of the list instead of at the nearest edge; a stop listener hears when the scroll stops.
 */
public class ScrollStopHelper extends LinearSmoothScroller {
    private boolean centre;
    private OnScrollStopListener stopListener;

    public ScrollStopHelper(Context context) {
        super(context);
    }

    /**
     * Puts the target item's centre on the list's centre when true.
     */
    public void setCentre(boolean centre) {
        this.centre = centre;
    }

    /**
     * Called once, when this scroll stops.
     */
    public void setOnScrollStopListener(OnScrollStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        if (centre) {
            // Box centre minus view centre, with integer halves; snapPreference is ignored here. A
            // view at 0..100 in a box at 0..1000 gives 500 - 50 = 450, which moves the view's
            // centre onto 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (stopListener != null) {
            OnScrollStopListener listener = stopListener;
            // Cleared before the call, so a listener registered from inside onStop is kept for the
            // next stop instead of being wiped.
            stopListener = null;
            listener.onStop();
        }
    }

    public interface OnScrollStopListener {
        void onStop();
    }
}
