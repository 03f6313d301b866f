// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.TrackGroupArray.
package com.google.android.exoplayer2.source;

/**
 * The track groups of a piece of media, or of one renderer. Compared by identity.
 */
public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
