/*
 * Gives each screen its Context fields, a shared Logger under two names, EventBus membership for
 * its lifetime and a lazily built loading overlay. Posting a FinishEvent therefore finishes every
 * screen that has been created and not yet destroyed, each on the main thread.
 */
package com.lanvelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.lanvelor.model.FinishEvent;
import com.lanvelor.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen. It stays registered with EventBus from onCreate to onDestroy, so a stopped
 * screen still hears events (e.g. the detail screen the player's TimeReport), and every screen
 * finishes on FinishEvent.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    protected Context activityContext;
    protected Logger logger = Logger.getInstance();
    protected Logger log = Logger.getInstance();
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are this screen; they are set before super.onCreate, so they are ready
        // before any other setup runs.
        context = this;
        activityContext = this;
        super.onCreate(savedInstanceState);
        // Registration needs at least one @Subscribe method, which onEvent below supplies.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate, so a destroyed screen stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishEvent event) {
        finish();
    }

    /**
     * A full-screen overlay with a centred spinner over the content; it takes no focus.
     */
    protected void showLoading() {
        // Built only on the first call; later calls just show the same overlay again.
        if (loadingView == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setFocusable(false);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ViewGroup content = findViewById(android.R.id.content);
            // Added last to the content frame, so it is drawn above the layout from
            // setContentView.
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = overlay;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        // Before any showLoading there is nothing to hide.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
