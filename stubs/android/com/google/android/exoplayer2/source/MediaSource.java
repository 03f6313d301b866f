// Stands in for the ExoPlayer fork's type com.google.android.exoplayer2.source.MediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * The media at one URI and the data sources that read it. The player loads it on prepare and
 * reads what it is from the body (an HLS playlist or anything else).
 */
public class MediaSource {

    /**
     * ExoPlayer's MediaSource is an interface exposing neither the URI nor factory.
     */
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
