// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.ExoPlaybackException.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * A playback failure. The type says which getter holds the cause; the other getters throw.
 */
public final class ExoPlaybackException extends Exception {

    /** Loading the media failed; getSourceException gives the IOException. */
    public static final int TYPE_SOURCE = 0;
    /** A renderer failed; the stand-in has no renderers, so this type is never raised. */
    public static final int TYPE_RENDERER = 1;
    /** A RuntimeException escaped while loading. */
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    /** Throws IllegalStateException unless type is TYPE_SOURCE. */
    public IOException getSourceException() {
        if (type != TYPE_SOURCE) {
            throw new IllegalStateException();
        }
        return (IOException) getCause();
    }

    /** Throws IllegalStateException unless type is TYPE_RENDERER. */
    public Exception getRendererException() {
        if (type != TYPE_RENDERER) {
            throw new IllegalStateException();
        }
        return (Exception) getCause();
    }

    /** Throws IllegalStateException unless type is TYPE_UNEXPECTED. */
    public RuntimeException getUnexpectedException() {
        if (type != TYPE_UNEXPECTED) {
            throw new IllegalStateException();
        }
        return (RuntimeException) getCause();
    }
}
