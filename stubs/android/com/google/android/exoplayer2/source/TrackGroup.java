// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.TrackGroup.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;

import java.util.Arrays;

/**
 * Tracks of the same content that the player can switch between (e.g. the video variants), or a
 * single rendition (one audio language, one subtitle language).
 */
public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        // Accepts an empty formats array, which ExoPlayer's TrackGroup rejects with an assertion.
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    /** Equal when the formats are, in order. */
    @Override
    public boolean equals(Object o) {
        return o instanceof TrackGroup && Arrays.equals(formats, ((TrackGroup) o).formats);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(formats);
    }
}
