// Stands in for the ExoPlayer fork's class com.google.android.exoplayer2.source.dash.DashMediaSource.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * A DASH stream.
 */
public final class DashMediaSource extends MediaSource {

    private DashMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        // Keeps only the URI and factory; ExoPlayer's DashMediaSource itself loads and parses the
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

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory);
        }
    }
}
