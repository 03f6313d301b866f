/*
 * Inflates view_loading into a centred vertical LinearLayout and shows or hides it as one unit.
 * show first sets the message text and decides whether the message line is visible, and only then
 * makes the whole view visible.
 */
package com.lanvelor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.R;

/**
 * Spinning indicator with an optional message under it, used by the VOD player while it buffers.
 */
public class LoadingView extends LinearLayout {
    private TextView messageView;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        // Looked up once, right after inflation; show dereferences it without a null check, so the
        // id must exist in view_loading.
        messageView = findViewById(R.id.loading_message);
    }

    /**
     * Shows the indicator; an empty msg shows no message line.
     */
    public void show(String msg) {
        messageView.setText(msg);
        // TextUtils.isEmpty counts null as empty too, so the message line is hidden for both null
        // and "".
        messageView.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Only the outer view is hidden; the message line keeps its text and visibility until the
        // next show call overwrites them.
        setVisibility(GONE);
    }
}
