// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.trackselection.TrackSelectionArray.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

/**
 * The track selected for each renderer, by renderer index; null where the renderer plays nothing.
 */
public final class TrackSelectionArray {

    public final int length;
    private final Format[] selections;

    public TrackSelectionArray(Format... selections) {
        this.selections = selections;
        this.length = selections.length;
    }

    @Override
    public String toString() {
        return Arrays.toString(selections);
    }
}
