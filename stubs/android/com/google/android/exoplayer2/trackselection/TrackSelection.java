// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.trackselection.TrackSelection.
package com.google.android.exoplayer2.trackselection;

/**
 * A choice of tracks within a group.
 */
public interface TrackSelection {

    /**
     * Makes track selections; handed to DefaultTrackSelector.
     */
    interface Factory {
    }
}
