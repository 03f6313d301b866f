// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.audio.AudioListener.
package com.google.android.exoplayer2.audio;

/**
 * Audio events.
 */
public interface AudioListener {

    default void onVolumeChanged(float volume) {
    }
}
