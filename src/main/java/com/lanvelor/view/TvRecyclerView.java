/*
 * RecyclerView that offers every key event it dispatches, down and up alike, to a
 * KeyInterceptListener before normal dispatch. Without a listener it behaves as a plain
 * RecyclerView.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import app.focus.KeyInterceptListener;

/**
 * A plain RecyclerView (any layout manager) whose key events go to its intercept listener first.
 */
public class TvRecyclerView extends RecyclerView {
    private KeyInterceptListener interceptListener;

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A true return from the listener consumes the key before any focus search.
        if (interceptListener != null && interceptListener.onInterceptKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Replaces any earlier listener; passing null turns interception off.
     */
    public void setOnInterceptListener(KeyInterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }
}
