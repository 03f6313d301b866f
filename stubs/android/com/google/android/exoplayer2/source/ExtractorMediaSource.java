// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.ExtractorMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A progressive stream (a single media file).
 */
public final class ExtractorMediaSource extends MediaSource {

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Keeps only the URI and factory; ExoPlayer's ExtractorMediaSource itself reads the file
        // through extractors.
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

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
