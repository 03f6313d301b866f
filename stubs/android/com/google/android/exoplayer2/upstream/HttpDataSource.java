// Stands in for the ExoPlayer fork's interface com.google.android.exoplayer2.upstream.HttpDataSource.
package com.google.android.exoplayer2.upstream;

/**
 * A data source that reads over HTTP; a response that is not 2xx fails with an IOException
 * carrying the status ("Response code: 404").
 */
public interface HttpDataSource extends DataSource {

    /**
     * Makes HTTP data sources.
     */
    interface Factory extends DataSource.Factory {

        @Override
        HttpDataSource createDataSource();
    }
}
