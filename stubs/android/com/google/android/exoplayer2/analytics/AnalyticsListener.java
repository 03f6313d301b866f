// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.analytics.AnalyticsListener.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Hears the same player events as Player.EventListener, for logging and statistics.
 */
public interface AnalyticsListener {

    /**
     * ExoPlayer passes each callback an EventTime first; this stub does not.
     */
    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    default void onPlayerError(ExoPlaybackException error) {
    }

    default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }
}
