/*
 * Adds no behaviour: both constructors only pass through to TextView, so it renders exactly like a
 * plain TextView.
 */
package com.lanvelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "season - episode" label of the player screen.
 */
public class EpisodeNumTextView extends TextView {

    public EpisodeNumTextView(Context context) {
        super(context);
    }

    public EpisodeNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
