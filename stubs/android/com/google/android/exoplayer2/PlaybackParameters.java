// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.PlaybackParameters.
package com.google.android.exoplayer2;

/**
 * Playback speed; 1 is normal speed, 2 plays twice as fast.
 */
public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        // Unlike ExoPlayer, speed is not checked to be above 0.
        this.speed = speed;
    }
}
