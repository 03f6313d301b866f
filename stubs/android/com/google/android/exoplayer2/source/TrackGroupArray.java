// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.TrackGroupArray.
package com.google.android.exoplayer2.source;

import java.util.Arrays;

/**
 * The track groups of a piece of media, or of one renderer. Equal when the groups are, in order, so
 * a selection override set for one media still applies to the next one with the same tracks.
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

    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroupArray && Arrays.equals(trackGroups, ((TrackGroupArray) o).trackGroups);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(trackGroups);
    }
}
