/*
 * Inflates its children into itself in both constructors and starts the rotation at once, so the
 * ring spins from construction until release(). setMessage only swaps the text and can be called
 * any number of times from the UI thread.
 */
package com.lanvelor.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;

/**
 * Status line of the start-up screen: a spinning ring and the current message. Although it sits in
 * the dialog package it is a plain layout view. release() stops the spinning.
 */
public class InitAppLoadView extends LinearLayout {
    private TextView messageView;
    /**
     * Owns the infinite animation; without release() it keeps running and keeps a reference to the
     * ring view.
     */
    private ObjectAnimator spinAnimator;

    public InitAppLoadView(Context context) {
        super(context);
        initViews(context);
    }

    public InitAppLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Attaches the inflated layout to this view, so the lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_init_app_load, this);
        messageView = findViewById(R.id.init_load_message);
        View ring = findViewById(R.id.init_load_ring);
        // One full turn every 1000 ms, with linear timing and infinite repeats, gives a constant
        // spin with no pause at each wrap.
        spinAnimator = ObjectAnimator.ofFloat(ring, "rotation", 0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Stops the spinning ring; called when the start-up screen is destroyed.
     */
    public void release() {
        spinAnimator.cancel();
    }
}
