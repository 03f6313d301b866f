/*
 * Centred vertical overlay inflated from view_new_loading, holding a progress indicator and a
 * message line that are shown one at a time. showLoading and showMessage each set both children's
 * visibility before showing the outer view, so the last of them called decides what appears.
 * hideLoading hides only the outer view and leaves the children as they were, and the next show
 * call overwrites them.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelor.R;

/**
 * Loading overlay of the catch-up player: a spinning indicator while buffering, or a message line
 * (for example "play end") in its place.
 */
public class NewLoadingView extends LinearLayout {
    private ProgressBar progressView;
    private TextView messageView;

    public NewLoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public NewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_new_loading, this);
        progressView = findViewById(R.id.new_loading_progress);
        // Both children must exist in view_new_loading; the show methods use them without a null
        // check.
        messageView = findViewById(R.id.new_loading_message);
    }

    /**
     * Shows the indicator alone.
     */
    public void showLoading() {
        progressView.setVisibility(VISIBLE);
        // Hides any message left over from an earlier showMessage call, so the indicator appears
        // alone.
        messageView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * Hides the whole overlay, message included.
     */
    public void hideLoading() {
        setVisibility(GONE);
    }

    /**
     * Shows msg in place of the indicator.
     */
    public void showMessage(String msg) {
        progressView.setVisibility(GONE);
        messageView.setText(msg);
        messageView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }
}
