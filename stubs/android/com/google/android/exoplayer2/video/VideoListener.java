// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.video.VideoListener.
package com.google.android.exoplayer2.video;

/**
 * Video events. The stand-in renders no video, so it declares none.
 */
public interface VideoListener {
}
