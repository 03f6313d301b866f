// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.Player.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A player as the views see it: states, play/pause, position and seeking.
 */
public interface Player {

    /** Nothing is loaded: before prepare, after stop or after an error. */
    int STATE_IDLE = 1;
    /** The media is being loaded. */
    int STATE_BUFFERING = 2;
    /** The media is loaded; the position moves while playWhenReady is true. */
    int STATE_READY = 3;
    /** The position has reached the duration. */
    int STATE_ENDED = 4;

    /**
     * Player events, delivered on the player's looper. Implement only what is needed.
     */
    interface EventListener {

        /** Called when playWhenReady or the playback state changes. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /** Called when loading fails; the player is then IDLE. */
        default void onPlayerError(ExoPlaybackException error) {
        }

        /** Called when the tracks become known or cleared, and when the selection changes. */
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }
    }

    int getPlaybackState();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    long getCurrentPosition();

    /** C.TIME_UNSET while not known, and for live streams. */
    long getDuration();

    void seekTo(long positionMs);
}
