// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.C (constants the app uses).
package com.google.android.exoplayer2;

/**
 * Constants shared by the player stand-in and the app.
 */
public final class C {

    private C() {}

    /** A time or duration that is not known, e.g. the duration of a live stream. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types returned by Util.inferContentType. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Track types; each renderer handles one of them. */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    /** Type of renderer 2, which the stand-in never gives tracks. */
    public static final int TRACK_TYPE_METADATA = 4;
}
