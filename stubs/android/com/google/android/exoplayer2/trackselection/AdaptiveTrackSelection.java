// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.
package com.google.android.exoplayer2.trackselection;

/**
 * A selection that adapts among a group's tracks by bandwidth. The stand-in streams nothing, so
 * it keeps the first track.
 */
public final class AdaptiveTrackSelection implements TrackSelection {

    private AdaptiveTrackSelection() {}

    /**
     * Makes adaptive selections.
     */
    public static final class Factory implements TrackSelection.Factory {

        public Factory() {
        }
    }
}
