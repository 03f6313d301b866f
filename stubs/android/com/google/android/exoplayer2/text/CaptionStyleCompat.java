// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.text.CaptionStyleCompat.
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

/**
 * How subtitles are drawn: colours, edge and typeface (null = default).
 */
public final class CaptionStyleCompat {

    /** No edge around the characters. */
    public static final int EDGE_TYPE_NONE = 0;

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
            int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }
}
