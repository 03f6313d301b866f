// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.ExoPlayerFactory.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * Builds players. A player delivers its events on the looper of the thread that builds it.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
            MappingTrackSelector trackSelector) {
        // The context is unused here; ExoPlayer passes it to the player.
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
