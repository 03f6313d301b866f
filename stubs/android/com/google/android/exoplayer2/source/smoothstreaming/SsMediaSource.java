// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A Smooth Streaming stream.
 */
public final class SsMediaSource extends MediaSource {

    private SsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Keeps only the URI and factory; ExoPlayer's SsMediaSource itself loads and parses the
        // manifest.
        super(uri, dataSourceFactory);
    }

    /**
     * Makes sources that read through one data source factory.
     */
    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(uri, dataSourceFactory);
        }
    }
}
