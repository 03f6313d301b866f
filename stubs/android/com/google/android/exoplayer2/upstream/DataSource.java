// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.upstream.DataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes at a URI.
 */
public interface DataSource {

    /**
     * Makes data sources.
     */
    interface Factory {

        DataSource createDataSource();
    }

    /** Opens the URI; the caller closes the stream. Fails with an IOException. */
    InputStream open(Uri uri) throws IOException;
}
