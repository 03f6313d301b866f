// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.PlaybackPreparer.
package com.google.android.exoplayer2;

/**
 * Asked by the controller to prepare playback when play is pressed on an idle player.
 */
public interface PlaybackPreparer {

    void preparePlayback();
}
