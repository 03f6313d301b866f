// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.DefaultRenderersFactory.
package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Says which renderers a player has: 0 video, 1 audio, 2 metadata, 3 text (the app relies on 1 and
 * 3). No decoder is built, so the extension mode changes nothing in the stand-in.
 */
public class DefaultRenderersFactory {

    /** Extension decoders are used when present, alongside the built-in ones. */
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    /** Extension decoders are preferred to the built-in ones. */
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    /**
     * Both arguments are ignored; ExoPlayer's factory uses them to build its renderers.
     */
    public DefaultRenderersFactory(Context context, int extensionRendererMode) {
    }

    /** The track type of each renderer, by renderer index. */
    int[] getRendererTrackTypes() {
        return new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_METADATA, C.TRACK_TYPE_TEXT};
    }
}
