// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.ui.SubtitleView.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

/**
 * Where subtitle cues are drawn, in the set style. The stand-in decodes no cues, so it stays
 * empty.
 */
public final class SubtitleView extends View {

    private CaptionStyleCompat style;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }
}
